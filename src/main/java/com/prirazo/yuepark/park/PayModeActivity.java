/*
 * Lets the user pay the current order with WeChat Pay or Alipay. Each option asks the server for
 * signed payment parameters, tagging the request 0 for WeChat or 1 for Alipay. The handler routes
 * each reply by that tag. WeChat parameters go straight to the WeChat API. The Alipay order string
 * is decoded and passed to PayTask on a background thread, whose result comes back through the
 * same handler as SDK_PAY_FLAG and is shown in a dialog. A "paystate" extra can also open the
 * result dialog at start.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.PayResult;
import com.prirazo.yuepark.data.ResAliPay;
import com.prirazo.yuepark.data.ResAliResult;
import com.prirazo.yuepark.data.ResWeixinpay;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.ProRemindDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

public class PayModeActivity extends BaseActivity {
	private ImageView back;
	private TextView title;
	private Context context;
	private View backview;
	private View weixin;
	private View ali;

	public IWXAPI api;

	private Boolean isreg = false;
	private String orderInfo = "";
	private ProRemindDialog proRemindDialog = null;
	private String ordercode;
	private String paystate="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymode);
		context = this;
		api = WXAPIFactory.createWXAPI(context, null);
		isreg = api.registerApp("YOUR_WEIXIN_APP_ID");
		// The order code is read once at creation, and both payment requests use this copy.
		ordercode = UserInfo.sharedUserInfo().ordercode;
		initViews();
		// Only "fail" and "success" open a dialog, both with issuccess false, so confirming them
		// stays on this screen. Any other value is ignored.
		if(getIntent().hasExtra("paystate")){
			paystate = getIntent().getStringExtra("paystate");
			if(paystate.equals("fail")){
				showremindDialog("支付失败！", false);
			}else if(paystate.equals("success")){
				showremindDialog("支付成功！", false);
			}
		}
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		weixin = findViewById(R.id.paymode_weixin);
		ali = findViewById(R.id.paymode_ali);

		title.setText("支付方式");

		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestweixinpay();
			}
		});
		weixin.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setViewAlpha(weixin, event.getAction());
				return false;
			}
		});

		ali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestalipay();
				
			}
		});
		ali.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setViewAlpha(ali, event.getAction());
				return false;
			}
		});

		backview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});
	}

	/**
	 * 微信支付
	 */
	private void requestweixinpay() {
		String url = HttpUrl.Weixinpay_Url + "&mobileno="
				+ UserInfo.sharedUserInfo().mobilenumber + "&ordercode="
				+ ordercode;
		// Tag 0 marks a WeChat reply for the handler's arg1 check.
		RequstClient.get(this, url, new HttpResponseHandler(this, handler, 0,
				new ResWeixinpay(), null));
	}

	/**
	 * 支付宝支付
	 */
	private void requestalipay() {
		String url = HttpUrl.Alipay_Url + "&mobileno="
				+ UserInfo.sharedUserInfo().mobilenumber + "&ordercode="
				+ ordercode;
		// Tag 1 marks an Alipay reply, which the handler decodes and hands to PayTask.
		RequstClient.get(this, url, new HttpResponseHandler(this, handler, 1,
				new ResAliPay(), null));
	}

	/**
	 * 支付宝支付结果通知接口
	 */
	private void requestalipayreturns() {
		String url = HttpUrl.AlipayResult_Url + "&ordercode=" + ordercode;
		RequstClient.get(this, url, new HttpResponseHandler(null, handler, 1,
				new ResAliResult(), null));
	}

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * 接口请求返回的数据处理
	 */
	private ResultHandler handler = new ResultHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ResultHandler.RESPONSE_SUCCESS:
				// arg1 carries the tag given when the request was sent: 0 for WeChat, 1 for
				// Alipay.
				if (msg.arg1 == 0) {
					// 请求微信
					ResWeixinpay res = (ResWeixinpay) msg.obj;
					// The server's signed fields are copied one to one into the PayReq. The
					// package value comes from a field named Package because package is a Java
					// keyword.
					PayReq request = new PayReq();
					request.appId = res.data.appid;
					request.partnerId = res.data.partnerid;
					request.prepayId = res.data.prepayid;
					request.packageValue = res.data.Package;
					request.nonceStr = res.data.noncestr;
					request.timeStamp = res.data.timestamp;
					request.sign = res.data.sign;
					api.sendReq(request);
				} else if (msg.arg1 == 1) {
					// 请求支付宝
					ResAliPay resAliPay = (ResAliPay) msg.obj;
					orderInfo = resAliPay.data.orderstr;
					// The order string arrives Base64-encoded and is decoded as gb2312. If that
					// charset were unsupported, orderInfo would keep the still-encoded text.
					byte[] oinfo = Base64.decode(orderInfo, Base64.DEFAULT);
					
					try {
						orderInfo = new String(oinfo, "gb2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("TAG", orderInfo);
					// Every asterisk in the decoded text becomes a double quote before the string
					// goes to the SDK.
					orderInfo = orderInfo.replace("*", "\"");
					
					// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread.
					// Its result returns to this handler as a message with what set to
					// SDK_PAY_FLAG.
					Runnable payRunnable = new Runnable() {

					    @Override
					    public void run() {
					        PayTask alipay = new PayTask(PayModeActivity.this);
					        String result = alipay.pay(orderInfo, true);
					        Log.i("msp", result.toString());
					        Log.i("info", orderInfo);
					        Message msg = new Message();
					        msg.what = SDK_PAY_FLAG;
					        msg.obj = result;
					        handler.sendMessage(msg);
					    }
					};
						
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
				break;
			case SDK_PAY_FLAG:
					// PayResult splits the raw result string so resultStatus can be compared.
					// "9000" counts as paid, "6001" as cancelled, and any other status as failed.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Only a successful payment passes true, so confirming the dialog pops
						// back to MainActivity.
						showremindDialog("支付成功！", true);
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						if (TextUtils.equals(resultStatus, "6001")) {
							showremindDialog("取消支付！", false);
						}else {
							showremindDialog("支付失败！",false);
						}
					}
				break;
			case ResultHandler.RESPONSE_TIME_OUT:
				toast("您的网络好像不给力！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 该对话框用于提示支付结果
	 */
	private void showremindDialog(String msg, final Boolean issuccess) {
		// A dialog is built only when none is open. While one is showing, later calls do nothing,
		// so it keeps its first message.
		if (proRemindDialog == null) {
			proRemindDialog = new ProRemindDialog(context);
			// Any key, such as back, dismisses the dialog and clears the reference so the next
			// call can build a new one. Returning false leaves the key to default handling.
			proRemindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					proRemindDialog.dismiss();
					proRemindDialog = null;
					return false;
				}
			});
			proRemindDialog.setCanceledOnTouchOutside(false);

			Window window = proRemindDialog.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			// The dialog hangs from the top centre, offset by a quarter of
			// YueparkApplication.getHEIGHT(); with 1920 that is 480.
			lp.y = YueparkApplication.getHEIGHT() / 4;

			window.setAttributes(lp);

			// The content and confirm views are looked up only after show(), once the dialog's
			// layout is in place.
			proRemindDialog.show();

			TextView content = (TextView) proRemindDialog
					.findViewById(R.id.dialog_remind_content);
			TextView sure = (TextView) proRemindDialog
					.findViewById(R.id.dialog_remind_sure);
			content.setText(msg);

			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The null check covers the dialog having already been dismissed and cleared
					// by the key listener.
					if (proRemindDialog != null) {
						proRemindDialog.dismiss();
						proRemindDialog = null;
					}
					
					if (issuccess) {
						Intent i = new Intent(context, MainActivity.class);
						popToActivity(i);
					}
				}
			});
		}
	}

}
