/*
 * Screen where the user keeps a list of friends and chooses which of their berths to share with
 * those friends for free. Friends and berths come from the static ShareActivity.resFriend
 * response, fetched by requestFriendList when it is null, and setview loads them into the list,
 * footer label and selection lists. Adding and deleting friends go through requestsetFriend with
 * the type field choosing the action; sharing and cancelling go through requestFriendshare with
 * sharetype. One handler receives every response and reads type and sharetype, so both must be set
 * before a request is sent. After BerthSelActivity returns, onActivityResult rebuilds the berth
 * selection from the issel flags on the cached berth list.
 */
package com.prirazo.yuepark.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.BerthInfo;
import com.prirazo.yuepark.data.FriendInfo;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResFriend;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.ProRemindDialog;
import com.prirazo.yuepark.widget.RemindDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 车位分享
 *
 */
public class FriendShareActivity extends BaseActivity {
	/**
	 * Filled by ButterKnife.bind in onCreate through the generated binder; these fields are null
	 * until then.
	 */
	@Bind(R.id.ic_common_back)
	ImageView back;
	@Bind(R.id.common_tiltle)
	TextView title;
	@Bind(R.id.common_backview)
	View backview;
	@Bind(R.id.common_text)
	TextView cancel;
	@Bind(R.id.friendshare_sure)
	Button sure;
	@Bind(R.id.friendshare_infoview)
	View infoview;
	@Bind(R.id.friendshare_friendlist)
	ListView friendlist;
	private Context context;
	private View header,footer,topline,berthsel;
	private EditText nickname, phonenum;
	private Button add,delall;
	private TextView selberth;
	/**
	 * str_nickname and str_phonenum keep the last validated input so the add-success branch of the
	 * handler can build the new FriendInfo; str_berth collects the footer label text.
	 */
	private String str_nickname, str_phonenum, str_berth = "";
	private List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
	private FriendListAdapter adapter;
	/**
	 * Row whose delete icon was last tapped; the handler removes this exact object when the delete
	 * succeeds.
	 */
	private FriendInfo delfriend;
	private List<BerthInfo> shareberths = new ArrayList<BerthInfo>();//当前车位分享列表
	private List<BerthInfo> selberths = new ArrayList<BerthInfo>();//选择的车位分享列表
	/**
	 * List whose berth codes setview writes into the footer label.
	 */
	private List<BerthInfo> tmpberths;
	/**
	 * Also sent to the server as the type parameter of requestsetFriend.
	 */
	private int type;//0添加，2删除，3删除全部
	/**
	 * Checked first on dialog confirm, so every friend action resets it to 0 to keep the confirm
	 * from taking the cancel-share path.
	 */
	private int sharetype = 0;//0分享，2取消分享
	private RemindDialog remindDialog = null;
	private ProRemindDialog proRemindDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendshare);
		this.context = this;
		// Must run after setContentView and before initViews, which uses the bound views.
		ButterKnife.bind(this);
		setFinishStyle(FinishStyle.FINISH_POP);
		initViews();
		infoview.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		title.setText("免费分享");
		cancel.setText("取消分享");
		header = LayoutInflater.from(context).inflate(
				R.layout.header_friendlist, null);
		nickname = (EditText) header.findViewById(R.id.friendshare_nickname);
		phonenum = (EditText) header.findViewById(R.id.friendshare_phonenum);
		add = (Button) header.findViewById(R.id.friendshare_add);
		delall = (Button) header.findViewById(R.id.friendshare_delall);
		topline = header.findViewById(R.id.friendshare_topline);
		footer = LayoutInflater.from(context).inflate(R.layout.bottom_friendlist, null);
		berthsel = footer.findViewById(R.id.friendshare_berthsel);
		selberth = (TextView) footer.findViewById(R.id.friendshare_selberth);
		// Header and footer are added before setAdapter, because on older Android versions
		// ListView rejects headers added after an adapter is set.
		friendlist.addHeaderView(header);
		friendlist.addFooterView(footer);
		ButtonUtility.setButtonFocusChanged(add);
		ButtonUtility.setButtonFocusChanged(delall);
		ButtonUtility.setButtonFocusChanged(sure);
		adapter = new FriendListAdapter();
		friendlist.setAdapter(adapter);

		// Reuses the cached response when ShareActivity already has one; otherwise the friend-list
		// branch of the handler stores the response and calls setview.
		if (ShareActivity.resFriend == null) {
			requestFriendList();
		} else {
			setview();
		}

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Kept in fields rather than locals so the handler can use them when the add
				// response arrives.
				str_nickname = nickname.getText().toString().trim();
				str_phonenum = phonenum.getText().toString().trim();
				if (TextUtils.isEmpty(str_nickname)) {
					toast("请输入朋友昵称");
				} else if (TextUtils.isEmpty(str_phonenum)) {
					toast("请输入朋友手机号");
				} else if (str_phonenum.length() != 11) {
					toast("请输入正确的手机号");
				} else {
					// Set before the request because the handler reads type when the response
					// comes back.
					type = 0;
					requestsetFriend(str_nickname, str_phonenum);
				}
			}
		});

		delall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 3;
				sharetype = 0;
				showRemindDialog("您确定要删除全部朋友吗？", null);
			}
		});

		berthsel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1; onActivityResult does not check the request code.
				Intent i = new Intent(context, BerthSelActivity.class);
				i.putExtra("type", "freesel");
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With sharetype 2, confirming the dialog sends an empty berth list to cancel all
				// sharing.
				sharetype = 2;
				showRemindDialog("是否确定取消分享？", null);
			}
		});
		cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the click listener still receive the touch.
				ImageUtility.setTextAlpha(cancel, event.getAction(), context);
				return false;
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (friendInfos.size() == 0) {
					toast("请先添加朋友");
				} else if (selberths.size() == 0) {
					toast("请选择车位");
				} else {
					// Builds a comma-separated id list, e.g. ids 5 and 8 give "5,8," and the
					// trailing comma is then cut to "5,8"; the size check above guarantees at
					// least one id.
					String ids = "";
					for (BerthInfo berthInfo : selberths) {
						ids = ids + berthInfo.berthid + ",";
					}
					sharetype = 0;
					ids = ids.substring(0, ids.length() - 1);
					requestFriendshare(ids, sharetype);
				}
			}
		});

		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports RESULT_OK to the caller, just as the back key does in onKeyDown.
				setResult(RESULT_OK);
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


	private void setview() {
		// Assigns the response's own item list to friendInfos, so later local adds and removes
		// change the cached list as well.
		if (ShareActivity.resFriend.data.FriendsList != null) {
			if (ShareActivity.resFriend.data.FriendsList.count > 0) {
				friendInfos = ShareActivity.resFriend.data.FriendsList.items;
				adapter.notifyDataSetChanged();
				if (ShareActivity.resFriend.data.FriendsList.count == 1) {
					topline.setVisibility(View.VISIBLE);
				} else {
					topline.setVisibility(View.VISIBLE);
				}
			} else {
				// With no friends there is nothing to delete, so the delete-all button is hidden.
				delall.setVisibility(View.GONE);
			}

		}
		if (ShareActivity.resFriend.data.BerthList != null) {
			if (ShareActivity.resFriend.data.BerthList.count > 0) {
				for (BerthInfo berthInfo : ShareActivity.resFriend.data.BerthList.items) {//当前分享的车位

					// A nonzero ischeck marks a berth as already shared; those berths start
					// selected and are collected in shareberths.
					if (berthInfo.ischeck == 0) {
						berthInfo.issel = false;
					} else {
						berthInfo.issel = true;
						shareberths.add(berthInfo);
					}
				}
				// When nothing is shared yet, every berth is preselected and the cancel-share
				// action is hidden, since there is nothing to cancel.
				if (shareberths.size() == 0) {//未分享过任何车位
					tmpberths = ShareActivity.resFriend.data.BerthList.items;
					for (BerthInfo berthInfo : ShareActivity.resFriend.data.BerthList.items) {
						berthInfo.issel = true;
						selberths.add(berthInfo);
						cancel.setVisibility(View.INVISIBLE);
					}

				} else {
					tmpberths = shareberths;
					// selberths becomes the same list object as shareberths, so clearing selberths
					// later also empties shareberths.
					selberths = shareberths;
					cancel.setVisibility(View.VISIBLE);
				}

				// Shows at most three codes plus a total. For codes A1 to A4 the loop gives
				// "A1号、A2号、A3号、", the substring drops the final "、", and the label reads
				// "A1号、A2号、A3号等4个车位".
				if (tmpberths.size() > 3) {
					for (int i = 0; i < 3; i++) {
						str_berth = str_berth + tmpberths.get(i).berthcode + "号、";
					}
					str_berth = str_berth.substring(0, str_berth.length() - 1);
					selberth.setText(str_berth + "等" + tmpberths.size() + "个车位");
				} else {
					for (int i = 0; i < tmpberths.size(); i++) {
						str_berth = str_berth + tmpberths.get(i).berthcode + "号、";
					}
					str_berth = str_berth.substring(0, str_berth.length() - 1);
					selberth.setText(str_berth + "车位");
				}
			} else {
				// An empty berth list shows "暂无" (none).
				selberth.setText("暂无");
			}

		}
	}

	/**
	 * 获取用户分享记录
	 */
	private void requestFriendList() {
		String url = HttpUrl.Getfriendslist_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber;
		// Tag 0 is the value the handler checks in msg.arg1 for the friend-list response.
		RequstClient.get(this, url, new HttpResponseHandler(context, handler, 0,new ResFriend(), null));
	}

	/**
	 * 设置朋友
	 */
	private void requestsetFriend(String str_nickname, String str_phonenum) {
		// Only the nickname is URL-encoded. For delete-all, both strings are empty and type 3
		// tells the server the action.
		String url = HttpUrl.SetFriends_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber + "&nickname=" + Uri.encode(str_nickname) + "&friendmobileno=" + str_phonenum + "&type=" + type;
		RequstClient.get(this, url, new HttpResponseHandler(context, handler, 1,new ResBase<>(), null));
	}

	/**
	 * 设置朋友分享车位
	 */
	private void requestFriendshare(String str_berthidlist, int type) {
		// For a cancel, the berth id list is empty and type is 2.
		String url = HttpUrl.FriendShare_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber + "&berthidlist=" + str_berthidlist + "&type=" + type;
		RequstClient.get(this,url, new HttpResponseHandler(context, handler, 2,new ResBase<>(), null));
	}

	private ResultHandler handler = new ResultHandler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every response, whether it succeeded or failed.
			infoview.setVisibility(View.VISIBLE);
			switch (msg.what) {
				case ResultHandler.RESPONSE_SUCCESS:
					if (msg.arg1 == 0) {
						ShareActivity.resFriend = (ResFriend) msg.obj;
						setview();
					} else if (msg.arg1 == 1) {
						// The type that was set when the request started tells which friend change
						// succeeded.
						if (type == 0) {
							toast("添加成功");
							// The new row is built locally from the stored input instead of
							// refetching the list.
							FriendInfo friendInfo = new FriendInfo();
							friendInfo.nickname = str_nickname;
							friendInfo.friendmobilenumber = str_phonenum;
							friendInfos.add(friendInfo);
							if (friendInfos.size() >= 1) {
								topline.setVisibility(View.VISIBLE);
								delall.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} else if (type == 2) {
							toast("删除成功");
							friendInfos.remove(delfriend);
							if (friendInfos.size() == 0) {
								topline.setVisibility(View.GONE);
								delall.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						} else if (type == 3) {
							// Delete-all empties the local list and hides the controls that need
							// at least one friend.
							topline.setVisibility(View.GONE);
							delall.setVisibility(View.GONE);
							friendInfos.clear();
							adapter.notifyDataSetChanged();
						}
					} else if (msg.arg1 == 2) {
						// Both share and cancel end in a result dialog whose button sends the user
						// to MainActivity.
						String str_msg = "";
						if (sharetype == 0) {
							str_msg = "分享成功！";
						} else if (sharetype == 2) {
							str_msg = "取消分享成功！";
						}
						showremindDialog(str_msg);
					}
					break;
				case ResultHandler.RESPONSE_FAIL:
					// On failure, msg.obj is read as a ResBase and its server message is shown.
					ResBase resBase = (ResBase) msg.obj;
					toast(resBase.msg);
					break;
			}
		}
	};

	/**
	 * 弹出框
	 */
	private void showRemindDialog(String content, final FriendInfo friendInfo) {
		// Only one dialog exists at a time: while it is showing, later calls do nothing. Any
		// dismissal path sets the field back to null, so the next call builds a new dialog with
		// fresh content and a fresh friendInfo capture.
		if (remindDialog == null) {
			remindDialog = new RemindDialog(context);
			remindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key dismisses and drops the dialog; returning false lets the key event
					// continue to be handled.
					remindDialog.dismiss();
					remindDialog = null;
					return false;
				}
			});
			remindDialog.setCanceledOnTouchOutside(false);
			Window window = remindDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Places the dialog a quarter of the screen height down from the top.
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			remindDialog.show();
			remindDialog.setButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.dialog_both_parkapp_return:
							if (remindDialog != null) {
								remindDialog.dismiss();
								remindDialog = null;
							}
							break;
						case R.id.dialog_both_parkapp_sure:
							if (remindDialog != null) {
								remindDialog.dismiss();
								remindDialog = null;
							}
							// The order matters: cancel-share is checked before friend actions.
							// friendInfo is null when the dialog is opened from delete-all or
							// cancel, and it is only read on the type 2 path, which is opened from
							// a row's delete icon.
							if (sharetype == 2) {
								requestFriendshare("", sharetype);
							} else if (type == 2){
								requestsetFriend(friendInfo.nickname, friendInfo.friendmobilenumber);
							} else if (type == 3){
								requestsetFriend("", "");
							}
							break;
					}
				}
			});
			// Content is set after show().
			remindDialog.setProgressMsg(content);
		}
	}

	/**
	 * 分享结果提示
	 * @param msg
	 */
	private void showremindDialog(String msg) {
		// Uses the same single-instance and key-dismiss pattern as showRemindDialog.
		if (proRemindDialog == null) {
			proRemindDialog = new ProRemindDialog(context);
			proRemindDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					proRemindDialog.dismiss();
					proRemindDialog = null;
					return false;
				}
			});
			proRemindDialog.setCanceledOnTouchOutside(false);
			Window window = proRemindDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			proRemindDialog.show();
			TextView content = (TextView) proRemindDialog.findViewById(R.id.dialog_remind_content);
			TextView sure = (TextView) proRemindDialog.findViewById(R.id.dialog_remind_sure);
			content.setText(msg);
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (proRemindDialog != null) {
						proRemindDialog.dismiss();
						proRemindDialog = null;
					}
					// Confirming the result leaves this screen through dismissToActivity with a
					// MainActivity intent.
					Intent i = new Intent(context, MainActivity.class);
					dismissToActivity(i);

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the selection from the issel flags on the cached berth list, resetting
		// str_berth first so the label does not build on the old text; zero selected berths show
		// "暂无".
		if (resultCode == RESULT_OK) {
			selberths.clear();
			str_berth = "";
			for (BerthInfo berthInfo : ShareActivity.resFriend.data.BerthList.items) {
				if (berthInfo.issel) {
					selberths.add(berthInfo);
				}
			}
			if (selberths.size() > 3) {
				for (int i = 0; i < 3; i++) {
					str_berth = str_berth + selberths.get(i).berthcode + "号、";
				}
				str_berth = str_berth.substring(0, str_berth.length() - 1);
				selberth.setText(str_berth + "等" + selberths.size() + "个车位");
			} else if (selberths.size() > 0 && selberths.size() <= 3) {
				for (int i = 0; i < selberths.size(); i++) {
					str_berth = str_berth + selberths.get(i).berthcode + "号、";
				}
				str_berth = str_berth.substring(0, str_berth.length() - 1);
				selberth.setText(str_berth + "车位");
			} else {
				selberth.setText("暂无");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reports RESULT_OK before the default back handling closes the activity.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Positions passed in cover only the friend rows, so getView indexes friendInfos directly;
	 * getItem returns the position, not the FriendInfo.
	 */
	protected class FriendListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friendInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			final FriendInfo friendInfo = friendInfos.get(position);
			ViewHolder viewHolder = null;
			// Reuses recycled rows through the ViewHolder stored as the view tag, so the child
			// views are looked up only once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_list, null);
				viewHolder = new ViewHolder();
				viewHolder.nickname = (TextView) convertView.findViewById(R.id.item_friend_nickname);
				viewHolder.phonenum = (TextView) convertView.findViewById(R.id.item_friend_phonenum);
				viewHolder.del = (ImageView) convertView.findViewById(R.id.item_friend_del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nickname.setText(friendInfo.nickname);
			viewHolder.phonenum.setText("（" + friendInfo.friendmobilenumber + "）");
			// The listener is replaced on every bind so a recycled row deletes the friend it
			// currently shows.
			viewHolder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sets the target row, type 2 and sharetype 0 before the dialog, so the
					// confirm sends a single delete and the handler removes this row.
					delfriend = friendInfo;
					type = 2;
					sharetype = 0;
					showRemindDialog("你确定要删除朋友" + friendInfo.nickname + "吗", friendInfo);
				}
			});
			// Final copy so the touch listener can reach the holder's delete icon.
			final ViewHolder holder = viewHolder;
			viewHolder.del.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageUtility.setImageAlpha(holder.del, event.getAction());
					return false;
				}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView nickname;
			TextView phonenum;
			ImageView del;
		}

	}
}
