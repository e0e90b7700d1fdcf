/*
 * Shows the success screen after a berth unlock, filling the berth code and optional berth number
 * from the "berthcode" and "berthno" intent extras. The order button opens CurrentOrderActivity
 * and closes this screen. The back area returns to MainActivity. Views come from ButterKnife, so
 * binding has to happen right after the layout is set and before initViews uses them.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

public class ParkSuccessActivity extends BaseActivity{
    @Bind(R.id.ic_common_back)ImageView back;
    @Bind(R.id.common_tiltle)TextView title;
    @Bind(R.id.common_backview)View backview;
    @Bind(R.id.parksuccess_berthcode)TextView berthcode;
    @Bind(R.id.parksuccess_berthno)TextView berthno;
    @Bind(R.id.parksuccess_order)Button order;
    private String str_berthcode;
    private String str_berthno;
	private Context  context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parksuccess);
		context = ParkSuccessActivity.this;
		// Binding must follow setContentView, since the generated binder looks up each view in the
		// inflated layout.
		ButterKnife.bind(this);
		str_berthcode = getIntent().getStringExtra("berthcode");
		str_berthno   = getIntent().getStringExtra("berthno");
		initViews();
	}
	
	private void initViews(){
		title.setText("解锁成功");
		berthcode.setText(str_berthcode);
		// An empty berth number hides its row entirely; otherwise the number is shown after its
		// label.
		if(str_berthno.equals("")){
		    berthno.setVisibility(View.GONE);
		}else{
			berthno.setText("泊位号："+str_berthno);
		}
		
		ButtonUtility.setButtonFocusChanged(order);
		
		order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The finish style is switched to FINISH_NONE before pushing the order screen and
				// finishing, so this close uses that style rather than the one in force.
				setFinishStyle(FinishStyle.FINISH_NONE);
				Intent i = new Intent(ParkSuccessActivity.this, CurrentOrderActivity.class);
				pushActivity(i);
				finish();
			}
		});
		
		backview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Back does not simply finish; it asks popToActivity to return to MainActivity.
				Intent i = new Intent(ParkSuccessActivity.this, MainActivity.class);
				popToActivity(i);
			}
		});
		
		backview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false lets the click listener still receive the touch after the back
				// icon's alpha is updated.
				ImageUtility.setImageAlpha(back, motionEvent.getAction());
				return false;
			}
		});
	}
}
