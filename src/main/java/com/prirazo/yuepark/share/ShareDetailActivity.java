/*
 * Lists the user's income records from sharing one page at a time, with pull-up loading of later
 * pages. onCreate binds the views, sets up the adapter and listeners, then requests page 1; each
 * pull-up raises pageindex and requests that page. handler stops the refresh animation and clears
 * the list only for page 1. It appends records whose bargainordercode is not yet present and shows
 * the empty view when no record has been collected. The adapter reads shareDetailInfos directly,
 * so notifyDataSetChanged has to follow each change to that list.
 */
package com.prirazo.yuepark.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResShareDetail;
import com.prirazo.yuepark.data.ShareDetailInfo;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ImageUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShareDetailActivity extends  BaseActivity {
	@Bind(R.id.ic_common_back)
	ImageView back;
	@Bind(R.id.common_tiltle)
	TextView title;
	@Bind(R.id.common_backview)
	View backview;	
	@Bind(R.id.sharedetail_list)
	PullToRefreshListView sharelist;
	@Bind(R.id.sharedetail_empty)
	View empty;
		
	private Context context;
	private ShareListAdapter adapter;
	private List<ShareDetailInfo> shareDetailInfos = new ArrayList<>();
	/**
	 * 1-based page number sent with each request; changed only by the pull-up listener and by
	 * handler.
	 */
	private int pageindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharedetail);
		context = ShareDetailActivity.this;
		setFinishStyle(FinishStyle.FINISH_POP);
		ButterKnife.bind(this);
		initViews();
		requestSharelist(context);
	}
	
	private void initViews() {
		title.setText("收入明细");
		sharelist.setShowIndicator(false);
		adapter =  new ShareListAdapter();
		sharelist.setAdapter(adapter);
		
		sharelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// getLoadingLayoutProxy(false, true) targets only the end layout, so these labels
				// apply to the pull-up footer.
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
				refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新...");
				refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
				// Incremented before the request. The handler steps it back when the page brings
				// no items or on RESPONSE_FAIL.
				pageindex++;
				// Passes null as the context, whereas the first load from onCreate passes the
				// activity.
				requestSharelist(null);
			}						
		});
		
		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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

	
	protected class ShareListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return shareDetailInfos.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			final ShareDetailInfo shareDetailInfo = shareDetailInfos.get(position);

			// Only new rows inflate the layout and cache their four TextViews in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_sharedetail, null);
				viewHolder = new ViewHolder();

				viewHolder.berthno = (TextView) convertView.findViewById(R.id.item_sharedetail_berthno);
				viewHolder.price = (TextView) convertView.findViewById(R.id.item_sharedetail_price);
				viewHolder.user = (TextView) convertView.findViewById(R.id.item_sharedetail_user);
				viewHolder.duration = (TextView) convertView.findViewById(R.id.item_sharedetail_duration);
				
				convertView.setTag(viewHolder);
			
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Masks the berth code as five asterisks followed by the characters from index 9 on,
			// so a 12-character code shows its last 3.
			viewHolder.berthno.setText("*****" + shareDetailInfo.berthCode.substring(9,shareDetailInfo.berthCode.length()) + "号车位");
			viewHolder.price.setText("+" + shareDetailInfo.amount + "元");
			// Keeps only the first four characters of the mobile number, so an 11-digit number
			// hides its last seven behind six asterisks.
			viewHolder.user.setText("用户：" + shareDetailInfo.mobileno.substring(0, 4) + "******");
			viewHolder.duration.setText("时段：" + shareDetailInfo.startTime + "~" + shareDetailInfo.endTime);
					
			return convertView;
		}

		public class ViewHolder {
			TextView berthno;
			TextView price;
			TextView user;
			TextView duration;
		}
	}
	
	private void requestSharelist(Context context) {
		String url = HttpUrl.ShareDetailList_Url
				+ "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber + "&pageindex=" + pageindex;
		RequstClient.get(this, url, new HttpResponseHandler(context,
				handler, 1, new ResShareDetail(), null));
	}

	private ResultHandler handler = new ResultHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the pull-up indicator stops on success, on failure and on
			// any other message.
			sharelist.onRefreshComplete();
			switch (msg.what) {
			case ResultHandler.RESPONSE_SUCCESS:
				// Page 1 replaces the list; later pages append to it.
				if (pageindex == 1)
					shareDetailInfos.clear();
				ResShareDetail resShareDetail = (ResShareDetail) msg.obj;
				if (resShareDetail.data.items != null) {
					for (ShareDetailInfo info : resShareDetail.data.items) {
						// Records already listed, matched by bargainordercode, are skipped, so a
						// page fetched twice adds no duplicates.
						if (!contains(info))
							shareDetailInfos.add(info);
					}
				} else {
					pageindex--;
				}

				if (shareDetailInfos != null) {
					// When no record has been collected, the empty view takes the list's place.
					if (shareDetailInfos.size() == 0) {
						empty.setVisibility(View.VISIBLE);
						sharelist.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					empty.setVisibility(View.VISIBLE);
					sharelist.setVisibility(View.GONE);
				}
				break;
			case ResultHandler.RESPONSE_FAIL:
				// The guard keeps pageindex from dropping below 1.
				if(pageindex > 1)
					pageindex--;
				break;
			}
		}
	};
	/**
	 * Linear scan by bargainordercode, so adding a page of n items to m listed records takes about
	 * n×m comparisons.
	 */
	private Boolean contains(ShareDetailInfo shareDetailInfo) {
		for (ShareDetailInfo info : shareDetailInfos) {
			if (shareDetailInfo.bargainordercode.equals(info.bargainordercode))
				return true;
		}
		return false;
	}
	
}
