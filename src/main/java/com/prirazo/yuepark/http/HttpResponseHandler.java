/*
 * Turns the async HTTP client's callbacks into messages for a ResultHandler. A progress dialog
 * shows while a request runs. A 200 body is parsed on a worker thread into the parser object's
 * class. The handler then gets a success, fail or timeout message carrying the caller's request
 * flag in arg1. The getters let RequstClient pass the same handler, context, parser and flag to
 * HttpsAsyncTask.
 */
package com.prirazo.yuepark.http;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.widget.ProgressDialogBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class HttpResponseHandler extends AsyncHttpResponseHandler{
	private ResultHandler mHandler;
	private int arg1 = 0;
	private ProgressDialogBar progressBar = null;
	private Object parser;
	private Context context;
	private String msg;
	/**
	 * A null context skips the progress dialog. The parser is used only for its runtime class, so
	 * it must be non-null and a ResBase subtype for a 200 response to be handled.
	 */
	public HttpResponseHandler(Context context,ResultHandler handler,int flag,Object parser,String msg){
		this.mHandler = handler;
		this.arg1 = flag;
		this.parser = parser;
		this.context = context;
		this.msg = msg;
		
	}
	
	@Override
	public void onStart() {
		// 开始执行前
		super.onStart();
		if(context != null){
			progressBar = ProgressDialogBar.createDialog(context);
			if(msg != null){
				progressBar.setProgressMsg(msg);
			}
			progressBar.show();
			
		}
	}

	@Override
	public void onFinish() {
		// 执行后完成后
		super.onFinish();
		if(progressBar != null){
			progressBar.dismiss();

		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// 成功处理请求时调用 
		final String content =new String (responseBody) ;

		Log.i("TAG","responce："+content);
		try {
			switch(statusCode){
			case 200:
				// Parsing runs off the callback thread, and sendMessage delivers the result on the
				// handler's looper thread. An empty body sends no message at all.
				new Thread(new Runnable(){

					@Override
					public void run() {
						if(content != null && !content.equals("")){
							Message msg = Message.obtain();
							msg.what = ResultHandler.RESPONSE_SUCCESS;
							msg.arg1 = arg1;
							msg.obj = JsonUtil.fromJson(content, parser.getClass());
							// If parsing yields null, RESPONSE_TIME_OUT is sent, as for a failed request.
							if (msg.obj != null) {
								ResBase resBase = (ResBase) msg.obj;
								// Any status other than "1" turns the message into RESPONSE_FAIL,
								// with the parsed object still in obj.
								if (!resBase.status.equals("1")) {
									msg.what = ResultHandler.RESPONSE_FAIL;
								}
								mHandler.sendMessage(msg);
							} else {
								msg.what = ResultHandler.RESPONSE_TIME_OUT;
								mHandler.sendMessage(msg);
							}
						}
					}
					
				}).start();
	
				break;
			case 401:
				onFailure("401", "没有登录");
				break;
			case 403:
				onFailure("404","没有权限");
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// 处理请求失败 
		mHandler.sendMessage(mHandler.obtainMessage(ResultHandler.RESPONSE_TIME_OUT, arg1, 0));
		if (progressBar != null) {
			progressBar.dismiss();
		}
	}
	
	
	/**
	 * 以错误信息发送失败消息
	 * @param errorCode
	 * @param msg
	 */
	public void onFailure(String errorCode,String msg){
		if(msg != null){
			Message message = Message.obtain();
			message.what = ResultHandler.RESPONSE_FAIL;
			message.arg1 = arg1;
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}
	

	public Context getHandlerContext(){
		return context;
	}
	
	public ResultHandler getResultHandler(){
		return mHandler;
	}
	
	public Object getParserObject(){
		return parser;
	}
	public int getRequestFlag(){
		return arg1;
	}

}
