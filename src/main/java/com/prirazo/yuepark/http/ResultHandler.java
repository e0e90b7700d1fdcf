/*
 * Default handler for request results. With a context, it toasts a timeout notice or a failed
 * response's msg field. It does nothing for success or finish, so subclasses override
 * handleMessage to act on those.
 */
package com.prirazo.yuepark.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirazo.yuepark.data.ResBase;

public class ResultHandler extends Handler {
	
	public final static int RESPONSE_SUCCESS = 96;
	public final static int RESPONSE_FAIL = 95;
	public final static int RESPONSE_FINISH = 97;
	public final static int RESPONSE_START = 98;
	public final static int RESPONSE_TIME_OUT = 99;
	
	private Context context = null;
	
	public ResultHandler(){
		
	}
	public ResultHandler(Context context){
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case RESPONSE_TIME_OUT:
			if(context != null){
				Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
			}
			break;
		case RESPONSE_FAIL:
			// RESPONSE_FAIL expects a ResBase in obj, and the cast runs even when there is no
			// context.
			ResBase resBase = (ResBase) msg.obj;
			if(context != null){
				Toast.makeText(context, resBase.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case RESPONSE_SUCCESS:
			break;
		case RESPONSE_FINISH:
			
			break;
		}
	}

}
