/*
 * Shows one parking lot's details and sends one of three booking requests for it, chosen by the
 * "applytype" extra: 1 books at once, 2 books for a picked date and hour, and 3 rents the space
 * between two picked dates. onCreate reads the lot from the intent, fills the views and fetches
 * the user's plates, which decide whether the plate row opens the plate picker or plate creation.
 * A bottom dialog of date wheels fills str_seltime or the two rental date strings, and submit
 * checks these before it sends. Every server reply arrives on the shared ResultHandler, which
 * picks a popup by request code and server status, and each popup leads back to MainActivity.
 */
package com.prirazo.yuepark.park;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.center.CreatePlateActivity;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.Constants;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResCarno;
import com.prirazo.yuepark.data.ResParkApply;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.BothDialog;
import com.prirazo.yuepark.widget.PayDialog;
import com.prirazo.yuepark.widget.PromatDialog;
import com.prirazo.yuepark.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ParkAppDetailActivity extends BaseActivity {
	
	private Context context;
	//数据
	private ParkInfo parkInfo;
	/**
	 * 1, 2 or 3 as read in initViews and by submit; the default 0 or any other value changes no
	 * section's visibility, and submit then sends nothing.
	 */
	private int applytype;
	//页面控件
	private TextView title,parkname,distance,remain,price,address,carno,pretime,rent_starttime,rent_endtime;
	private Button submit;
	private ImageView back;
	private View backview,selcarno_view,preview,selpretime_view,rentview;
	
	//dialog
	private PromatDialog promatDialog;
	private BothDialog bothDialog = null;
	private PayDialog payDialog = null;
	
	/**
	 * cyear, cmonth and cday are used as start indices into Constants.MONTH and Constants.DAY. The
	 * index fields keep the wheel positions from the last confirmed pick, so the next picker opens
	 * at them; all start at 0.
	 */
	private int cyear,cmonth,cday,index_month,index_day,index_time;
	private List<String> year,month,day,time;
	private WheelView wheel_year,wheel_month,wheel_day,wheel_time;
	/**
	 * Rebuilt on every showpretimeselDialog call, so it always refers to the latest picker.
	 */
	AlertDialog dialog;
	/**
	 * Parts of the last confirmed pick; str_time is set only by the hour picker (type 1) and
	 * otherwise keeps its earlier value.
	 */
	private String str_year,str_month,str_day,str_time;
	
	//是否有车牌
	private Boolean hascar = false;
	//车牌页面请求码
	public static final int RequestSel = 0;
	/**
	 * onActivityResult does not tell these codes apart; both only pass a plate back.
	 */
	public static final int RequestCreat = 1;
	//预约时间与订单信息
	private String str_seltime,str_ordercode,str_ordertime,str_berthcode,str_parkname;
	//租用车位开始和结束时间
	private String str_rent_stime,str_rent_etime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkappdetail);
		cyear = YueparkApplication.year;
		cmonth = YueparkApplication.month;
		cday = YueparkApplication.day;
		context = this;
		setFinishStyle(FinishStyle.FINISH_POP);
		// The lot must be present: initViews reads its fields with no null check.
		parkInfo = (ParkInfo) getIntent().getSerializableExtra("parkinfo");
		// Falls back to 0 when the extra is missing, and then no booking is sent.
		applytype = getIntent().getIntExtra("applytype", 0);
		initViews();
		// hascar comes from the user's plates, which the plate picker reads from MainActivity.resCarno.
		RequstClient.get(this, HttpUrl.GetPlate_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber, new HttpResponseHandler(null, handler, 4, new ResCarno(), null));
	}
	private void initViews(){
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		parkname = (TextView) findViewById(R.id.parkappdetai_parkname);
		distance = (TextView)findViewById(R.id.parkappdetai_distance);
		remain = (TextView) findViewById(R.id.parkappdetai_remain);
		price = (TextView) findViewById(R.id.parkappdetai_price);
		address = (TextView) findViewById(R.id.parkappdetai_address);
		carno = (TextView) findViewById(R.id.parkappdetai_carno);
		selcarno_view = findViewById(R.id.parkappdetai_selcarno);
		submit = (Button) findViewById(R.id.parkappdetai_submit);
		preview = findViewById(R.id.parkappdetai_preview);
		pretime = (TextView) findViewById(R.id.parkappdetai_pretime);
		rent_starttime = (TextView) findViewById(R.id.parkappdetai_rent_starttime);
		rent_endtime = (TextView) findViewById(R.id.parkappdetai_rent_endtime);
		selpretime_view = findViewById(R.id.parkappdetai_selpretime);
		rentview = findViewById(R.id.parkappdetai_rentview);
		
		title.setText(parkInfo.Prakingname);
		parkname.setText(parkInfo.Prakingname);
		address.setText(parkInfo.addr);
		price.setText("收费规则:"+parkInfo.feescales);
		remain.setText(parkInfo.berthstatus);
		// Latitude and Longitude are stored as strings; parseDouble throws on null or non-numeric
		// text.
		LatLng end_latlng = new LatLng(Double.parseDouble(parkInfo.Latitude),
				Double.parseDouble(parkInfo.Longitude));
		// Straight-line distance in metres from the current GPS point to the lot.
		float mdistance=AMapUtils.calculateLineDistance(ParkLatLng.gpsPoint().latLng(), end_latlng);
		// For example, 850.6 m shows as "850m" after the int cast, and 2345 m gives 2345/1000*10 =
		// 23.45, rounded to 23, then 2.3 km. A distance of exactly 0 or exactly 1000 leaves the
		// label unset.
		if(mdistance>0&&mdistance<1000){
			distance.setText("距离："+(int)mdistance+"m");
		}else if(mdistance>1000){
			distance.setText("距离："+Math.round(mdistance/1000f*10)/10f+"km");
		}
		if(applytype==1){
			submit.setText("立即预约");
			preview.setVisibility(View.GONE);
		}else if(applytype==2){
			submit.setText("提前预约");
			preview.setVisibility(View.VISIBLE);
			pretime.setText("选择预约时间");
			// Advance booking starts the day list one entry earlier than the other types. The
			// month listener in the picker uses this lowered cday too.
			cday--;	
		}else if(applytype==3){
			submit.setText("租用车位");	
			rentview.setVisibility(View.VISIBLE);
			rent_starttime.setText("选择开始时间");
			rent_endtime.setText("选择结束时间");
		}
		
		ButtonUtility.setButtonFocusChanged(submit);
		
		// Built once and shared by every picker dialog opened later.
		year = new ArrayList<String>();
		month = new ArrayList<String>();
		day = new ArrayList<String>();
		time = new ArrayList<String>();
		year.add(cyear+"");
		// The month and day lists start at the current month and day index, and year holds only
		// the current year, so the wheels cannot offer earlier dates. A later month chosen on the
		// wheel gets all its days (see showpretimeselDialog).
		for (int mo = cmonth; mo < Constants.MONTH.length; mo++) {
			month.add(Constants.MONTH[mo]);
		}
		for (int da = cday; da < Constants.DAY.length; da++) {
			day.add(Constants.DAY[da]);
		}
		// The hour list is the same for every day; it is not cut at the current hour.
		for (String t : Constants.TIME) {
			time.add(t);
		}
		backview.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only dims the back icon; returning false lets the click listener above still run.
		backview.setOnTouchListener(new OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back,event.getAction());
				return false;
			}
		});
		// hascar stays false until the plate reply arrives, so a tap before then opens plate
		// creation even for a user who has plates.
		selcarno_view.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(hascar){
					//选择车牌
					Intent i = new Intent(context,CarnoSelectActivity.class);
					startActivityForResult(i,RequestSel);		
				}else{
					//创建车牌
					Intent i = new Intent(context,CreatePlateActivity.class);
					startActivityForResult(i,RequestCreat);
				}
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		carno.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(hascar){
					//选择车牌
					Intent i = new Intent(context,CarnoSelectActivity.class);	
					startActivityForResult(i,RequestSel);
				}else{
					//创建车牌
					Intent i = new Intent(context,CreatePlateActivity.class);	
					startActivityForResult(i,RequestCreat);
				}	
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// Type 1 asks for date and hour; this and the row below do the same thing.
		pretime.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showpretimeselDialog(1);
			}
		});
		selpretime_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showpretimeselDialog(1);
			}
		});
		// Types 2 and 3 pick the rental start and end dates, without an hour.
		rent_starttime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showpretimeselDialog(2);
			}
		});
		rent_endtime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showpretimeselDialog(3);
			}
		});
		// Each branch needs its own picked values first. Rental dates go out as picked, and the
		// server's status 13 or 14 comes back as a wrong-time toast.
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(applytype==1){
					requestParkApply();
				}else if(applytype==2){
					if(str_seltime==null){
						toast(ParkAppDetailActivity.this.getResources().getString(R.string.sel_parkapptime));
					}else{
						requestPreApply();
					}
				}else if(applytype==3){
					if(str_rent_stime==null||str_rent_etime==null){
						toast(ParkAppDetailActivity.this.getResources().getString(R.string.sel_parkapptime));
					}else{
						requestRentApply();
					}
				}
			}
		});
	}
	/**
	 * Shown for server status 11. It is built only when payDialog is null, so a call while one is
	 * open does nothing.
	 */
	private void showpayDialog(){
		if (isFinishing()) {
			return;
		}
		if (payDialog == null) {
			payDialog = new PayDialog(context);
			// Any key event, the back key included, dismisses the dialog and clears the field so
			// that the next call builds a new one.
			payDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					payDialog.dismiss();
					payDialog = null;
					return false;
				}
			});
			payDialog.setCanceledOnTouchOutside(false);
			Window window = payDialog.getWindow();
			WindowManager.LayoutParams lp = window
					.getAttributes();
			window.setGravity(Gravity.TOP
					| Gravity.CENTER_HORIZONTAL);
			// Puts the dialog's top a quarter of the screen height below the top edge.
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			payDialog.show();
			TextView view = (TextView) payDialog.findViewById(R.id.dialog_pay_content);
			View sure = payDialog.findViewById(R.id.dialog_pay_sure);
			final View order = payDialog.findViewById(R.id.dialog_pay_order);
			final View del = payDialog.findViewById(R.id.dialog_pay_del);
			sure.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(payDialog!=null){
						payDialog.dismiss();
						payDialog=null;
					}
					Intent i = new Intent(context,MainActivity.class);
					popToActivity(i);
				}
			});
			// Passes MainActivity to popToActivity and then pushes the order list on top of it;
			// the other two buttons only pop to MainActivity.
			order.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(payDialog!=null){
						payDialog.dismiss();
						payDialog=null;
					}
					
					Intent homeIntent = new Intent(context,MainActivity.class);
					popToActivity(homeIntent);
					Intent i = new Intent(context,UserOrderActivity.class);
					pushActivity(i);
				}
			});
		
			del.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(payDialog!=null){
						payDialog.dismiss();
						payDialog=null;
					}
					Intent i = new Intent(context,MainActivity.class);
					popToActivity(i);
				}
			});
		}
	}
	
	/**
	 * The message is set only when the dialog is built; if one is already open, a new msg is
	 * dropped and the old text stays.
	 */
	private void showpromatDialog(String msg){
		if (isFinishing()) {
			return;
		}
		if (promatDialog == null) {
			promatDialog = new PromatDialog(context);
			promatDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					promatDialog.dismiss();
					promatDialog = null;
					return false;
				}
			});
			promatDialog.setCanceledOnTouchOutside(false);
			Window window = promatDialog.getWindow();
			WindowManager.LayoutParams lp = window
					.getAttributes();
			window.setGravity(Gravity.TOP
					| Gravity.CENTER_HORIZONTAL);
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			promatDialog.show();
			TextView content = (TextView) promatDialog.findViewById(R.id.dialog_promat_content);
			View sure = promatDialog.findViewById(R.id.dialog_promat_sure);
			final View del = promatDialog.findViewById(R.id.dialog_promat_del);
			content.setText(msg);
			// Both buttons do the same: dismiss, clear the field and pop back to MainActivity.
			sure.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(promatDialog!=null){
						promatDialog.dismiss();
						promatDialog=null;
					}
					Intent i = new Intent(context,MainActivity.class);
					popToActivity(i);
				}
			});
		
			del.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(promatDialog!=null){
						promatDialog.dismiss();
						promatDialog=null;
					}
					Intent i = new Intent(context,MainActivity.class);
					popToActivity(i);			
				}
			});
		}
	}
	/**
	 * Shown after an immediate booking succeeds; it reads the four order strings that the handler
	 * saves just before calling it.
	 */
	private void showbothDialog(){
		if (isFinishing()) {
			return;
		}
		if (bothDialog == null) {
			bothDialog = new BothDialog(context);
			bothDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					bothDialog.dismiss();
					bothDialog = null;
					return false;
				}
			});
			bothDialog.setCanceledOnTouchOutside(false);
			Window window = bothDialog.getWindow();
			WindowManager.LayoutParams lp = window
					.getAttributes();
			window.setGravity(Gravity.TOP
					| Gravity.CENTER_HORIZONTAL);
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			bothDialog.show();
			TextView view = (TextView) bothDialog.findViewById(R.id.dialog_both_title);
			TextView parkname = (TextView) bothDialog.findViewById(R.id.dialog_both_parkname);
			TextView ordercode = (TextView) bothDialog.findViewById(R.id.dialog_both_ordercode);
			TextView ordertime = (TextView) bothDialog.findViewById(R.id.dialog_both_ordertime);
			TextView parkcode = (TextView) bothDialog.findViewById(R.id.dialog_both_parkcode);
			View route = bothDialog.findViewById(R.id.dialog_both_route);
			View back = bothDialog.findViewById(R.id.dialog_both_return);
			View del = bothDialog.findViewById(R.id.dialog_both_del);
			ordercode.setText(str_ordercode);
			ordertime.setText(str_ordertime);
			parkcode.setText(str_berthcode);
			parkname.setText(str_parkname);
			// Pops to MainActivity, then opens RouteActivity with this lot's coordinates and name
			// as the destination.
			route.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(bothDialog!=null){
						bothDialog.dismiss();
						bothDialog=null;
					}
					Intent homeIntent = new Intent(context,MainActivity.class);
					popToActivity(homeIntent);
					Intent i = new Intent(context,RouteActivity.class);	
					i.putExtra("endlatitude", Double.parseDouble(parkInfo.Latitude));
					i.putExtra("endlongitude", Double.parseDouble(parkInfo.Longitude));
					i.putExtra("endaddr", parkInfo.Prakingname);
					pushActivity(i);
				}
			});
		
			back.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(bothDialog!=null){
						bothDialog.dismiss();
						bothDialog=null;
					}
					Intent i = new Intent(context,MainActivity.class);
					popToActivity(i);
				}
			});
			del.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(bothDialog!=null){
						bothDialog.dismiss();
						bothDialog=null;
					}
					Intent i = new Intent(context,MainActivity.class);
					popToActivity(i);			
				}
			});
		}
	}
	/**
	 * type 1 is the advance booking time with an hour wheel; 2 and 3 are the rental start and end
	 * dates, with the hour wheel hidden.
	 */
	private void showpretimeselDialog(final int type){
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		// The window's content is replaced only after show(), because AlertDialog builds its own
		// layout when first shown and would otherwise overwrite it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_pretimesel);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PopupWindowTheme);
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// Stretches the picker to the full screen width so it reads as a bottom sheet.
		params.width = YueparkApplication.getWIDTH();
		window.setAttributes(params);
		TextView sure = (TextView) window.findViewById(R.id.dialog_pretimesel_sure);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_pretimesel_cancel);
		wheel_year = (WheelView) window.findViewById(R.id.wheel_year);
		wheel_month = (WheelView) window.findViewById(R.id.wheel_month);
		wheel_day = (WheelView) window.findViewById(R.id.wheel_day);
		wheel_time = (WheelView) window.findViewById(R.id.wheel_time);
		View wheel_time_view = window.findViewById(R.id.wheel_time_view);
		// The wheels reopen at the indices saved by the last confirm. index_day indexes whichever
		// day list was showing then.
		wheel_year.setItems(year);
		wheel_year.setTextsize(18);
		wheel_month.setItems(month);
		wheel_month.setSeletion(index_month);
		wheel_month.setTextsize(18);
		wheel_day.setItems(day);
		wheel_day.setSeletion(index_day);
		wheel_day.setTextsize(18);
		// This month offers its days from cday on, a later month each of its own days, both up to
		// the month's own last day. On this month's last day it has none.
		wheel_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// For example, with cday 5 and a 30-day month, index 0 shows DAY entries 5 to 29,
				// 25 in all. Month cmonth + selectedIndex goes to GregorianCalendar, which counts
				// months from 0.
				int last = new GregorianCalendar(cyear, cmonth + selectedIndex, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
				wheel_day.setItems(Arrays.asList(Constants.DAY).subList(selectedIndex == 0 ? cday : 0, last));
			}
		});
		wheel_month.setSeletion(index_month);
		wheel_time.setItems(time);
		wheel_time.setSeletion(index_time);
		wheel_time.setTextsize(18);
		// Date-only picks leave str_time unchanged.
		if(type!=1){
			wheel_time_view.setVisibility(View.GONE);
		}
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissed before the checks, so even an empty pick closes the picker.
				if(dialog!=null){
					dialog.dismiss();
				}
				// With no day left on the wheel, nothing is picked, as on cancel.
				if(wheel_day.getSeletedItem()==null){
					return;
				}
				str_year = wheel_year.getSeletedItem();
				str_month = wheel_month.getSeletedItem();
				str_day = wheel_day.getSeletedItem();
				// Stored so the next picker of any type reopens at this pick.
				index_month = wheel_month.getSeletedIndex();
				index_day = wheel_day.getSeletedIndex();
				index_time = wheel_time.getSeletedIndex();
				if(type==1){
					str_time = wheel_time.getSeletedItem();
				}
				//去掉末尾的单位字符，并补齐两位
				str_month = str_month.substring(0, str_month.length() - 1);
				if (str_month.length() == 1) {
					str_month = "0" + str_month;
				}
				str_day = str_day.substring(0, str_day.length() - 1);
				if (str_day.length() == 1) {
					str_day = "0" + str_day;
				}
				if(type==1){
					// str_seltime is what requestPreApply sends; the label shows the same value
					// without the trailing ":00".
					str_seltime = str_year+"-"+str_month+"-"+str_day+" "+str_time+":00";
					pretime.setText(str_year+"-"+str_month+"-"+str_day+" "+str_time);
				}else if(type==2){
					str_rent_stime = str_year+"-"+str_month+"-"+str_day;
					rent_starttime.setText(str_rent_stime);
				}else if(type==3){
					str_rent_etime = str_year+"-"+str_month+"-"+str_day;
					rent_endtime.setText(str_rent_etime);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Each request method tags its reply with its own code (1, 2 or 3), and the handler uses that
	 * code to choose the popup.
	 */
	private void requestParkApply(){
		// Carries no time, so the server books the space for now.
		final String url = HttpUrl.ParkApply_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&parkcode="+parkInfo.parkingID;
		RequstClient.get(ParkAppDetailActivity.this, url, new HttpResponseHandler(context, handler, 1, new ResParkApply(), null));
	}
	private void requestPreApply(){
		// str_seltime has been checked non-null by submit before this runs.
		final String url = HttpUrl.PreApply_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&parkcode="+parkInfo.parkingID+"&StartApplyTime="+str_seltime;
		RequstClient.get(ParkAppDetailActivity.this, url, new HttpResponseHandler(context, handler, 2, new ResParkApply(), null));
	}
	private void requestRentApply(){
		// Sends both rental dates as yyyy-MM-dd strings.
		final String url = HttpUrl.RentApply_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&parkcode="+parkInfo.parkingID+"&StartApplyTime="+str_rent_stime+"&EndApplyTime="+str_rent_etime;
		RequstClient.get(ParkAppDetailActivity.this, url, new HttpResponseHandler(context, handler, 3, new ResParkApply(), null));
	}
	/**
	 * Message codes: 99 shows a network toast, 95 branches on the server status, 96 branches on
	 * msg.arg1 (1, 2 and 3 line up with the codes given by the three request methods, 4 is the
	 * user's plates).
	 */
	private ResultHandler handler = new ResultHandler(context){
		// The base ResultHandler sees every message before the switch here.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case ResultHandler.RESPONSE_TIME_OUT:{
				toast("您的网络好像不给力！");
			}
				break;
			case ResultHandler.RESPONSE_FAIL:{
				// A failed plate fetch only shows the server message; hascar stays false, so the
				// plate row keeps opening plate creation.
				if(msg.arg1==4){
					toast(((ResBase)msg.obj).msg);
					break;
				}
				// Failures for codes 1 to 3 carry a ResParkApply. Status 12 shows the server
				// message, 11 opens the pay dialog, 13 and 14 report a bad time, and any other
				// status shows the message followed by "！".
				ResParkApply applyRes = (ResParkApply) msg.obj;
				if(applyRes.status.equals("12")){
					showpromatDialog(applyRes.msg);
				}else if(applyRes.status.equals("11")){
					showpayDialog();
				}else if(applyRes.status.equals("13")||applyRes.status.equals("14")){
					toast("预约时间选择有误");
				}else{
					showpromatDialog(applyRes.msg+"！");
				}
			}
				break;
			case ResultHandler.RESPONSE_SUCCESS:{
				if(msg.arg1==4){
					// Saved globally, where the plate picker reads it; hascar is true only when
					// the count is above zero.
					MainActivity.resCarno = (ResCarno) msg.obj;
					hascar = MainActivity.resCarno.data.count>0;
					break;
				}
				ResParkApply res = (ResParkApply) msg.obj;
				if(msg.arg1==1){
					// res.data must hold a ResParkApply, or reading it throws ClassCastException.
					// The four fields are saved before showbothDialog reads them.
					str_ordercode = res.data.bargainordercode;
					str_ordertime = res.data.addtime;
					str_berthcode = res.data.berthcode;
					str_parkname = res.data.parkingname;
					// Announced before the dialog opens, so receivers of this action learn of the
					// new order even if the user leaves at once.
					Intent i = new Intent("com.prirazo.yuepark.ACTION_CREATEORDER");
					sendBroadcast(i);
					showbothDialog();
				}else if(msg.arg1==2||msg.arg1==3){
					showpromatDialog("您的订单已受理,后台处理中！");
				}
			}
				break;
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The plate picked or added comes back as "carno".
		if(resultCode==RESULT_OK){
			// Any RESULT_OK reply from either request code sets the plate text; other result codes
			// leave it unchanged.
			carno.setText(data.getStringExtra("carno"));
		}
	}
	
}
