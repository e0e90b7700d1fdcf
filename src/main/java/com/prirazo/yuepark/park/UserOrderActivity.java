/*
 * Shows the signed-in user's orders under three tabs and lets the user pay for or cancel an
 * upcoming order. onCreate builds the views, then asks the server for page 1 of the order list.
 * The reply reaches the ResultHandler, which sorts the items by orderstatus into three lists. The
 * adapter reads only torderInfos, so each tab click points that field at one of the three lists
 * and refreshes the view. Cancelling sends a second request, and when it succeeds the whole list
 * is loaded again.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.OrderInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResCancelOrder;
import com.prirazo.yuepark.data.ResOrder;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserOrderActivity extends BaseActivity {

	private Context context;
	private View backview;
	private ImageView back;
	private TextView title;

	private TextView coming;
	private TextView finish;
	private TextView cancel;
	
	private PullToRefreshListView orderlist;
	private OrderListAdapter adapter;
	
	/**
	 * Raw items from the latest list reply, before they are sorted into the three tab lists.
	 */
	private List<OrderInfo> orderInfos;
	/**
	 * The three tab lists are created once and are only cleared and refilled in place. Because
	 * torderInfos may point at one of them, refilling in place lets the adapter see the new
	 * contents.
	 */
	private List<OrderInfo> forderInfos = new ArrayList<OrderInfo>();
	private List<OrderInfo> morderInfos = new ArrayList<OrderInfo>();
	private List<OrderInfo> corderInfos = new ArrayList<OrderInfo>();
	/**
	 * Starts as its own empty list so the adapter reports zero rows before the first reply
	 * arrives, instead of reading a null list.
	 */
	private List<OrderInfo> torderInfos = new ArrayList<OrderInfo>();
	
	/**
	 * Shown in place of the list whenever the selected tab has no orders.
	 */
	private View empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		context = this;
		setFinishStyle(FinishStyle.FINISH_POP);
		initViews();
		// Sent after initViews because the reply handler uses empty, orderlist and adapter.
		requestOrderlist();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		
		coming = (TextView) findViewById(R.id.order_coming);
		finish = (TextView) findViewById(R.id.order_finish);
		cancel = (TextView) findViewById(R.id.order_cancel);
		orderlist = (PullToRefreshListView) findViewById(R.id.order_list);
		
		empty = findViewById(R.id.order_empty);		
		
		orderlist.setShowIndicator(false);
		title.setText("约泊停车");		
		adapter = new OrderListAdapter();
		orderlist.setAdapter(adapter);
		
        backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Returns false so the touch is not consumed and the click listener above still runs. The
		// touch only changes the alpha of the back icon.
		backview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});
		
		// Highlights this tab, dims the other two, and shows corderInfos, the orders with status
		// 2.
		coming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coming.setBackgroundColor(getResources().getColor(R.color.main_text));
		    	coming.setTextColor(getResources().getColor(R.color.white));
		    	finish.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	finish.setTextColor(getResources().getColor(R.color.label_text));
		    	cancel.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	cancel.setTextColor(getResources().getColor(R.color.label_text));
		    	
		    	torderInfos = corderInfos;
		    	// notifyDataSetChanged is called only on the non-empty path, because the list is
		    	// hidden when the tab has no orders.
		    	if (torderInfos.size() == 0) {
		    		empty.setVisibility(View.VISIBLE);
					orderlist.setVisibility(View.GONE);
				}else {
					adapter.notifyDataSetChanged();
					orderlist.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
			}
		});
		
		// Shows forderInfos, the orders with status 4 or 6.
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coming.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	coming.setTextColor(getResources().getColor(R.color.label_text));
		    	finish.setBackgroundColor(getResources().getColor(R.color.main_text));
		    	finish.setTextColor(getResources().getColor(R.color.white));
		    	cancel.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	cancel.setTextColor(getResources().getColor(R.color.label_text));
		    	
		    	torderInfos = forderInfos;
		    	if (torderInfos.size() == 0) {
		    		empty.setVisibility(View.VISIBLE);
					orderlist.setVisibility(View.GONE);
				}else {
					adapter.notifyDataSetChanged();
					orderlist.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
			}
		});
		
		// Shows morderInfos, the orders with status 5.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coming.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	coming.setTextColor(getResources().getColor(R.color.label_text));
		    	finish.setBackgroundColor(getResources().getColor(R.color.transparent));
		    	finish.setTextColor(getResources().getColor(R.color.label_text));
		    	cancel.setBackgroundColor(getResources().getColor(R.color.main_text));
		    	cancel.setTextColor(getResources().getColor(R.color.white));
		    	
		    	torderInfos = morderInfos;
		    	if (torderInfos.size() == 0) {
		    		empty.setVisibility(View.VISIBLE);
					orderlist.setVisibility(View.GONE);
				}else {
					adapter.notifyDataSetChanged();
					orderlist.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
			}
		});
	}

	private void requestOrderlist() {
		// The mobile number comes from the shared user info. Only page 1 is requested, and nothing
		// here asks for later pages.
		String url = HttpUrl.GetOrderList_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&pageindex=1";
		// Tag 0 marks this as a list request, and the handler casts its reply to ResOrder.
		RequstClient.get(this, url, new HttpResponseHandler(this,handler,0,new ResOrder(),null));			
	}

	private void requestCancelOrder(String ordercode) {
		// ordercode is the bargainordercode of the row whose cancel button was pressed.
		String url = HttpUrl.CancelOrder_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&ordercode="+ordercode;
		// Tag 1 routes the reply to the cancel branch, which shows it and loads the list again.
		RequstClient.get(this, url, new HttpResponseHandler(this,handler,1,new ResCancelOrder(),null));
	}

	/**
	 * msg.arg1 is compared against the tag passed with each request: 1 means a cancel reply, and
	 * anything else is treated as a list reply.
	 */
	private ResultHandler handler = new ResultHandler(){
		 @Override
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 96 is a reply and 95 a refused cancel. Any other value gets nothing beyond the
			// superclass handling.
			case ResultHandler.RESPONSE_FAIL:
				// Only a failed cancel shows the server's message. A failed list request leaves
				// the current view as it is.
				if (msg.arg1 == 1) {
					toast(((ResBase) msg.obj).msg);
				}
				break;
			case ResultHandler.RESPONSE_SUCCESS:
				// A cancel reply breaks out before the list code below. The reload it starts sorts
				// every order again, so the cancelled order moves to its new tab.
				if (msg.arg1 == 1) {
					toast(((ResCancelOrder) msg.obj).msg);
					requestOrderlist();
					break;
				}
				ResOrder resOrder = (ResOrder) msg.obj;
				orderInfos = resOrder.data.items;
				// A reply with no items shows the empty view and leaves the tab lists as they
				// were.
				if(null != orderInfos){
					corderInfos.clear();
					forderInfos.clear();
					morderInfos.clear();
					// Sort orders into the tabs: 2 upcoming, 4 and 6 finished, 5 cancelled
					for (OrderInfo orderInfo : orderInfos) {
						if (orderInfo.orderstatus == 2) {
							corderInfos.add(orderInfo);
						}else if (orderInfo.orderstatus == 4 || orderInfo.orderstatus == 6) {
							forderInfos.add(orderInfo);
						}else if (orderInfo.orderstatus == 5) {
							morderInfos.add(orderInfo);
						}
					}
					// Each successful load shows the upcoming orders again, whichever tab was
					// selected before.
					torderInfos = corderInfos;
					if (torderInfos.size() == 0) {
						empty.setVisibility(View.VISIBLE);
						orderlist.setVisibility(View.GONE);
					}else {
						adapter.notifyDataSetChanged();
						orderlist.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
					}
				}else {
					empty.setVisibility(View.VISIBLE);
					orderlist.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	/**
	 * Builds one row per entry of torderInfos. The row layout changes with the order's status.
	 */
	protected class OrderListAdapter extends BaseAdapter {
		
		
		@Override
		public int getCount() {
			return torderInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return torderInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Declared final so the click listeners below can capture the order this row is bound
			// to.
			final OrderInfo orderInfo = torderInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_order_finish, null);
				viewHolder = new ViewHolder();
				viewHolder.parkname = (TextView) convertView.findViewById(R.id.item_order_finish_parkname);
				viewHolder.ordertype = (TextView) convertView.findViewById(R.id.item_order_finish_ordertype);
				viewHolder.carno = (TextView) convertView.findViewById(R.id.item_order_finish_carno);
				viewHolder.ordercode = (TextView) convertView.findViewById(R.id.item_order_finish_ordercode);
				viewHolder.ordertime = (TextView) convertView.findViewById(R.id.item_order_finish_ordertime);
				viewHolder.apptime = (TextView) convertView.findViewById(R.id.item_order_finish_apptime);
				viewHolder.entertime = (TextView) convertView.findViewById(R.id.item_order_finish_entertime);
				viewHolder.canceltime = (TextView) convertView.findViewById(R.id.item_order_finish_canceltime);
				viewHolder.location = (TextView) convertView.findViewById(R.id.item_order_finish_location);
				viewHolder.price = (TextView) convertView.findViewById(R.id.item_order_finish_price);
				viewHolder.pay = (Button) convertView.findViewById(R.id.item_order_finish_pay);
				viewHolder.cancel = (Button) convertView.findViewById(R.id.item_order_finish_cancel);
				viewHolder.bottomview = convertView.findViewById(R.id.item_order_finish_bottomview);
				viewHolder.line = convertView.findViewById(R.id.item_order_finish_line);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ButtonUtility.setButtonFocusChanged(viewHolder.pay);
			ButtonUtility.setButtonFocusChanged(viewHolder.cancel);
			// The listeners are set again on every bind. A recycled row would otherwise still pay
			// for or cancel the order it showed before.
			viewHolder.pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order code goes to the payment screen through the shared UserInfo,
					// because the Intent carries no extras.
					UserInfo.sharedUserInfo().ordercode = orderInfo.bargainordercode;
					startActivity(new Intent(context, PayModeActivity.class));
				}
			});
			viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCancelOrder(orderInfo.bargainordercode);
				}
			});

			viewHolder.parkname.setText(orderInfo.parkingname);
			// Maps applytype 1 to 4 to its label.
			if (orderInfo.applytype == 1) {
				viewHolder.ordertype.setText("立即预约");
			}else if (orderInfo.applytype == 2) {
				viewHolder.ordertype.setText("提前预约");
			}else if (orderInfo.applytype == 3) {
				viewHolder.ordertype.setText("租用车位");
			}else if (orderInfo.applytype == 4) {
				viewHolder.ordertype.setText("扫码停车");
			}
			viewHolder.carno.setText("车牌号码："+orderInfo.platenumber);
			viewHolder.ordercode.setText("订单编号："+orderInfo.bargainordercode);
			viewHolder.ordertime.setText("下单时间："+orderInfo.addtime);
			
			// Each status branch sets the visibility of the fields it uses, because convertView
			// may come from a row that showed another status.
			if (orderInfo.orderstatus == 2) {
				viewHolder.bottomview.setVisibility(View.VISIBLE);
				viewHolder.entertime.setVisibility(View.GONE);
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.canceltime.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.VISIBLE);
				// Book-now orders (type 1) hide the appointment time. Other types show applytime.
				if (orderInfo.applytype == 1) {
					viewHolder.apptime.setVisibility(View.GONE);
				}else {
					viewHolder.apptime.setVisibility(View.VISIBLE);
					viewHolder.apptime.setText("预约时间："+orderInfo.applytime);
				}
				viewHolder.cancel.setVisibility(View.VISIBLE);
			}else if (orderInfo.orderstatus == 4 || orderInfo.orderstatus == 6) {
				viewHolder.bottomview.setVisibility(View.VISIBLE);
				viewHolder.cancel.setVisibility(View.GONE);
				viewHolder.canceltime.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.VISIBLE);
				viewHolder.entertime.setVisibility(View.VISIBLE);
				viewHolder.price.setVisibility(View.VISIBLE);
				viewHolder.apptime.setVisibility(View.VISIBLE);
				viewHolder.price.setText("订单金额：￥"+orderInfo.actualprice+"元");
				viewHolder.apptime.setText("预约时间："+orderInfo.applytime);
				viewHolder.entertime.setText("到场时间："+orderInfo.startparkingtime);
			}else if (orderInfo.orderstatus == 5) {
				viewHolder.apptime.setVisibility(View.GONE);
				viewHolder.entertime.setVisibility(View.GONE);
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.bottomview.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.GONE);
				viewHolder.canceltime.setVisibility(View.VISIBLE);
				viewHolder.canceltime.setText("取消时间："+orderInfo.canceltime);
			}
			
			
			return convertView;
		}
		
		/**
		 * Holds the row's views, looked up once when the row is inflated and reused through the
		 * view's tag.
		 */
		public class ViewHolder {
			TextView parkname;
			TextView ordertype;
			TextView carno;
			TextView ordercode;
			TextView ordertime;
			TextView apptime;
			TextView entertime;
			TextView canceltime;
			TextView location;
			TextView price;
			Button pay;
			Button cancel;
			View bottomview;
			View line;
		}
		
	}

}
