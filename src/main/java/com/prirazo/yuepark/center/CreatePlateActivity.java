/*
 * Lets the user register a licence plate by picking a province and letter prefix in a bottom
 * dialog with two wheels, typing the rest of the plate and choosing a vehicle size from a spinner
 * popup. The dialog's confirm writes the prefix into the abc button's text. Submitting joins that
 * text with the typed remainder, sets the energy flag from the remainder's length and sends a GET
 * request. When the reply reaches handleResult as a success, the composed plate goes back to the
 * calling activity as the "carno" extra with RESULT_OK and the screen closes. The wheel indices
 * and car_type are kept in fields, so choices survive between dialog openings and are read when
 * the request is built.
 */
package com.prirazo.yuepark.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.Constants;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.AbstractSpinerAdapter;
import com.prirazo.yuepark.widget.SpinerPopwindow;
import com.prirazo.yuepark.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CreatePlateActivity extends BaseActivity {

	private ImageView back;
	private View backview;
	private TextView title;
	private Button abc;
	private EditText carnum;
	private Button sure;
	private Context context;
	private String str_pro, str_abc, str_carno;
	private WheelView wheel_province;
	private WheelView wheel_abc;
	private List<String> component_pro;
	private List<String> component_abc;
	/**
	 * Wheel positions used when the dialog opens; confirming the dialog overwrites them, so
	 * reopening the dialog shows the last choice.
	 */
	private int index_pro = 2;
	private int index_abc = 1;
	private TextView cartype;
	private SpinerPopwindow sp_cartype;
	private List<String> type;
	/**
	 * Always spinner position + 1; the default of 1 matches the first entry, 小型车.
	 */
	private int car_type = 1;// 1:小型车，2：中型车，3：大型车
	/**
	 * Recomputed on every valid submit from the length of the typed remainder.
	 */
	private int greencarflag=0;//0：非新能源车，1 ：新能源车
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatcar);
		context = this;
		initViews();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		abc = (Button) findViewById(R.id.createcar_abc);
		carnum = (EditText) findViewById(R.id.numberField);
		sure = (Button) findViewById(R.id.createcar_sure);
		// These lookups are replaced in showdataselDialog by the wheels inside the dialog window,
		// and those are the wheels read on confirm.
		wheel_province = (WheelView) findViewById(R.id.wheel_province);
		wheel_abc = (WheelView) findViewById(R.id.wheel_abc);
		cartype = (TextView) findViewById(R.id.createcar_cartype);
		ButtonUtility.setButtonFocusChanged(sure);
		ButtonUtility.setButtonFocusChanged(abc);
		title.setText("添加车牌");
		component_pro = new ArrayList<String>();
		component_abc = new ArrayList<String>();
		for (String pro : Constants.PROVINCES) {
			component_pro.add(pro);
		}
		for (String comp : Constants.ABC)
			component_abc.add(comp);

		sp_cartype = new SpinerPopwindow(this);
		type = new ArrayList<String>();
		type.add("小型车");
		type.add("中型车");
		type.add("大型车");
		sp_cartype.refreshData(type, 0);
		sp_cartype.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				cartype.setText(type.get(pos));
				// Maps positions 0..2 to 1..3; for example 中型车 at position 1 gives car_type 2.
				car_type = pos + 1;
			}
		});
		cartype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sp_cartype.refreshData(type, 0);
				sp_cartype.setWidth(cartype.getWidth());
				sp_cartype.showAsDropDown(cartype);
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
				// Only the back icon's alpha changes here; returning false leaves the event
				// unconsumed, so the click listener still finishes the activity.
				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});
		abc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdataselDialog();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String carno = carnum.getText().toString().trim();
				String ABC = abc.getText().toString().trim();
				// Fewer than 5 characters are rejected. Exactly 5 gives greencarflag 0 and 6 or
				// more gives 1: "12345" sends 0 and "D12345" sends 1.
				if (carno.length() < 5)
					toast("请输入正确的车牌号");
				else {
					if(carno.length()>5)
						greencarflag =1;
					else
						greencarflag =0;
					// Kept in a field because handleResult returns this same string once the
					// server replies.
					str_carno = ABC + carno;
					requestPlateNo(str_carno);
				}
			}
		});
	}

	/**
	 * Only RESPONSE_SUCCESS is acted on; any other code leaves the screen open with no change.
	 */
	private void handleResult(Message msg) {
		switch (msg.what) {
		case ResultHandler.RESPONSE_SUCCESS:
			Intent i = new Intent();
			i.putExtra("carno", str_carno);
			setResult(RESULT_OK, i);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Passed to every request this activity sends; super.handleMessage runs before handleResult.
	 */
	private ResultHandler handler = new ResultHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handleResult(msg);
		}
	};

	AlertDialog dialog;

	private void showdataselDialog() {

		// The dialog is shown first and its window content is then replaced with dialog_abc, so
		// every view below is looked up in that window rather than in the activity.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_abc);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupWindowTheme);

		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// Widens the dialog to the width value held by the application class.
		params.width = YueparkApplication.getWIDTH();
		window.setAttributes(params);

		TextView sure = (TextView) window.findViewById(R.id.dialog_abc_sure);
		TextView cancel = (TextView) window
				.findViewById(R.id.dialog_abc_cancel);

		wheel_province = (WheelView) window.findViewById(R.id.wheel_province);
		wheel_abc = (WheelView) window.findViewById(R.id.wheel_abc);
		wheel_province.setItems(component_pro);
		wheel_province.setSeletion(index_pro);
		wheel_abc.setItems(component_abc);
		wheel_abc.setSeletion(index_abc);
		wheel_abc.bringToFront();
		wheel_province.bringToFront();
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				// The button text becomes province + letter, and the indices are stored so the
				// next opening starts at these positions.
				str_pro = wheel_province.getSeletedItem();
				str_abc = wheel_abc.getSeletedItem();
				abc.setText(str_pro + str_abc);
				index_pro = wheel_province.getSeletedIndex();
				index_abc = wheel_abc.getSeletedIndex();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; the abc text and the stored indices stay as they were.
				if (dialog != null)
					dialog.dismiss();
			}
		});
	}

	/**
	 * 请求创建车牌号
	 * 
	 */
	private void requestPlateNo(String plateNO) {
		// Query values are concatenated directly onto PlateNo_Url. The type value is fixed at 1,
		// while cartype and greencarflag come from the current field values.
		String url = HttpUrl.PlateNo_Url + "&mobileno="
				+ UserInfo.sharedUserInfo().mobilenumber + "&plateNO=" + plateNO
				+ "&type=1&cartype=" + car_type+"&greencarflag="+greencarflag;
		RequstClient.get(this, url, new HttpResponseHandler(this, handler,
				1,
				new ResBase<String>(), null));
	}
}
