/*
 * Shows the signed-in user's account page with their phone number and account balance, and links
 * to the other account screens. Each resume asks the server for the balance, and the logout dialog
 * sends a logout request. Both requests report to one shared ResultHandler, which tells them apart
 * by the tag in arg1. The shared UserInfo singleton supplies the phone number and cached balance,
 * receives the fresh balance, and is cleared when logout succeeds. After a successful logout the
 * page returns RESULT_OK and closes.
 */
package com.prirazo.yuepark.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResBalance;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.park.UserOrderActivity;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;

/**
 * Handles every row tap itself through onClick, which switches on the tapped view's id.
 */
public class UserCenterActivity extends BaseActivity implements OnClickListener{
	private Context context;
	private ImageView back,usrphoto;
	private TextView title,account,usrnum;
	private View backview,view_account,order,carmanage,changecode,faq,about,quit,lock,bag;
	AlertDialog dialog;
	
	//网络请求handle
	private ResultHandler handler = new ResultHandler(){
		// Runs on the main thread for both the balance and logout responses, so it can touch views
		// and finish the activity directly.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// RESPONSE_TIME_OUT means no network, RESPONSE_FAIL means the server returned an error
			// message, RESPONSE_SUCCESS means success. On success, arg1 is the tag given to
			// HttpResponseHandler: 1 for the balance request, 2 for logout.
			switch (msg.what) {
			case ResultHandler.RESPONSE_TIME_OUT:
				toast("您的网络好像不给力！");
				break;
            case ResultHandler.RESPONSE_FAIL:
            	// On failure msg.obj carries the server response, and only its msg text is shown.
            	ResBase res = (ResBase) msg.obj;
            	toast(res.msg);
                break;
            case ResultHandler.RESPONSE_SUCCESS:
            	if(msg.arg1 == 1){
            		ResBalance resBalance = (ResBalance) msg.obj;
            		// Storing the balance in the shared UserInfo lets initViews show this figure
            		// at once the next time the page is built, before a new request returns.
            		UserInfo.sharedUserInfo().balance = resBalance.data.balance;
            		setUserMoneyText(""+UserInfo.sharedUserInfo().balance);
            	}else if(msg.arg1 == 2){
            		// The local session is cleared before finishing, and RESULT_OK lets the
            		// calling screen react to the logout.
            		UserInfo.clearAll();
            		toast("您已安全退出");
            		setResult(Activity.RESULT_OK);
        			finish();
            	}
            	break;
			}
		};
	};
	/**
	 * One Intent field is reused by every navigation branch of onClick.
	 */
	Intent i = null;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		
		context = this;
		initViews();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Requesting here rather than in onCreate refreshes the balance each time the user returns
		// from a pushed screen, such as the bag page.
		requestbalance();
	}

	private void initViews(){
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		
		view_account = findViewById(R.id.view_account);
		account = (TextView) findViewById(R.id.usercenter_account);
		usrphoto = (ImageView) findViewById(R.id.usercenter_usrphoto);
		usrnum = (TextView) findViewById(R.id.usercenter_usrnum);
		
		order= findViewById(R.id.usercenter_orderview);
		carmanage= findViewById(R.id.usercenter_carmanageview);
		changecode= findViewById(R.id.usercenter_codeview);
		faq= findViewById(R.id.usercenter_faqview);
		about= findViewById(R.id.usercenter_aboutview);
		
		quit= findViewById(R.id.usercenter_quitview);
		lock= findViewById(R.id.usercenter_lockview);
		bag= findViewById(R.id.usercenter_bagview);
		
		title.setText("我的");
		usrnum.setText(UserInfo.sharedUserInfo().mobilenumber);

		// Shows the cached balance straight away; requestbalance later overwrites it.
		setUserMoneyText(""+UserInfo.sharedUserInfo().balance);

		backview.setOnClickListener(this);
		order.setOnClickListener(this);
		carmanage.setOnClickListener(this);
		changecode.setOnClickListener(this);
		faq.setOnClickListener(this);
		quit.setOnClickListener(this);
		about.setOnClickListener(this);
		lock.setOnClickListener(this);
		view_account.setOnClickListener(this);
		bag.setOnClickListener(this);
		
		backview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				// Returning false leaves the touch unconsumed, so the same tap still reaches
				// onClick after the back arrow's alpha is changed.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_backview:
			finish();
			break;
		// The account row and the bag row both open BagActivity.
		case R.id.view_account:
		case R.id.usercenter_bagview:
			i = new Intent(context,BagActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_orderview:
			i = new Intent(context,UserOrderActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_lockview:
			i = new Intent(context,UserLockActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_carmanageview:
			i = new Intent(context,CarManagerActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_codeview:
			i = new Intent(context,LoginPasswordActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_faqview:
			i = new Intent(context,FAQActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_aboutview:
			i = new Intent(context,AboutUsActivity.class);
			pushActivity(i);
			break;
		case R.id.usercenter_quitview:
			showlogoutDialog();
			break;
		}		
	}
	
	private void showlogoutDialog(){
		dialog = new AlertDialog.Builder(context).create();
		// show() comes first so the dialog's window is set up; setContentView afterwards replaces
		// its content with the dialog_logout layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_logout);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupWindowTheme);
		WindowManager.LayoutParams params = window.getAttributes();
		// Uses the width reported by YueparkApplication so the bottom sheet spans the screen.
		params.width = YueparkApplication.getWIDTH();
		window.setAttributes(params);
		
		Button logout = (Button) window.findViewById(R.id.dialog_logout_out);
		Button cancel = (Button) window.findViewById(R.id.dialog_logout_cancel);
		ButtonUtility.setButtonFocusChanged(logout);
		ButtonUtility.setButtonFocusChanged(cancel);
		
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the logout request so it is gone while the request
				// runs.
				if(dialog != null)
					dialog.dismiss();
				requestlogout();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null)
					dialog.dismiss();
			}
		});
	}
	
	//查询余额
	private void requestbalance(){
		// The phone number is appended after "&", so the URL constant must already hold a query
		// string; the number is not encoded.
		String url = HttpUrl.QueryBalance_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber;
		// Tag 1 routes the reply to the balance branch; context and message are null here, while
		// requestlogout passes both.
		RequstClient.get(UserCenterActivity.this,url,new HttpResponseHandler(null, handler, 1, new ResBalance(), null));
	}
	//退出
	private void requestlogout(){
		String url = HttpUrl.Logout_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber;
		RequstClient.get(UserCenterActivity.this,url,new HttpResponseHandler(context, handler, 2, new ResBase<ResBalance>(), "正在退出登录"));
	}
	
	private void setUserMoneyText(String balanceText){
		// Null or empty input falls back to "0.00", so an empty balance string shows "账户余额:
		// 0.00元"; any other text is passed to MathsUtil.formatMoneyData.
		String money = "0.00";
		if(balanceText != null && !balanceText.equals("")){
			money = MathsUtil.formatMoneyData(balanceText);
		}
		account.setText("账户余额: "+money + "元");
	};
}
