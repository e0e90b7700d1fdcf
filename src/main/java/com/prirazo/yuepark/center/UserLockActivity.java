/*
 * Lists the user's parking berths page by page in a pull-to-refresh list and lets the user add,
 * open or delete one. List loads (tag 0) and deletions (tag 1) go through RequstClient to one
 * ResultHandler. On page 1 the handler replaces the list, on later pages it appends, skipping
 * berths whose deviceno is already listed, and it switches between the list and the empty view.
 * The shared pageindex field decides which page is requested. It is reset to 1 on pull-down, after
 * a deletion and after a successful add, raised on pull-up, and lowered again when a page load
 * fails or returns no items.
 */
package com.prirazo.yuepark.center;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.LockInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResUserLock;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.RemindDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserLockActivity extends BaseActivity{
	private Context context;
	private ImageView back;
	private TextView title,addlock;
	private View backview,empty;
	
	private PullToRefreshListView locklist;
    private ListView listView;
    private LockListAdapter adapter;
    private List<LockInfo> lockInfos = new ArrayList<LockInfo>();	
    private RemindDialog remindDialog = null;
    /**
     * One-based number of the page requested next; requestLocklist reads it when it builds the
     * URL.
     */
    private int pageindex = 1;
    
	//网络请求handle
			private ResultHandler handler = new ResultHandler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// Called for every result, successful or not, so the pull indicator always
					// stops.
					locklist.onRefreshComplete();
					switch (msg.what) {
					case ResultHandler.RESPONSE_TIME_OUT:
						// A failed pull-up is rolled back too, and the berths already shown stay.
						if(pageindex > 1){
							pageindex--;
						}
						if(lockInfos.size() == 0){
							empty.setVisibility(View.VISIBLE);
							locklist.setVisibility(View.GONE);
						}
						toast("您的网络好像不给力！");
						break;
		            case ResultHandler.RESPONSE_FAIL:
		            	// A failed list load (tag 0) only rolls the page back, while a failed
		            	// deletion (tag 1) shows the server's message.
		            	if (msg.arg1 == 0) {
		            		if(pageindex > 1){
			            		pageindex--;
			            	}
						}else if (msg.arg1 == 1) {
			            	ResBase res = (ResBase) msg.obj;
			            	toast(res.msg);
						}
		                break;
		            case ResultHandler.RESPONSE_SUCCESS:
		            	if (msg.arg1 == 0) {
		            		// Page 1 replaces the whole list, so a pull-down or a reload after a
		            		// change drops berths the server no longer returns.
		            		if(pageindex == 1){
				            	lockInfos.clear();
				            }
		            		
			            	ResUserLock reslocks = (ResUserLock) msg.obj;
				            	
			            	if(reslocks.data.items != null){
				            		for (LockInfo lockInfo : reslocks.data.items) {
				            		// Matching on deviceno stops a berth that appears on two pages
				            		// from being listed twice.
				            		if (!contains(lockInfo)) {
										lockInfos.add(lockInfo);
									}
								}
			            	}else {
			            		// A null item list means the page had nothing, so the counter
			            		// steps back. For example, pageindex 3 with no items becomes 2,
			            		// and the next pull-up asks for page 3 again.
			            		pageindex--;
			            	}
			            	if(lockInfos != null){
				            	if(lockInfos.size() == 0){
				        			empty.setVisibility(View.VISIBLE);
				        			locklist.setVisibility(View.GONE);
				        		}else{
				        			empty.setVisibility(View.GONE);
				        			locklist.setVisibility(View.VISIBLE);
				        			adapter.notifyDataSetChanged();
				        		}
			            	}else {
			        			empty.setVisibility(View.VISIBLE);
			        			locklist.setVisibility(View.GONE);
			        		}
						}else if(msg.arg1 == 1){
							// After a deletion the list is reloaded from page 1, so the removed
							// berth disappears.
							pageindex = 1;
							requestLocklist(context);
						}
		            	break;
					}
				};
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlock);
		context = this;
		setFinishStyle(FinishStyle.FINISH_POP);
		initViews();
		// The first load and the reloads after a change pass the activity context to
		// HttpResponseHandler, while the pull gestures pass null.
		requestLocklist(context);
	}
	
	private void initViews(){
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		addlock = (TextView) findViewById(R.id.common_text);
		empty = findViewById(R.id.userlock_empty);
		locklist = (PullToRefreshListView) findViewById(R.id.userlock_list);
		locklist.setShowIndicator(false);
		title.setText("我的车位");
		addlock.setVisibility(View.VISIBLE);
		addlock.setText("添加");
		
		adapter = new LockListAdapter();
		listView = locklist.getRefreshableView();
		listView.setAdapter(adapter);
		
		backview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		backview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});
		
		locklist.setOnRefreshListener(new OnRefreshListener2<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// 下拉刷新
	            String lable = DateUtils.formatDateTime(context, System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                            | DateUtils.FORMAT_ABBREV_ALL);

	        	// The pull-down header is labelled with the current date and time as the last
	        	// update.
	        	refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(lable);
            	pageindex = 1;
                requestLocklist(null);
	        }
	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	            // 上拉加载更多
	        	refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
	            refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以刷新...");
	            refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");       	
            	
            	// The page is raised before the request; the handler lowers it again if the load
            	// fails.
            	pageindex++;
            	requestLocklist(null);
	        }
	    });
		
		locklist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i = new Intent(context,LockControlActivity.class);
				// Click positions are offset by one, so position n maps to lockInfos entry n-1 and
				// position 0 is ignored.
				if ((position - 1) >= 0) {
					i.putExtra("lockinfo", lockInfos.get(position - 1));
					pushActivity(i);
				} 
				
			}
		});
		
		addlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,SeachLockActivity.class);
				// Only resultCode is checked in onActivityResult, so request code 1 is not used to
				// tell results apart.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result reloads the list from page 1.
		if(resultCode == Activity.RESULT_OK){
			pageindex = 1;
			requestLocklist(context);
		}
	}
	
	//获取车位列表
	private void requestLocklist(Context context) {
		// The current pageindex is sent as the pageindex query parameter.
		String url = HttpUrl.GetLockinfo_Url+"&mobileno=" + UserInfo.sharedUserInfo().mobilenumber+"&pageindex="+pageindex;
    	RequstClient.get(this,url,new HttpResponseHandler(context, handler, 0, new ResUserLock(), null));
	}
	
	//删除车位
	private void requestdellock(LockInfo lockInfo) {
		// The parking name and address are URI-encoded, while the phone number, deviceno and
		// berthcode are appended as they are.
		String url = HttpUrl.BerthManage_Url+"&mobileno="
				+ UserInfo.sharedUserInfo().mobilenumber+"&deviceno=" + lockInfo.deviceno
				+"&berthno="+lockInfo.berthcode+"&parkingname="+Uri.encode(lockInfo.parkingname)
				+"&address="+Uri.encode(lockInfo.address)+"&type=0";
    	RequstClient.get(this,url,
    			new HttpResponseHandler(context, handler, 1,
								new ResBase<ResUserLock>(),null));
	}
	
    /**
     * Does a linear scan by deviceno and calls equals on the incoming item's deviceno, so that
     * value must not be null.
     */
    private Boolean contains(LockInfo lockInfo){
    	for (LockInfo lock : lockInfos) {
			if (lockInfo.deviceno.equals(lock.deviceno)) {
				return true;
			}
		}
		return false;
    };

    private void showRemindDialog(String content, final LockInfo lockInfo) {
		// The dialog is built only when none is open, and every way of closing it sets the field
		// back to null so the next delete tap can build a new one.
		if (null == remindDialog) {
			remindDialog = new RemindDialog(context);
			remindDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Any key event, not only Back, closes the dialog; returning false leaves the
					// event unconsumed.
					remindDialog.dismiss();
					remindDialog = null;
					return false;
				}
			});
			remindDialog.setCanceledOnTouchOutside(false);
			remindDialog.show();
			remindDialog.setButtonOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_both_parkapp_sure:
						if (remindDialog != null) {
							remindDialog.dismiss();
							remindDialog = null;
						}
						// The berth captured when the dialog was opened is the one deleted.
						requestdellock(lockInfo);
						break;
					case R.id.dialog_both_parkapp_return:
						if (remindDialog != null) {
							remindDialog.dismiss();
							remindDialog = null;
						}
						break;
					}
				}
			});
			remindDialog.setProgressMsg(content);
		}
	}
	
    protected class LockListAdapter extends BaseAdapter {
        /**
         * A single holder field is reassigned on each getView call instead of being kept per row.
         */
        ViewHolder viewHolder;
        @Override
        public int getCount() {
            return lockInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return lockInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Made final so the delete listener below captures the berth for this row.
        	final LockInfo lockInfo = lockInfos.get(position);
        	if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_parklockview, null);
                viewHolder = new ViewHolder();
                viewHolder.lockname = (TextView) convertView.findViewById(R.id.item_parklockview_berthname);
                viewHolder.parkname = (TextView) convertView.findViewById(R.id.item_parklockview_parkname);
                viewHolder.address = (TextView) convertView.findViewById(R.id.item_parklockview_address);
                viewHolder.del = (ImageView) convertView.findViewById(R.id.item_parklockview_del);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        	viewHolder.lockname.setText(lockInfo.berthcode+"号车位");
        	viewHolder.parkname.setText("停车场名："+lockInfo.parkingname);
        	viewHolder.address.setText(lockInfo.address);
        	// The listener is set again on every bind because recycled row views move between
        	// positions.
        	viewHolder.del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemindDialog("你确定要删除"+lockInfo.berthcode+"的车位吗", lockInfo);
				}
			});

        	viewHolder.del.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageUtility.setImageAlpha((ImageView) v, event.getAction());
					return false;
				}
			});
            return convertView;
        }
        
        class ViewHolder{
            TextView lockname;
            TextView parkname;
            TextView address;
            TextView lockcode;
            ImageView del;
        }
    }
}
