/*
 * Shows the signed-in user's push messages as a paged list, loading more only when the user pulls
 * up. onCreate builds the views and requests the first page. Each pull-up raises pageindex before
 * requesting the next page. The handler merges each response into msgInfos, skipping messages
 * whose messageid is already held, and lowers pageindex again when a page brings nothing or a
 * later request fails. The adapter reads msgInfos directly, so every change shows after
 * notifyDataSetChanged.
 */
package com.prirazo.yuepark.center;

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

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.MsgInfo;
import com.prirazo.yuepark.data.ResPushMsg;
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

public class MessageActivity extends BaseActivity {
	private Context context;
	private List<MsgInfo> msgInfos = new ArrayList<MsgInfo>();
	
	private ImageView back;
	private View backview;
	private TextView title;
	private View empty;
	private PullToRefreshListView msglist;
	private MsgListAdapter adapter;
	
	/**
	 * One-based page requested next; requestMsglist reads it into the URL, and the handler lowers
	 * it after a failed or empty page.
	 */
	private int pageindex = 1;

	private ResultHandler handler = new ResultHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch so the pull-up loading footer stops for every outcome.
			msglist.onRefreshComplete();
			switch (msg.what) {
			case ResultHandler.RESPONSE_SUCCESS:
				// Page 1 replaces the list; later pages add to it.
				if (pageindex == 1) {
					msgInfos.clear();
				}

				ResPushMsg resPushMsg = (ResPushMsg)msg.obj;
				if (resPushMsg.data.items != null) {
					for (MsgInfo msgInfo : resPushMsg.data.items) {
						if (!contains(msgInfo)) {
							msgInfos.add(msgInfo);
						}
					}
				}else{
					// A page with no items lowers the index, so the next pull-up asks for the same
					// page again; for example, an empty page 3 sets it back to 2, and the next
					// pull-up raises it to 3.
					pageindex--;
				}
				if (msgInfos != null) {
					if(msgInfos.size() == 0){
						empty.setVisibility(View.VISIBLE);
						msglist.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}else{
					empty.setVisibility(View.VISIBLE);
					msglist.setVisibility(View.GONE);
				}
				break;
			case ResultHandler.RESPONSE_FAIL:
				// Only pull-ups are rolled back; a failed first page keeps index 1.
				if (pageindex > 1) {
					pageindex--;
				}
				break;
			case ResultHandler.RESPONSE_TIME_OUT:
				toast("您的网络好像不给力！");
				// A failed pull-up is rolled back too, and the messages already shown stay.
				if (pageindex > 1) {
					pageindex--;
				}
				if (msgInfos.size() == 0) {
					empty.setVisibility(View.VISIBLE);
					msglist.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		context = this;
		setFinishStyle(FinishStyle.FINISH_POP);

		initViews();

		requestMsglist(context);
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		empty = findViewById(R.id.message_empty);
		msglist = (PullToRefreshListView) findViewById(R.id.message_list);

		msglist.setShowIndicator(false);

		title.setText("我的消息");
		adapter = new MsgListAdapter();
		msglist.setAdapter(adapter);
		msglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
				refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新...");
				refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
				
				// Raised before the call because requestMsglist builds the URL from this field.
				MessageActivity.this.pageindex++;
				requestMsglist(null);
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
				ImageUtility.setImageAlpha(back, event.getAction());
				// Returning false leaves the event unconsumed, so the click listener still gets
				// it.
				return false;
			}
		});
	}

	private void requestMsglist(Context context) {
		// For example, with pageindex 2 the URL ends in "&mobileno=" plus the user's number, then
		// "&pageindex=2".
		String url = HttpUrl.GetPushList_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber + "&pageindex=" + pageindex;
		// The response is parsed into a new ResPushMsg and reaches the handler above as a Message.
		RequstClient.get(this, url, new HttpResponseHandler(context, handler, 0, new ResPushMsg(), null));
	}
	
	/**
	 * Scans the whole list and matches only on messageid, so each received item costs one pass
	 * over msgInfos.
	 */
	private Boolean contains(MsgInfo msgInfo){
		for (MsgInfo held : msgInfos) {
			if (msgInfo.messageid == held.messageid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has no list of its own; count, items and rows all come from msgInfos, and item ids are just
	 * positions.
	 */
	protected class MsgListAdapter extends BaseAdapter {
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			return msgInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return msgInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MsgInfo msgInfo = msgInfos.get(position);

			// A new row is inflated only when there is no recycled view; a recycled row reuses its
			// ViewHolder from the tag and gets its text overwritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_message_list, null);
				viewHolder = new ViewHolder();

				viewHolder.content = (TextView) convertView.findViewById(R.id.item_message_content);
				viewHolder.time = (TextView) convertView.findViewById(R.id.item_message_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.content.setText(msgInfo.text);
			viewHolder.time.setText(msgInfo.inserttime);
			return convertView;
		}

		class ViewHolder {
			TextView content;
			TextView time;
		}
	}
}
