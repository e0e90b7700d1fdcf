/*
 * Shows one parking order passed in through the intent and lets the user settle its unpaid amount
 * from their account balance. onCreate reads the OrderInfo extra, then initViews fills the labels
 * from it and wires the pay button. Pressing pay compares the shared user balance with the
 * arrears. Too little opens the recharge prompt through showpayDialog, and enough sends the
 * account payment request through requestAccountPay, whose reply arrives at the handler field. A
 * successful payment returns RESULT_OK to the caller and closes the screen, while payDialog tracks
 * the single open prompt so prompts are not stacked.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.center.RechargeMoneyActivity;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.OrderInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;
import com.prirazo.yuepark.widget.PayDialog;

public class OrderDetailActivity extends BaseActivity{

	private ImageView back;
	private View backview;
	private TextView title;
	private TextView parkname;
	private TextView ordercode;
	private TextView ordertime;
	private TextView apptime;
	private TextView parktimelong;
	private TextView berthcode;
	private TextView payed;
	private TextView unpay;
	private TextView ordertype;
	private TextView orderstatus;
	private Context context;
	private OrderInfo orderInfo;
	private Button btn;
	private TextView paytime;
	private TextView price;
	private View paydetail;
	/**
	 * Non-null only while the recharge prompt is open; every dismiss path sets it back to null so
	 * showpayDialog can open a new one.
	 */
	private PayDialog payDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		context = this;
		// The caller must supply this extra, because initViews reads its fields at once and a
		// missing order fails there.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		initViews();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		parkname = (TextView) findViewById(R.id.orderdetail_parkname);
		ordertype = (TextView) findViewById(R.id.orderdetail_ordertype);
		orderstatus = (TextView) findViewById(R.id.orderdetail_orderstatus);
		ordertime = (TextView) findViewById(R.id.orderdetail_ordertime);
		apptime = (TextView) findViewById(R.id.orderdetail_apptime);
		berthcode = (TextView) findViewById(R.id.orderdetail_berthcode);
		payed = (TextView) findViewById(R.id.orderdetail_payed);
		unpay = (TextView) findViewById(R.id.orderdetail_unpay);
		payed = (TextView) findViewById(R.id.orderdetail_payed);
		ordercode = (TextView) findViewById(R.id.orderdetail_ordercode);
		parktimelong = (TextView) findViewById(R.id.orderdetail_parktimelong);
		btn = (Button) findViewById(R.id.orderdetail_btn);
		paytime = (TextView) findViewById(R.id.orderdetail_pay_time);
		price = (TextView) findViewById(R.id.orderdetail_price);
		paydetail = findViewById(R.id.orderdetail_paydetail);
		ButtonUtility.setButtonFocusChanged(btn);
		title.setText("我的订单");
		parkname.setText(orderInfo.parkingname);
		ordercode.setText("订单编号：" + orderInfo.bargainordercode);
		ordertime.setText("下单时间：" + orderInfo.addtime);
		parktimelong.setText("停车时长：" + MathsUtil.formateTime(orderInfo.parkduration+""));
		berthcode.setText("泊位号：" + orderInfo.berthcode);
		payed.setText(orderInfo.deductedprice+"元");
		unpay.setText(orderInfo.arrearsprice+"元");
		// The status label gets the arrears text for every order, whatever its amounts.
		orderstatus.setText("欠费");
		// Only apply types 1 and 4 set the type and time labels, and any other value leaves both
		// as the layout defines them. Type 1 labels startparkingtime as an appointment time and
		// type 4 labels it as an arrival time.
		if(orderInfo.applytype == 1){
			ordertype.setText("立即预约");
			apptime.setText("预约时间：" + orderInfo.startparkingtime);
		}else if(orderInfo.applytype == 4){
			ordertype.setText("扫码停车");
			apptime.setText("到场时间：" + orderInfo.startparkingtime);
		}
		// The paid section appears only when some amount was already deducted, using
		// endparkingtime as the payment time; at zero or below it is removed from the layout.
		if(orderInfo.deductedprice > 0){
			paydetail.setVisibility(View.VISIBLE);
			paytime.setText(orderInfo.endparkingtime);
			price.setText(orderInfo.deductedprice + "元");
		}else{
			paydetail.setVisibility(View.GONE);
		}

		backview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returning false lets the touch go on to the click listener; the touch only changes the
		// back icon's alpha according to the action.
		backview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a balance of 5 against arrears of 8 opens the recharge prompt, while a
				// balance of 8 or more pays straight from the account.
				if(UserInfo.sharedUserInfo().balance < orderInfo.arrearsprice){
					showpayDialog("您的余额不足，是否充值？");
				}else{
					requestAccountPay();
				}
			}
		});

	}
	
	/**
	 * 显示余额充值提示对话框
	 */
	private void showpayDialog(String msg) {
		// Returns early when the activity is finishing or a prompt is already open, so at most one
		// prompt exists at a time.
		if (this.isFinishing() || payDialog != null) {
			return;
		}
		payDialog = new PayDialog(context);
		// Any key event, including Back, dismisses the prompt and clears the field; returning
		// false lets the dialog still handle the key itself.
		payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				payDialog.dismiss();
				payDialog = null;
				return false;
			}
		});
		payDialog.setCanceledOnTouchOutside(false);
		Window window = payDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// With TOP gravity, y is an offset from the top edge, so the prompt sits a quarter of the
		// screen height down, for example 480 px on a 1920 px screen.
		lp.y = YueparkApplication.getHEIGHT() / 4;
		window.setAttributes(lp);
		payDialog.show();
		TextView content = (TextView) payDialog
				.findViewById(R.id.dialog_pay_content);
		TextView sure_txt = (TextView) payDialog
				.findViewById(R.id.dialog_pay_sure_txt);
		TextView cancel = (TextView) payDialog
				.findViewById(R.id.dialog_pay_cancel_txt);
		View sure = payDialog.findViewById(R.id.dialog_pay_sure);
		View order = payDialog.findViewById(R.id.dialog_pay_order);
		View del = payDialog.findViewById(R.id.dialog_pay_del);
		
		content.setText(msg);
		sure_txt.setText("充   值");
		cancel.setText("取   消");
		// The confirm view closes the prompt before opening the recharge screen, so coming back
		// here finds no prompt left open.
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(payDialog != null){
					payDialog.dismiss();
					payDialog = null;
				}
				Intent i = new Intent(context, RechargeMoneyActivity.class);
				pushActivity(i);
			}
		});

		// The order and del views both only close the prompt and clear the field.
		order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(payDialog != null){
					payDialog.dismiss();
					payDialog = null;
				}
			}
		});

		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(payDialog != null){
					payDialog.dismiss();
					payDialog = null;
				}
			}
		});
	}

	/**
	 * 请求虚拟账户支付:
	 */
	private void requestAccountPay(){
		// The parameters are appended with "&", so AccountPay_Url must already carry a query
		// string. paymethod and channel are fixed at 0, and the order is identified by its
		// bargainordercode.
		String url = HttpUrl.AccountPay_Url + "&mobileno="
				+ UserInfo.sharedUserInfo().mobilenumber + "&ordercode=" + orderInfo.bargainordercode
				+"&paymethod=0&channel=0";
				RequstClient.get(OrderDetailActivity.this, url, new HttpResponseHandler(
						OrderDetailActivity.this, handler, 0, new ResBase<>(), "订单支付中..."));
	}
	
	/**
	 * Receives the payment reply from HttpResponseHandler after the base class has seen it. A
	 * timeout shows a network toast, success reports RESULT_OK and closes the screen, and every
	 * other code is ignored here.
	 */
	ResultHandler handler = new ResultHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ResultHandler.RESPONSE_TIME_OUT:
				toast("您的网络好像不给力！");
				break;				
			case ResultHandler.RESPONSE_SUCCESS:
				toast("订单支付成功！");
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
