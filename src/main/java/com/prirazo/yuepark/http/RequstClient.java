package com.prirazo.yuepark.http;

import android.content.Context;

import com.prirazo.yuepark.util.MathsUtil;
import com.prirazo.yuepark.util.StringsUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class RequstClient {
	public static final int TimeoutConnection = 20*1000; //设置请求超时20秒钟  
    /**
     * One client is shared by every request, and the static block sets its 20-second timeout once.
     * It sends the URL as urlParse encoded it: its own re-encoding would decode an encoded '&' or '='.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();
    
    static{
    	mClient.setTimeout(TimeoutConnection); //设置连接超时  
    	mClient.setURLEncodingEnabled(false);
    }
	
    public static void post(String url,RequestParams params,HttpResponseHandler res){
    	mClient.post(url, params, res);
    }
    
   
    public static void get(Context context,String url,HttpResponseHandler res){
    	String singleUrl = "";
    	singleUrl = StringsUtil.urlParse(url);
    	// The https check below uses the URL after both transformations.
    	singleUrl = MathsUtil.getEncryptionValuePair(singleUrl);
    	System.out.println("url:"+singleUrl);
    	if(singleUrl.contains(Constants.HTTPS_FLAG)){
    		// The https path does not call res's callbacks, so its progress dialog is not shown.
    		// Only its context, handler, flag and parser are used.
    		HttpsAsyncTask task = new HttpsAsyncTask(res.getHandlerContext(), res.getResultHandler(),singleUrl,res.getRequestFlag(), res.getParserObject(),false);
    		task.execute();
    	} else{
    		mClient.get(singleUrl, res);
    	}
    }
    
    public static void get(String url, RequestParams params,
            HttpResponseHandler res){
    	mClient.get(url, params, res);
    }

	

}
