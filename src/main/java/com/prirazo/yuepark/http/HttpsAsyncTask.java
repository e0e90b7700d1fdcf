/*
 * Fetches an HTTPS URL on a background thread through HttpsClient, parses the body into the parser
 * object's class, then reports to the handler on the UI thread. Messages follow the same scheme as
 * HttpResponseHandler: status "1" is success and any other status is fail. An empty body or a null
 * parse is a timeout. Each message carries the flag in arg1.
 */
package com.prirazo.yuepark.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.prirazo.yuepark.data.ResBase;

public class HttpsAsyncTask extends AsyncTask<Object, Void, Object> {
	private Handler handler;
	private String url;
	private Object paser;
	private boolean cache= false;
	private int flag = 0;
	private Activity context = null;
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public HttpsAsyncTask(Context context,Handler handler,String url,int flag,Object parser,boolean cache){
		this.context = (Activity) context;
		this.handler = handler;
		this.url = url;
		this.paser = parser;
		this.flag = flag;
		this.cache = cache;
	}

	protected Object doInBackground(Object... params) {

		// 在doInBackground 方法中进行异步任务的处理.
		 String result = HttpsClient.getMethod(url);
		 Object object = null;
		// A null or empty body skips parsing, so onPostExecute receives null and sends a timeout.
		if(result != null && !result.equals("")){
			object = JsonUtil.fromJson(result, paser.getClass());
		}
		return object;
	}

	// 在 doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
	// 后台的计算结果将通过该方法传递到UI
	// 当 task 被执行结束时调用，第三个参数是 doInBackground 的返回值.在这里通过一个 handler来通知 UI 主线程
	protected void onPostExecute(Object result) {
		// 在 handler 中更新 UI.
		super.onPostExecute(result);
		if(result != null){
			ResBase resBase = (ResBase) result;

			Message message = Message.obtain();
			message.what = ResultHandler.RESPONSE_SUCCESS;
			message.arg1 = flag;
			if(!resBase.status.equals("1")){
				message.what = ResultHandler.RESPONSE_FAIL;
			}
			message.obj = result;
			handler.sendMessage(message);
		}else{
			handler.sendMessage(handler.obtainMessage(ResultHandler.RESPONSE_TIME_OUT, flag, 0));
		}

	}

	// 在 execute(Object[]) 方法被调用后，
	// 它会首先在执行后台耗时操作之前被调用。
	// 这个步骤通常用于完成任务初始化
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
