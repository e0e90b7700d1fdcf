/*
 * Lets the user search parking lots by keyword and returns the chosen lot to the caller. While the
 * box is empty the list shows the saved search history, with a footer for clearing it. Otherwise
 * each text change sends a server request tagged with a new request id. The handler shows a reply
 * only if it carries the newest id and the box is still non-empty. Tapping a row adds the lot to
 * the history and finishes with it as the "parkinfo" extra. The history is loaded in onCreate and
 * saved in onDestroy.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.data.ResParking;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.ImageUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场搜索
 */
public class ParkSeachActivity extends BaseActivity implements TextWatcher{
	private View backview;
	private ImageView back;
	private EditText seach;
	private TextView clear;
	private ListView seach_list;
	private View bottom;
	private List<ParkInfo> parkInfos = new ArrayList<ParkInfo>();
	private SeachListAdapter adapter;
	private String keyword = "";
	/**
	 * Pre-incremented in requestParkInfo, so the first search gets 1. For example, typing "a" then
	 * "ab" sends requests 1 and 2, and a late reply to request 1 is then dropped by the handler.
	 */
	private int request = 0;//最近一次搜索的请求号
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkseach);
		context = ParkSeachActivity.this;
		setFinishStyle(FinishStyle.FINISH_DISMISS);
		// Only a non-null stored history replaces seach_history. That list is shared by the
		// adapter, the footer logic and the row clicks.
		if(get_seach_history() != null){
			seach_history = get_seach_history();
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Saving runs before super.onDestroy, so a lot picked in a row click is stored too; the
		// click adds it to seach_history just before finish.
		save_seach_history();
		super.onDestroy();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.parkseach_back);
		backview = findViewById(R.id.parkseach_backview);
		seach = (EditText) findViewById(R.id.parkseach_seachtext);
		seach_list = (ListView) findViewById(R.id.parkseach_list);
		seach.addTextChangedListener(this);
		bottom = LayoutInflater.from(context).inflate(
				R.layout.bottom_parkseach_list, null);
		clear = (TextView) bottom.findViewById(R.id.bottom_parkseach_clear);
		
		// The keyboard is requested 100 ms later rather than at once, so the EditText is attached
		// and focusable when showSoftInput runs. An immediate call inside onCreate can be ignored.
		seach.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(seach, 0);
            }
        }, 100);
		
		adapter = new SeachListAdapter(seach_history);
		// The footer is added before setAdapter, which older ListView versions require. After that
		// it stays in the list and is only hidden or shown.
		seach_list.addFooterView(bottom);
		seach_list.setAdapter(adapter);
		// INVISIBLE keeps the footer's space while there is no history. Typing a keyword later
		// sets it GONE.
		if(seach_history == null || seach_history.size() == 0){
			bottom.setVisibility(View.INVISIBLE);
		}

		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties the shared history list itself, so the next onDestroy saves an
				// empty history. A new adapter is then bound over the now-empty list.
				seach_history.clear();
				adapter = new SeachListAdapter(seach_history);
				seach_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				bottom.setVisibility(View.INVISIBLE);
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
				return false;
			}
		});

		// 设置键盘搜索事件监听
        seach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only checks for an empty keyword, since results already come from
                // onTextChanged. An empty box shows a toast and returns false; every other case
                // returns true and consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	keyword = CommonUtility.checkEditText(seach);
            		if("".equals(keyword)){
            			toast(getResources().getString(R.string.input_keyword));
            			return false;
            		}
            		
                }
                return true;
            }
        });
	}
	
	
	protected class SeachListAdapter extends BaseAdapter {

		private List<ParkInfo> mseachlist;
		ViewHolder viewHolder;

		public SeachListAdapter(List<ParkInfo> seachlist) {
			mseachlist = seachlist;
		}

		@Override
		public int getCount() {
			return mseachlist == null ? 0 : mseachlist.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, so each bind sets both texts again and
			// replaces the click listener with one for the current position.
			final ParkInfo parkInfo = mseachlist.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_parkseach_list, null);
				viewHolder = new ViewHolder();
				viewHolder.parkname = (TextView) convertView
						.findViewById(R.id.item_parkseach_parkname);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.item_parkseach_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.parkname.setText(parkInfo.Prakingname);
			viewHolder.address.setText(parkInfo.addr);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ParkInfo parkInfo = mseachlist.get(position);
					// contains depends on ParkInfo.equals, so choosing a lot already in the
					// history does not add it twice.
					if(!seach_history.contains(parkInfo)){
						seach_history.add(parkInfo);
					}
					Intent i = new Intent();
					// ParkInfo travels as an intent extra, so it has to stay Serializable or
					// Parcelable for this call to compile.
					i.putExtra("parkinfo", parkInfo);
					setResult(RESULT_OK, i);
					finish();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView parkname;
			TextView address;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming makes a box of only spaces count as empty, so it shows the history instead of
		// sending a search.
		keyword = s.toString().trim();
		if(keyword.isEmpty()){
			if((seach_history != null && seach_history.size() != 0)){
				bottom.setVisibility(View.VISIBLE);
				adapter = new SeachListAdapter(seach_history);
		    }else{
		    	// With no history the adapter wraps null. getCount then reports 0, leaving the
		    	// list empty and the footer as it was.
		    	adapter = new SeachListAdapter(null);
		    }
			seach_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			bottom.setVisibility(View.GONE);
			// Sends one request per text change, and the latest one's response replaces the list
			// when it arrives.
			requestParkInfo(keyword);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * 根据输入的关键词搜索停车场
	 */
	private void requestParkInfo(String parkingname){
		// Uri.encode percent-encodes the keyword, so spaces and Chinese characters reach the
		// server intact; for example, a space becomes %20.
		String url = HttpUrl.GetParkInfo_Url + "&parkingname=" + Uri.encode(parkingname);
		// ++request gives each search a new id. The handler compares msg.arg1 with this counter to
		// keep only the newest reply.
		RequstClient.get(this, url, new HttpResponseHandler(null, handler, ++request,
				new ResParking(), null));
	}
	
	/**
	 * 接口请求返回的数据处理
	 */
	private ResultHandler handler = new ResultHandler(null) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ResultHandler.RESPONSE_SUCCESS:
				// Only the latest request's reply is shown, and none over the history of an empty box.
				if(msg.arg1 != request || keyword.isEmpty()){
					break;
				}
				ResParking res = (ResParking) msg.obj;
				// A zero count clears parkInfos and binds an empty adapter without reading items.
				// Otherwise the server's item list replaces parkInfos as the adapter's data.
				if(res.data.count == 0){
					parkInfos.clear();
					adapter = new SeachListAdapter(parkInfos);
					seach_list.setAdapter(adapter);
				}else{
					parkInfos = res.data.items;
					adapter = new SeachListAdapter(parkInfos);
					seach_list.setAdapter(adapter);
				}
				break;
			
			case ResultHandler.RESPONSE_TIME_OUT:
			    // A timeout only shows a toast, so the list keeps whatever it showed before.
			    toast("您的网络好像不给力！");
				break;
			default:
				break;
			}
		}
	};

}
