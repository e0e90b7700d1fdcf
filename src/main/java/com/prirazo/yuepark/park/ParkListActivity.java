/*
 * Lists the parking lots from the last parking search, which MainActivity holds statically. Each
 * row shows the lot's name, address, berth status, fee rule and straight-line distance from the
 * current GPS point. onCreate takes that list before initViews attaches ParkListAdapter, whose
 * getView builds each row. A row's three buttons open ParkAppDetailActivity for the same lot with
 * apply type 1, 2 or 3, and its navigation icon opens RouteActivity with the lot's coordinates and
 * name.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;

import java.util.ArrayList;
import java.util.List;

public class ParkListActivity extends BaseActivity{
	private ImageView back;
	private View backview;
	private Context context;
	private ListView parklist;
	private ParkListAdapter adapter;
	/**
	 * Stays empty when no search result exists; otherwise it is the same list object MainActivity
	 * holds, assigned by reference.
	 */
	private List<ParkInfo> parkInfos = new ArrayList<ParkInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parklist);
		context = this;
		if(MainActivity.resParking != null){
			parkInfos = MainActivity.resParking.data.items;
		}
		initViews();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.parklist_back);
		backview = findViewById(R.id.parklist_backview);
		parklist = (ListView) findViewById(R.id.parklist);
		
		adapter = new ParkListAdapter();
		parklist.setAdapter(adapter);
		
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
	 * 停车场列表适配器
	 */
	protected class ParkListAdapter extends BaseAdapter{
		/**
		 * Reassigned on every getView call, so it only refers to the row currently being bound.
		 */
		private ViewHolder viewHolder;
		@Override
		public int getCount() {
			return parkInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the ParkInfo, so code that needs the lot must index
			// parkInfos itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ParkInfo parkInfo = parkInfos.get(position);
			// New rows are inflated once and their views cached as a ViewHolder tag. Recycled rows
			// reuse that holder, so every text and listener below is set again for the current
			// lot.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_park_list, null);
				viewHolder = new ViewHolder();
				viewHolder.nav = (ImageView) convertView.findViewById(R.id.item_park_nav);
				viewHolder.parkname = (TextView) convertView.findViewById(R.id.item_park_parkname);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.item_park_distance);
				viewHolder.remain = (TextView) convertView.findViewById(R.id.item_park_remain);
				viewHolder.price = (TextView) convertView.findViewById(R.id.item_park_price);
				viewHolder.address = (TextView) convertView.findViewById(R.id.item_park_address);
				viewHolder.immediately = (Button) convertView.findViewById(R.id.item_park_immediately);
				viewHolder.forward = (Button) convertView.findViewById(R.id.item_park_forward);
				viewHolder.rent = (Button) convertView.findViewById(R.id.item_park_rent);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ButtonUtility.setButtonFocusChanged(viewHolder.immediately);
			ButtonUtility.setButtonFocusChanged(viewHolder.forward);
			ButtonUtility.setButtonFocusChanged(viewHolder.rent);
			viewHolder.nav.bringToFront();
			viewHolder.parkname.setText(parkInfo.Prakingname);
			viewHolder.address.setText(parkInfo.addr);
			viewHolder.remain.setText(parkInfo.berthstatus);
			viewHolder.price.setText("收费规则:"+parkInfo.feescales);
			// Latitude and Longitude are strings, and a non-numeric value makes parseDouble throw
			// NumberFormatException out of getView.
			LatLng end_latlng = new LatLng(Double.parseDouble(parkInfo.Latitude), Double.parseDouble(parkInfo.Longitude));
			//计算距离
			float mdistance = AMapUtils.calculateLineDistance(ParkLatLng.gpsPoint().latLng(), end_latlng);
			// Under 1000 m the distance is shown in whole metres, and the int cast truncates, so
			// 356.8 becomes 356m.
			if(mdistance > 0 && mdistance < 1000){
				viewHolder.distance.setText("距离:"+(int)mdistance+"m");
			}else if(mdistance > 1000){
				viewHolder.distance.setText("距离:"+Math.round( mdistance / 1000 * 10 )/10f+"km");
			}
			// The final parkInfo captured here is this row's lot, so each rebind points the
			// listener at the current item. Apply type 1 is the one OrderDetailActivity labels as
			// an immediate appointment.
			viewHolder.immediately.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,ParkAppDetailActivity.class);
					i.putExtra("parkinfo", parkInfo);
					i.putExtra("applytype", 1);
					pushActivity(i);
				}
			});
			viewHolder.forward.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,ParkAppDetailActivity.class);
					i.putExtra("parkinfo", parkInfo);
					i.putExtra("applytype", 2);
					pushActivity(i);
				}
			});
			viewHolder.rent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,ParkAppDetailActivity.class);
					i.putExtra("parkinfo", parkInfo);
					i.putExtra("applytype", 3);
					pushActivity(i);
				}
			});
			// The coordinates are parsed again here and sent as doubles, with the lot name as the
			// destination label.
			viewHolder.nav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, RouteActivity.class);
					i.putExtra("endlatitude", Double.parseDouble(parkInfo.Latitude));
					i.putExtra("endlongitude", Double.parseDouble(parkInfo.Longitude));
					i.putExtra("endaddr", parkInfo.Prakingname);
					pushActivity(i);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Holds one row's views so recycled rows skip repeated findViewById lookups.
		 */
		public class ViewHolder{
			ImageView nav;
			TextView parkname;
			TextView distance;
			TextView remain;
			TextView price;
			TextView address;
			Button immediately;
			Button forward;
			Button rent;
		}
	}
}
