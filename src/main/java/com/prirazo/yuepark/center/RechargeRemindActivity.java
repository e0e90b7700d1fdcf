/*
 * Shows the user's account balance and how much more must be recharged to reach 99, and offers a
 * button that moves on to RechargeMoneyActivity. onCreate inflates the layout, lets ButterKnife
 * fill the @Bind fields, wires the listeners and then sends a balance query for the shared user's
 * mobile number. The handler receives the parsed ResBalance, writes the balance back into the
 * shared UserInfo and fills the text views, setting info visible when the query succeeds; on
 * failure it only shows the server message.
 */
package com.prirazo.yuepark.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResBalance;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

public class RechargeRemindActivity extends BaseActivity {

 	@Bind(R.id.common_backview)
	 View backview;
	 @Bind(R.id.common_tiltle)
	 TextView title;
	 @Bind(R.id.ic_common_back)
	 ImageView back;
	 @Bind(R.id.rechargeremind_balance)
	 TextView balance;
	 @Bind(R.id.rechargeremind_rechage)
	 Button recharge;
	 @Bind(R.id.rechargeremind_rechagemoney)
	 TextView rechargemoney;
	 @Bind(R.id.rechargeremind_info)
	 View info;
	
	 private Context context;
	
	
	 private String str_balance,str_recharge;
	
	 /**
	  * Receives the balance response; it writes to the bound views, so the views must be bound
	  * before the request is sent.
	  */
	 ResultHandler handler=new ResultHandler(){
	
	@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ResultHandler.RESPONSE_SUCCESS) {
            	info.setVisibility(View.VISIBLE);
                ResBalance res_balance = (ResBalance) msg.obj;
                //获得账户余额字符串
                UserInfo.sharedUserInfo().balance=res_balance.data.balance;
                str_balance=""+UserInfo.sharedUserInfo().balance;
                // Example: balance 12.5 gives ceil(86.5) = 87.0, shown as 87; balance 120 gives
                // -21.0, shown as -21.
                str_recharge=""+Math.ceil(99.0-UserInfo.sharedUserInfo().balance);
                // Drops any decimal part instead of rounding, so a balance of 12.5 shows as 12;
                // the dot is escaped because split takes a regex.
                if(str_balance.contains(".")){
                	str_balance=str_balance.split("\\.")[0];
                }
                if(str_recharge.contains(".")){
                	str_recharge=str_recharge.split("\\.")[0];
                }
                balance.setText(str_balance+"元");
                rechargemoney.setText("还需充值"+str_recharge+"元");
            }else if (msg.what == ResultHandler.RESPONSE_FAIL) {
            	//获取失败
                ResBase res = (ResBase) msg.obj;
                // A failed response carries a ResBase, whose msg is shown as a toast.
                toast(res.msg);
            }
        };
	 };
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_rechargeremind);
	 // Kept so the anonymous listeners, where this is the listener, can build intents.
	 context=this;
	 setFinishStyle(FinishStyle.FINISH_DISMISS);
	 // Binding comes after setContentView, so the views exist, and before initViews, which uses
	 // the bound fields.
	 ButterKnife.bind(this);
	 initViews();
	 requestbalance(context);
	 }
	
	 private void initViews() {
	 title.setText("充值提醒");
	 ButtonUtility.setButtonFocusChanged(recharge);
	 recharge.setOnClickListener(new View.OnClickListener() {
	 @Override
	 public void onClick(View v) {
	
	
	 // Replaces the dismiss style set in onCreate before this screen finishes itself to hand over
	 // to RechargeMoneyActivity.
	 setFinishStyle(FinishStyle.FINISH_NONE);
	 Intent in = new Intent(context,RechargeMoneyActivity.class);
	 pushActivity(in);
	 finish();
	
	 }
	 });
	
	 backview.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	
	 });
	
	 backview.setOnTouchListener(new View.OnTouchListener() {
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
	 ImageUtility.setImageAlpha(back, event.getAction());
	 // Returns false so the touch is not consumed and backview's click listener still fires.
	 return false;
	 }
	 });
	
	 }
	 //请求账户余额
	private void requestbalance(Context context){
	
	 // The mobile number is appended to the query string as is.
	 String url = HttpUrl.QueryBalance_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber;
	 RequstClient.get(this, url, new
	 HttpResponseHandler(context,handler,1,
	 new ResBalance(),null));
	
	 }
	
	 }
