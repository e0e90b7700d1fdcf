/*
 * Shows the user's parking-space sharing summary and opens the paid sharing, free sharing and
 * income detail screens. onCreate binds the views, wires the click handlers, clears the static
 * payshareberths list and sends one GET request keyed by the user's mobile number. The reply comes
 * back through handler. handler stores it in the static resFriend and writes income, friend names,
 * shared berth codes, the paid time window and the repeat days into the text views. It also builds
 * str_shareberth and str_seldate, the two strings the paid-share click passes on, so tapping it
 * before the reply arrives sends empty strings.
 */
package com.prirazo.yuepark.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.BerthInfo;
import com.prirazo.yuepark.data.Constants;
import com.prirazo.yuepark.data.FriendInfo;
import com.prirazo.yuepark.data.ResFriend;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ImageUtility;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {

	@Bind(R.id.ic_common_back)
	ImageView back;
	@Bind(R.id.common_tiltle)
	TextView title;

	@Bind(R.id.common_backview)
	View backview;
	@Bind(R.id.share_payshare)
	View payshare;
	@Bind(R.id.share_incomedetail)
	View incomedetail;
	@Bind(R.id.share_freeshare)
	View freeshare;
	@Bind(R.id.share_sharefriend)
	TextView sharefriend;
	@Bind(R.id.share_shareberth)
	TextView shareberth;
	@Bind(R.id.share_sharetime)
	TextView sharetime;
	@Bind(R.id.share_repeat)
	TextView repeat;
	@Bind(R.id.share_income)
	TextView income;

	@Bind(R.id.share_payshare_berth)
	TextView payshareberth;

	private Context context;

	/**
	 * Built by setfriendview from up to three friend nicknames joined with 、.
	 */
	private String str_friend = "";
	private String str_berth = "";
	/**
	 * Berth-code summary for paid sharing; the payshare click passes it as the "selberth" extra.
	 */
	private String str_shareberth = "";
	private String[] date;
	/**
	 * Berths whose ischeck is nonzero, collected by handler.
	 */
	private List<BerthInfo> shareberths = new ArrayList<>();
	public static ResFriend resFriend;
	/**
	 * Static, so its contents outlive this activity instance; onCreate clears it before
	 * requesting, otherwise a second launch would add berths onto the first launch's list.
	 */
	public static List<BerthInfo> payshareberths = new ArrayList<>();
	/**
	 * Repeat-day label for the first paid berth, passed to BerthShareActivity as the "seldate"
	 * extra.
	 */
	String str_seldate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		context = ShareActivity.this;
		ButterKnife.bind(this);
		setFinishStyle(FinishStyle.FINISH_POP);
		initViews();
		payshareberths.clear();
		requestFriendList();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initViews() {
		title.setText("分享我的车位");

		payshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, BerthShareActivity.class);
				i.putExtra("selberth", str_shareberth);
				i.putExtra("seldate", str_seldate);
				pushActivity(i);
			}
		});

		freeshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FriendShareActivity.class);
				// Started with request code 1, but onActivityResult below only forwards to super,
				// so no result is read in this class.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		incomedetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShareDetailActivity.class);
				pushActivity(i);
			}
		});

		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Returning false leaves the touch unconsumed, so the click listener above still calls
		// finish(); the touch only drives the back icon's alpha.
		backview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageUtility.setImageAlpha(back, event.getAction());
				return false;
			}
		});
	}

	/**
	 * Requires resFriend.data.FriendsList to be non-null, which handler checks before calling.
	 * With more than three items, the first three names are joined and the server's count is
	 * appended: five friends A to E with count 5 give "A、B、C等5位朋友". Otherwise all names are
	 * joined. The substring drops the trailing 、.
	 */
	private void setfriendview() {
		str_friend = "";
		if (resFriend.data.FriendsList.count > 0) {
			if (resFriend.data.FriendsList.items.size() > 3) {
				for (int i = 0; i < 3; i++) {
					str_friend += resFriend.data.FriendsList.items.get(i).nickname
							+ "、";
				}
				str_friend = str_friend.substring(0, str_friend.length() - 1);
				sharefriend.setText(str_friend + "等"
						+ resFriend.data.FriendsList.count + "位朋友");
			} else {
				for (FriendInfo f : resFriend.data.FriendsList.items) {
					str_friend += f.nickname + "、";
				}
				str_friend = str_friend.substring(0, str_friend.length() - 1);
				sharefriend.setText(str_friend);
			}
		} else {
			sharefriend.setText("暂无");
		}
	}

	// 请求分享信息
	private void requestFriendList() {
		// The reply is delivered to handler as a message, and handler casts its obj to ResFriend.
		String url = HttpUrl.Getshareinfo_Url + "&mobileno="
				+ UserInfo.sharedUserInfo().mobilenumber;
		RequstClient.get(this, url, new HttpResponseHandler(context, handler,
				0, new ResFriend(), null));
	}

	ResultHandler handler = new ResultHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only msg.what RESPONSE_SUCCESS with arg1 0 updates the views. Every other message is ignored.
			case ResultHandler.RESPONSE_SUCCESS:
				if (msg.arg1 == 0) {
					// Kept in the static field so that setfriendview can read it.
					resFriend = (ResFriend) msg.obj;
					ResFriend data = resFriend.data;
					income.setText("我的收入："
							+ data.income + "元");
					if (data.FriendsList != null) {
						setfriendview();
					}

					if (data.BerthList != null
							&& data.BerthList.count > 0) {
						// issel follows ischeck; a nonzero value marks the berth selected and adds
						// it to shareberths.
						for (BerthInfo b : data.BerthList.items) {
							if (b.ischeck == 0) {
								b.issel = false;
							} else {
								b.issel = true;
								shareberths.add(b);
							}
						}
						// A berth counts as paid-shared when its startTime is non-empty; these go
						// into payshareberths in server order.
						for (BerthInfo b : data.BerthList.items) {
							if (!b.startTime.equals("")) {
								b.ispaysel = true;
								payshareberths.add(b);
							} else {
								b.ispaysel = false;
							}
						}

						if (payshareberths.size() > 0) {
							// Only the first paid berth's time window and repeat days are shown.
							BerthInfo b = payshareberths.get(0);
							sharetime.setText(b.startTime + "-" + b.endTime);
							if (!b.repeat.equals("")) {
								// repeat is a comma list of indexes into Constants.Date. Seven
								// entries show 每天; otherwise each index is looked up and joined
								// with 、, so "1,3" yields Constants.Date[1]、Constants.Date[3].
								date = b.repeat.split(",");
								if (date.length == 7) {
									str_seldate = "每天";
								} else {
									for (int i = 0; i < date.length; i++) {
										str_seldate += Constants.Date[Integer
												.parseInt(date[i])]
												+ "、";
									}
									str_seldate = str_seldate.substring(0,
											str_seldate.length() - 1);
								}
								repeat.setText(str_seldate);
							}
							
							// Same three-item cap as the friend list: five paid berths A1 to A5
							// give "A1号、A2号、A3号等5个车位".
							if (payshareberths.size() > 3) {
								for (int i = 0; i < 3; i++) {
									str_shareberth += payshareberths.get(i).berthcode
											+ "号、";
								}
								str_shareberth = str_shareberth.substring(0,
										str_shareberth.length() - 1);
								payshareberth.setText(str_shareberth + "等"
										+ payshareberths.size() + "个车位");

							} else {
								for (int i = 0; i < payshareberths.size(); i++) {
									str_shareberth += payshareberths.get(i).berthcode
											+ "号、";
								}
								str_shareberth = str_shareberth.substring(0,
										str_shareberth.length() - 1);
								payshareberth.setText(str_shareberth + "车位");
							}
						} else {
							for (BerthInfo b : data.BerthList.items) {
								b.ispaysel = false;
							}
						}

						// With no checked berth, both labels read 暂无, replacing any friend names
						// setfriendview wrote, and every berth is then marked issel.
						if (shareberths.size() == 0) {
							shareberth.setText("暂无");
							sharefriend.setText("暂无");
							for (BerthInfo b : data.BerthList.items) {
								b.issel = true;
							}
						} else {
							// Same cap again: two checked berths A1 and A2 give "A1号、A2号车位".
							if (shareberths.size() > 3) {
								for (int i = 0; i < 3; i++) {
									str_berth += shareberths.get(i).berthcode
											+ "号、";
								}
								str_berth = str_berth.substring(0,
										str_berth.length() - 1);
								shareberth.setText(str_berth + "等"
										+ shareberths.size() + "个车位");
							} else {
								for (int i = 0; i < shareberths.size(); i++) {
									str_berth += shareberths.get(i).berthcode
											+ "号、";
								}
								str_berth = str_berth.substring(0,
										str_berth.length() - 1);
								shareberth.setText(str_berth + "车位");
							}
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
