/*
 * Shows the user agreement screen, whose content comes entirely from the activity_protocol layout.
 * Its only code sets the title text and wires the back area. Tapping the back area closes the
 * activity, and touching it changes the back icon's alpha.
 */
package com.prirazo.yuepark.center;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.util.ImageUtility;

public class ProtocolActivity extends BaseActivity {
	private ImageView back;
	private View backview;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);

		setFinishStyle(FinishStyle.FINISH_POP);
		
		initViews();

	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		
		title.setText("用户协议");
		backview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Passes each touch action to ImageUtility.setImageAlpha for the back icon, and returns
		// false so the click listener still fires.
		backview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});
	}
	
	
	
}
