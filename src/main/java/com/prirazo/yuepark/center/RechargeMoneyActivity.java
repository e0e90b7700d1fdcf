/*
 * Lets the user pick or type a top-up amount and pay it through WeChat or Alipay. A text watcher
 * keeps str_money in step with the amount field, cuts it to two decimals and enables the two
 * payment views only for a usable amount. Tapping either payment view checks a 1000 cap, records
 * PayType and asks the server for an order through requestRecharge. The reply reaches handler,
 * which either passes WeChat parameters to the WeChat API or decodes the Alipay order and runs
 * PayTask on a background thread whose result comes back to the same handler. Outcomes are shown
 * in one reusable reminder dialog that can return the user to MainActivity.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.PayResult;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResRechargeAli;
import com.prirazo.yuepark.data.ResRechargeWx;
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

public class RechargeMoneyActivity extends BaseActivity{
	
	@Bind(R.id.ic_common_back)
	ImageView back;
	@Bind(R.id.common_tiltle)
	TextView title;
    @Bind(R.id.common_backview)
    View backview;
	@Bind(R.id.recharge_money_much)
	EditText money;
	@Bind(R.id.money_fifty)
	Button fifty;//50
	@Bind(R.id.money_100)
	Button one_hundred;//100
	@Bind(R.id.money_200)
	Button two_hundred;//200
	@Bind(R.id.money_500)
	Button five_hundred;//500
	@Bind(R.id.paymode_ali)
	View alipay;//支付宝
	@Bind(R.id.recharge_weixinpay)
	View weixinpay;//微信
	/**
	 * Set in initViews and then rewritten by the watcher on every edit; onClick and
	 * requestRecharge both parse it with Double.parseDouble.
	 */
	private String str_money; //充值金额

    //充值
    private static final int REQUEST_RECHARGE = 99;

    private String orderInfo = "";//传给支付宝后台的相关参数
    
    /**
     * Filled only from the launching intent's "paystate" extra; only "fail" and "success" lead to
     * a dialog, and any other value does nothing.
     */
    private String paystate = "";
	private Context context;

	public IWXAPI api;//微信

    /**
     * Null whenever no reminder is on screen; showremindDialog relies on this so it never stacks a
     * second dialog.
     */
    private ProRemindDialog proRemindDialog = null;
    /**
     * 1 means WeChat and 2 means Alipay. It is set in onClick just before requestRecharge and read
     * again when the order reply arrives, to decide how msg.obj is cast.
     */
    private int PayType;//支付方式
    /**
     * The what value of the message posted by the Alipay thread; handler checks it before the HTTP
     * result codes.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_money);
        context = this;
		setFinishStyle(FinishStyle.FINISH_POP);

		// Binding has to come before initViews, which writes to the bound fields straight away.
		ButterKnife.bind(this);
        // api is kept in a field because handler later uses it to send the WeChat PayReq.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

		initViews();

        // "success" passes true, so confirming the dialog returns to MainActivity; "fail" only
        // closes it.
        if(getIntent().hasExtra("paystate")){
            paystate = getIntent().getStringExtra("paystate");
            if(paystate.equals("fail")){
                showremindDialog("支付失败！", false);
            }else if(paystate.equals("success")){
                showremindDialog("支付成功！", true);
            }
        }
    }

    private void initViews(){
    	title.setText("账户充值");
    	fifty.setBackgroundResource(R.drawable.charge_sel_shape);
        // With a balance of 99 or more the field is pre-filled with 50; below that it shows the
        // shortfall to 99, so a balance of 30 gives 69.
        if(UserInfo.sharedUserInfo().balance >= 99){
        	str_money = "50";
        }else{
        	str_money = (99 -UserInfo.sharedUserInfo().balance)+"";
        }

        // The watcher is attached only after this setText, so the pre-filled amount skips its
        // checks and the payment views keep whatever enabled state they already had.
        money.setText(str_money);
        // These touch listeners only change transparency while the view is pressed and return
        // false, so the click still reaches the click listeners.
        weixinpay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setViewAlpha(weixinpay,event.getAction());
                return false;
            }
        });
        alipay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageUtility.setViewAlpha(alipay, event.getAction());
                return false;
            }
        });
        // This replaces the debounced click listener the view binder set on backview; both paths
        // end in finish().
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

        money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                str_money = s.toString().trim();
                if(str_money!=null){
                    if(str_money.length()!= 0){
                        // Any non-empty input switches the field to bold 25sp text.
                        money.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                        money.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // 最多保留两位小数
                        if (s.toString().contains(".")) {
                            // Example: for "12.345" the point is at index 2 and 6 - 1 - 2 = 3
                            // digits follow it, so the text is cut to "12.34". The setText call
                            // runs onTextChanged again with the shorter text, which then passes
                            // this check.
                            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                                s = s.toString().subSequence(0,
                                        s.toString().indexOf(".") + 3);
                                money.setText(s);
                                money.setSelection(s.length());
                            }
                        }
                        // A lone "." becomes "0." and the cursor is placed after the point.
                        if (str_money.substring(0).equals(".")) {
                            s = "0" + s;
                            money.setText(s);
                            money.setSelection(2);
                        }
                        // Because s may already have been cut or prefixed above, this test sees
                        // the corrected text. "05" starts with 0 and its second character is not a
                        // point, so it is cut back to "0"; that setText re-enters the watcher,
                        // where "0" disables payment. "0.5" passes through unchanged.
                        if(s.toString().startsWith("0")&&s.toString().trim().length()>1&&!s.toString().substring(1, 2).equals(".")){
                            money.setText(s.subSequence(0, 1));
                            money.setSelection(1);
                        } else if (str_money.equals("0") || str_money.equals("0.0") || str_money.equals("0.00") || str_money.endsWith(".")) {
                            alipay.setEnabled(false);
                            weixinpay.setEnabled(false);
                            alipay.getBackground().setAlpha(125);
                            weixinpay.getBackground().setAlpha(125);
                        } else {
                            alipay.setEnabled(true);
                            weixinpay.setEnabled(true);
                            alipay.getBackground().setAlpha(255);
                            weixinpay.getBackground().setAlpha(255);
                        }

                    }else{
                        // An empty field also disables both payment views.
                        alipay.setEnabled(false);
                        weixinpay.setEnabled(false);
                        alipay.getBackground().setAlpha(125);
                        weixinpay.getBackground().setAlpha(125);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The view binder wires this one method to all seven ids, so every case is chosen by
     * v.getId().
     */
    @OnClick({R.id.common_backview,R.id.recharge_weixinpay,R.id.paymode_ali,R.id.money_fifty,R.id.money_100,R.id.money_200,R.id.money_500})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_weixinpay://微信支付
            PayType = 1;
            // The same 1000 cap applies to both payment types. Amounts are compared as double,
            // with a point or without, so a long run of digits is over the cap too.
            if(str_money.contains(".")){
                if(Double.parseDouble(str_money)>1000){
                    toast("单笔充值不能超过1000元");
                    return;
                }
            }else{
                if(Double.parseDouble(str_money)>1000){
                    toast("单笔充值不能超过1000元");
                    return;
                }
            }
            requestRecharge();
			break;
		case R.id.paymode_ali://支付宝
            // Same cap check as the WeChat branch, but the order is requested with PayType 2.
            PayType = 2;
            if(str_money.contains(".")){
                if(Double.parseDouble(str_money)>1000){
                    toast("单笔充值不能超过1000元");
                    return;
                }
            }else{
                if(Double.parseDouble(str_money)>1000){
                    toast("单笔充值不能超过1000元");
                    return;
                }
            }
            requestRecharge();
            break;
		// Each preset writes its amount into the field, which runs the watcher and so updates
		// str_money and the payment views; then only that preset's button is highlighted.
		case R.id.money_fifty:
            money.setText("50");
            fifty.setBackgroundResource(R.drawable.charge_sel_shape);
            one_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
            two_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
            five_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
			break;
		case R.id.money_100:
            money.setText("100");
            fifty.setBackgroundResource(R.drawable.charge_unsel_shape);
            one_hundred.setBackgroundResource(R.drawable.charge_sel_shape);
            two_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
            five_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
			break;
		case R.id.money_200:
            money.setText("200");
            fifty.setBackgroundResource(R.drawable.charge_unsel_shape);
            one_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
            two_hundred.setBackgroundResource(R.drawable.charge_sel_shape);
            five_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
			break;
		case R.id.money_500:
            money.setText("500");
            fifty.setBackgroundResource(R.drawable.charge_unsel_shape);
            one_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
            two_hundred.setBackgroundResource(R.drawable.charge_unsel_shape);
            five_hundred.setBackgroundResource(R.drawable.charge_sel_shape);
			break;
		case R.id.common_backview:
			finish();
			break;

		default:
			break;
		}
	}

    /**
     * res is an empty response object typed by PayType, so the reply is parsed into the class that
     * handler later casts msg.obj back to. The amount is appended as a double, so "50" is sent as
     * 50.0 and "12.34" as 12.34.
     */
    private void requestRecharge(){
        ResBase res = null;
        if(PayType == 1) {
            res = new ResRechargeWx();
        }else if(PayType == 2) {
            res = new ResRechargeAli();
        }
        String url = HttpUrl.BalanceRecharge_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber + "&amount=" + Double.parseDouble(str_money) + "&paytype=" + PayType;
        // handler is handed over so the reply can be reported to it; for this request it handles
        // RESPONSE_SUCCESS, RESPONSE_FAIL and RESPONSE_TIME_OUT.
        RequstClient.get(this, url, new HttpResponseHandler(this, handler, REQUEST_RECHARGE, res, null));
    }

    /**
     * A single handler serves both the server's order reply and the Alipay result posted from the
     * pay thread, telling them apart by msg.what.
     */
    ResultHandler handler = new ResultHandler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
            if(msg.what == SDK_PAY_FLAG){
                // msg.obj is the raw string returned by PayTask.pay, which PayResult splits into a
                // status and a result.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
                    // On success the dialog is created with false, and the screen goes straight to
                    // MainActivity with the finish style switched to FINISH_NONE.
                    showremindDialog("支付成功！",false);
                    Intent i = new Intent(context, MainActivity.class);
                    setFinishStyle(FinishStyle.FINISH_NONE);
                    popToActivity(i);

                } else if (TextUtils.equals(resultStatus, "6001")) {
					// A cancel only shows a toast and the screen stays, so the user can pay again.
					toast("取消支付！");
				} else {
                    showremindDialog("支付失败！",false);
				}
            }else if(msg.what == ResultHandler.RESPONSE_SUCCESS){// 充值下单成功
                if(PayType == 1) {
                    ResRechargeWx res = (ResRechargeWx) msg.obj;
                    // Each field of the server's WeChat reply is copied one to one into the
                    // PayReq, which sendReq passes on through the registered api.
                    PayReq request = new PayReq();
                    request.appId = res.data.WxResponse.appId;
                    request.partnerId = res.data.WxResponse.partnerId;
                    request.prepayId = res.data.WxResponse.prepayid;
                    request.packageValue = res.data.WxResponse.Package;
                    request.nonceStr = res.data.WxResponse.nonceStr;
                    request.timeStamp = res.data.WxResponse.timestamp;
                    request.sign = res.data.WxResponse.sign;
                    api.sendReq(request);
                }else if(PayType == 2){
                    ResRechargeAli res = (ResRechargeAli)msg.obj;
                    orderInfo = res.data.AliResponse.Content;

                    // 订单信息为Base64编码的gb2312文本，其中的引号以*代替
                    byte[] oinfo = Base64.decode(orderInfo, Base64.DEFAULT);
                    try {
                        // If gb2312 is not supported, the catch leaves orderInfo holding the
                        // still-encoded Base64 text.
                        orderInfo = new String(oinfo,"gb2312");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("TAG", orderInfo);
                    orderInfo = orderInfo.replace("*","\"");

                    // The runnable reads orderInfo from the field, so it sees the decoded text set
                    // above. Its result is posted back as an SDK_PAY_FLAG message, so the dialog
                    // and navigation run on the handler's thread rather than on the pay thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(RechargeMoneyActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(orderInfo,true);
                            Log.i("msp", result.toString());
                            Log.i("info", orderInfo);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }else if(msg.what == ResultHandler.RESPONSE_FAIL){// 服务端返回的错误信息
                // The server's error reply is parsed as ResBase, and its msg text is shown as a
                // toast.
                ResBase res = (ResBase)msg.obj;
                toast(res.msg);
            }else if(msg.what == ResultHandler.RESPONSE_TIME_OUT){// 网络请求失败
                toast("您的网络好像不给力！");
            }
		};
	};

    /**
     * Shows one reminder at a time: if proRemindDialog is already set, the call returns without
     * showing msg. issuccess true makes the confirm button return to MainActivity.
     */
    private void showremindDialog(String msg, final Boolean issuccess){

        if(proRemindDialog == null){
            proRemindDialog = new ProRemindDialog(context);
            // Any key event closes the dialog and clears the field; returning false lets the key
            // be handled as usual.
            proRemindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    proRemindDialog.dismiss();
                    proRemindDialog = null;
                    return false;
                }

            });

            // Touches outside the dialog don't close it, so only a key or the confirm button
            // clears proRemindDialog.
            proRemindDialog.setCanceledOnTouchOutside(false);

            Window window = proRemindDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Places the dialog a quarter of the screen height below the top; a height of 1920
            // gives an offset of 480.
            lp.y = YueparkApplication.getHEIGHT() / 4;
            window.setAttributes(lp);
            proRemindDialog.show();
            // The text views are looked up only after show().
            TextView content = (TextView) proRemindDialog
                    .findViewById(R.id.dialog_remind_content);
            TextView sure = (TextView) proRemindDialog
                    .findViewById(R.id.dialog_remind_sure);
            content.setText(msg);
            sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The null check is there because the key listener may already have dismissed
                    // the dialog and cleared the field.
                    if(proRemindDialog != null){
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
