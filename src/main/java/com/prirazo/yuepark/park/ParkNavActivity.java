/*
 * Shows an indoor parking map and moves a car icon along numbered beacon points as Bluetooth
 * beacon signals change, ending with an arrival prompt. onCreate reads the destination extras and
 * requests the map data. The success branch of handler loads the map picture and measures its
 * bitmap on a worker thread to derive scale and navwidth, then posts INIT_BEACONS, which places
 * the point markers and creates the car. Beacon readings arrive through lis. A strong first
 * reading places the car directly; later readings are stored in beaconManager and handled once a
 * second by a Timer calling onUpdataBeacons. That method either jumps the car to a point, slides
 * it toward the next point, or shows the arrival dialog, posting view changes through
 * runOnUiThread.
 */
package com.prirazo.yuepark.park;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ParkMapInfo;
import com.prirazo.yuepark.data.PointInfo;
import com.prirazo.yuepark.data.ResMapInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.BeaconManager;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.PayDialog;
import com.prirazo.yuepark.widget.PromatDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yunliwuli.beacon.kit.data.BluetoothDeviceAndRssi;
import com.yunliwuli.beacon.kit.manager.YlwlManager;
import com.yunliwuli.beacon.kit.manager.YlwlManagerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ParkNavActivity extends BaseActivity {
	private Context context;
	private ImageView mapview, car, location;
	private ImageView back;
	private View backview, empty;
	private TextView title;
	private RelativeLayout navview;
	/**
	 * Sent as the parkcode query parameter of the map request and as the endaddr extra of the
	 * outdoor route.
	 */
	private String parkcode = "";
	private String parkPwd, berthcode, berthno;
	/**
	 * Set in onCreate to 120 and 90 divided by the screen density; with density 2 they are 60 and
	 * 45.
	 */
	private int m_width, m_height;
	/**
	 * Pixel extent that point fractions are multiplied by; navwidth is replaced once the map
	 * bitmap size is known.
	 */
	private int navheight, navwidth;
	private double latitude, longitude;
	private int bitmapwidth, bitmapheight;
	/**
	 * Map pixels per unit of real distance, set on the worker thread after the bitmap is measured;
	 * moveByDistance multiplies distances by it.
	 */
	private double scale;

	private PromatDialog promatDialog = null;
	private PayDialog payDialog = null;

	/**
	 * Message code posted to handler once scale and navwidth are ready, so markers and the car are
	 * built on the UI thread.
	 */
	private static final int INIT_BEACONS = 0x01;
	private static final int REQUEST_ENABLE_BT = 2;
	private YlwlManager ylwlmanager;
	/**
	 * Created on the first stored reading and then reused; it ticks every second until onDestroy
	 * cancels it.
	 */
	private Timer timer;
	private BeaconManager beaconManager;

	private List<ParkMapInfo> parkMapInfos;
	/**
	 * Beacon the car was last jumped to; moveByDistance and the slide step in onUpdataBeacons
	 * measure from it.
	 */
	private BluetoothDeviceAndRssi Curbeacon;

	private List<PointInfo> points;
	/**
	 * The point whose name is this beacon's number, and the point numbered one higher, which sets
	 * the direction of travel.
	 */
	private PointInfo curpointinfo, nextpointinfo;
	private Boolean firstPoint = false;//是否已移动到一号点
	private double distanceParam;//信号强度距离转换参数（一米实际距离）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parknav);
		context = this;
		ylwlmanager = YlwlManager.getInstance(context);
		beaconManager = new BeaconManager();
		System.gc();
		parkcode = getIntent().getStringExtra("parkcode");
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		parkPwd = getIntent().getStringExtra("parkPwd");
		berthcode = getIntent().getStringExtra("berthcode");
		berthno = getIntent().getStringExtra("berthno");
		initViews();
		// Computed after initViews; both sizes feed navheight and the later navwidth.
		m_width = (int) (120 / YueparkApplication.getDENSITY());
		m_height = (int) (90 / YueparkApplication.getDENSITY());

		// Screen height less the status bar, a 44dp title bar and m_height. For example 1920 − 60
		// − 88 − 45 leaves 1727 pixels for the map.
		navheight = YueparkApplication.getHEIGHT() - YueparkApplication.StatusHeight - CommonUtility.dip2px(44) - m_height;
		navwidth = YueparkApplication.getWIDTH();
		ylwlmanager.setYlwlManagerListener(lis);//添加监听器
		requestParkMapInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scan is stopped, the listener released and the timer cancelled so none keeps
		// reporting beacons to this activity after it is destroyed.
		ylwlmanager.scanLeDevice(false);
		ylwlmanager.setYlwlManagerListener(null);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);

		empty = findViewById(R.id.parknav_empty);
		navview = (RelativeLayout) findViewById(R.id.parknav_navview);
		mapview = (ImageView) findViewById(R.id.parknav_mapview);
		location = (ImageView) findViewById(R.id.parknav_location);

		title.setText("约泊停车");
		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageUtility.setImageAlpha(back, motionEvent.getAction());
				return false;
			}
		});

		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showpayDialog("是否切换到室外导航？");
			}
		});
		location.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageUtility.setImageAlpha(location, motionEvent.getAction());
				return false;
			}
		});
	}

	/**
	 * 初始化信标点
	 */
	private void initBeaconpoint() {
		// Point coordinates are fractions of the nav view; pointX "0.25" with navwidth 1000 gives
		// a left margin of 250.
		for (PointInfo pointInfo : points) {
			ImageView point = new ImageView(this);
			point.setImageResource(R.drawable.icon_beacon);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) (navwidth * Double.parseDouble(pointInfo.pointX)),
					(int) (navheight * Double.parseDouble(pointInfo.pointY)), 0, 0);
			navview.addView(point, lp);
			point.bringToFront();
			// Markers are added hidden; only the car is shown moving over the map.
			point.setVisibility(View.INVISIBLE);
		}

		//导航图标
		car = new ImageView(this);
		car.setImageResource(R.drawable.icon_navcar);
	}

	/**
	 * 到达提示框，确认或关闭后跳转到扫码停车页面
	 */
	private void showpromatDialog(String msg) {
		// The null check keeps a single prompt open at a time, since both the timer path and
		// repeated ticks can call this.
		if (!isFinishing() && promatDialog == null) {
			promatDialog = new PromatDialog(context);
			promatDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Any key event closes the dialog and clears the field so a later arrival can
					// show it again.
					promatDialog.dismiss();
					promatDialog = null;
					return false;
				}
			});
			promatDialog.setCanceledOnTouchOutside(false);
			Window window = promatDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog sits centred horizontally, a quarter of the screen height below the top.
			window.setGravity(Gravity.CENTER | Gravity.TOP);
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			promatDialog.show();
			TextView content = (TextView) promatDialog.findViewById(R.id.dialog_promat_content);
			View sure = promatDialog.findViewById(R.id.dialog_promat_sure);
			View del = promatDialog.findViewById(R.id.dialog_promat_del);
			content.setText(msg);
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promatDialog != null) {
						promatDialog.dismiss();
						promatDialog = null;
					}
					// Both buttons hand the berth details to the scan-to-park page and close
					// navigation, so closing the prompt cannot leave the user here.
					Intent i = new Intent(context, SweepParkActivity.class);
					i.putExtra("apppark", true);
					i.putExtra("parkPwd", parkPwd);
					i.putExtra("berthcode", berthcode);
					i.putExtra("berthno", berthno);
					pushActivity(i);
					finish();
				}
			});
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promatDialog != null) {
						promatDialog.dismiss();
						promatDialog = null;
					}
					Intent i = new Intent(context, SweepParkActivity.class);
					i.putExtra("apppark", true);
					i.putExtra("parkPwd", parkPwd);
					i.putExtra("berthcode", berthcode);
					i.putExtra("berthno", berthno);
					pushActivity(i);
					finish();
				}
			});
		}
	}

	private void showpayDialog(String msg) {
		// As with the arrival prompt, a second tap while the dialog is open does nothing.
		if (!isFinishing() && payDialog == null) {
			payDialog = new PayDialog(context);
			payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					payDialog.dismiss();
					payDialog = null;
					return false;
				}
			});
			payDialog.setCanceledOnTouchOutside(false);
			Window window = payDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER | Gravity.TOP);
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			payDialog.show();
			TextView content = (TextView) payDialog.findViewById(R.id.dialog_pay_content);
			TextView sure_txt = (TextView) payDialog.findViewById(R.id.dialog_pay_sure_txt);
			TextView cancel = (TextView) payDialog.findViewById(R.id.dialog_pay_cancel_txt);
			View sure = payDialog.findViewById(R.id.dialog_pay_sure);
			View order = payDialog.findViewById(R.id.dialog_pay_order);
			View del = payDialog.findViewById(R.id.dialog_pay_del);
			content.setText(msg);
			sure_txt.setText("确   认");
			cancel.setText("取   消");
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (payDialog != null) {
						payDialog.dismiss();
						payDialog = null;
					}
					// Switches to outdoor routing toward the car park's coordinates and closes
					// this page.
					Intent i = new Intent(context, RouteActivity.class);
					i.putExtra("endlatitude", latitude);
					i.putExtra("endlongitude", longitude);
					i.putExtra("endaddr", parkcode);
					pushActivity(i);
					finish();
				}
			});
			// The order and close buttons only dismiss, leaving indoor navigation running.
			order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (payDialog != null) {
						payDialog.dismiss();
						payDialog = null;
					}
				}
			});
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (payDialog != null) {
						payDialog.dismiss();
						payDialog = null;
					}
				}
			});
		}
	}

	private void movetoPoint(BluetoothDeviceAndRssi beacon) {
		// Both are cleared first, so a beacon with no matching point leaves them null and the car
		// is removed without being re-added.
		curpointinfo = null;
		nextpointinfo = null;
		for (PointInfo pointInfo : points) {
			// The minor is read as hexadecimal and compared in decimal; minor "000A" matches point
			// "10", and point "11" becomes the next point.
			if (pointInfo.pointName.equals("" + Integer.parseInt(beacon.getMinor(), 16))) {
				curpointinfo = pointInfo;
			}
			if (pointInfo.pointName.equals("" + (Integer.parseInt(beacon.getMinor(), 16) + 1))) {
				nextpointinfo = pointInfo;
			}
		}
		// The runnable keeps this call's points, which the other thread may replace before it runs.
		final PointInfo curpointinfo = this.curpointinfo, nextpointinfo = this.nextpointinfo;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (car != null) {
					navview.removeView(car);
				}
				// The car exists only once initBeaconpoint has run, after the map bitmap loaded.
				if (curpointinfo != null && car != null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The point's fractional position becomes pixels, shifted 21 left and 60 down
					// to place the icon.
					lp.setMargins((int) (navwidth * Double.parseDouble(curpointinfo.pointX) - 21), (int) (navheight * Double.parseDouble(curpointinfo.pointY) + 60), 0, 0);
					navview.addView(car, lp);
					car.bringToFront();

					// A shared X picks the vertical icon, a shared Y the horizontal one; a
					// diagonal next point keeps whatever icon was set before.
					if (nextpointinfo != null) {
						//判断上下还是左右
						if (curpointinfo.pointX.equals(nextpointinfo.pointX)) {
							//纵向
							car.setImageResource(R.drawable.icon_navcar_port);
						} else if (curpointinfo.pointY.equals(nextpointinfo.pointY)) {
							//横向
							car.setImageResource(R.drawable.icon_navcar_land);
						}
					} else {
						car.setImageResource(R.drawable.icon_navcar_land);
					}
				}
			}
		});
	}


	YlwlManagerListener lis = new YlwlManagerListener() {
		@Override
		public void onUpdateBeacon(final ArrayList<BluetoothDeviceAndRssi> beacons) {
			Log.i("BLETEST:", System.currentTimeMillis() + "size" + beacons.size());
			if (beacons != null) {
				if (beacons.size() == 0) {
					return;
				}
				if (!firstPoint) {
					// Picks the strongest reading of this batch as the candidate starting point.
					Curbeacon = beacons.get(0);
					for (BluetoothDeviceAndRssi beacon : beacons) {
						if (beacon.getRssi() > Curbeacon.getRssi()) {
							Curbeacon = beacon;
						}
					}
					// Only a signal above -70 dBm, once the car exists, counts as standing at a
					// point. Other readings are stored and handed to the averaging timer.
					if (car != null && Curbeacon != null && Curbeacon.getRssi() > -70) {
						movetoPoint(Curbeacon);
						firstPoint = true;
					} else {
						// Weak or early readings are stored under the decimal beacon number so the
						// timer can average them.
						for (BluetoothDeviceAndRssi beacon : beacons) {
							beaconManager.storagebeacon("" + Integer.parseInt(beacon.getMinor(), 16), beacon.getRssi());
						}
						// One timer serves every later call; it runs first after one second, then
						// every second.
						if (timer == null) {
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									beaconManager.setcuravegRssi();
									onUpdataBeacons(beacons);
								}
							}, 1000, 1000);
						}
					}
				} else {
					// After the car is placed, each reading is only stored and all movement is
					// left to the timer.
					for (BluetoothDeviceAndRssi beacon : beacons) {
						beaconManager.storagebeacon("" + Integer.parseInt(beacon.getMinor(), 16), beacon.getRssi());
					}

					if (timer == null) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								beaconManager.setcuravegRssi();
								onUpdataBeacons(beacons);
							}
						}, 1000, 1000);
					}
				}
			}
		}


		@Override
		public void onNewBeacon(BluetoothDeviceAndRssi beacon) {
		}

		@Override
		public void onNewBeaconDataChang(BluetoothDeviceAndRssi beacon) {

		}
	};


	/**
	 * Slides the car from its current pixel position toward the point after Curbeacon's point by
	 * dis real units times scale, refusing steps backwards or past that point.
	 */
	private void moveByDistance(double dis) {
		curpointinfo = null;
		nextpointinfo = null;
		for (PointInfo pointInfo : points) {
			// Curbeacon is read here, so it must be non-null; onUpdataBeacons checks that before
			// calling.
			if (pointInfo.pointName.equals("" + Integer.parseInt(Curbeacon.getMinor(), 16))) {
				curpointinfo = pointInfo;
			}
			if (pointInfo.pointName.equals("" + (Integer.parseInt(Curbeacon.getMinor(), 16) + 1))) {
				nextpointinfo = pointInfo;
			}
		}
		// As in movetoPoint, the runnable keeps this call's points.
		final PointInfo curpointinfo = this.curpointinfo, nextpointinfo = this.nextpointinfo;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (curpointinfo != null && nextpointinfo != null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					//判断上下还是左右
					if (curpointinfo.pointX.equals(nextpointinfo.pointX)) {
						//纵向
						if (Double.parseDouble(curpointinfo.pointY) > Double.parseDouble(nextpointinfo.pointY)) {
							//向上
							if (dis < 0 || (car.getTop() - dis * (scale)) < navheight * Double.parseDouble(nextpointinfo.pointY)) {
								return;
							}
							lp.setMargins(car.getLeft(), car.getTop() - (int) (dis * (scale)), 0, 0);
						} else if (Double.parseDouble(curpointinfo.pointY) < Double.parseDouble(nextpointinfo.pointY)) {
							//向下
							if (dis < 0 || (car.getTop() + dis * scale) > navheight * Double.parseDouble(nextpointinfo.pointY)) {
								return;
							}
							lp.setMargins(car.getLeft(), car.getTop() + (int) (dis * (scale)), 0, 0);
						}
						// The vertical icon is set even when no step was applied on this axis.
						car.setImageResource(R.drawable.icon_navcar_port);
					} else if (curpointinfo.pointY.equals(nextpointinfo.pointY)) {
						//横向
						if (Double.parseDouble(curpointinfo.pointX) > Double.parseDouble(nextpointinfo.pointX)) {
							//向左
							if (dis < 0 || (car.getLeft() - dis * scale) < navwidth * Double.parseDouble(nextpointinfo.pointX)) {
								return;
							}
							lp.setMargins(car.getLeft() - (int) (dis * (scale)), car.getTop(), 0, 0);
						} else if (Double.parseDouble(curpointinfo.pointX) < Double.parseDouble(nextpointinfo.pointX)) {
							//向右
							if (dis < 0 || (car.getLeft() + dis * scale) > navwidth * Double.parseDouble(nextpointinfo.pointX)) {
								return;
							}
							lp.setMargins(car.getLeft() + (int) (dis * (scale)), car.getTop(), 0, 0);
						}
						car.setImageResource(R.drawable.icon_navcar_land);
					} else {
						//计算斜率
						if (dis < 0) {
							return;
						}
						// The Y difference is taken current minus next because screen Y grows
						// downward, so a positive tan means the next point lies up and to the
						// right.
						double tan = (Double.parseDouble(curpointinfo.pointY) - Double.parseDouble(nextpointinfo.pointY)) / (Double.parseDouble(nextpointinfo.pointX) - Double.parseDouble(curpointinfo.pointX));
						// This splits the step on the map, dis × scale, along the slope toward the
						// next point. For example, tan = 1 heading right gives disx = disy ≈ 0.707 ×
						// dis × scale; heading left both change sign.
						double disx = Math.signum(Double.parseDouble(nextpointinfo.pointX) - Double.parseDouble(curpointinfo.pointX)) * dis * scale / Math.sqrt(1 + tan * tan);
						double disy = disx * tan;
						// A step that would carry the car past the next point on either axis
						// leaves it where it is.
						if ((car.getLeft() + disx - navwidth * Double.parseDouble(nextpointinfo.pointX)) * disx > 0 || (car.getTop() - disy - navheight * Double.parseDouble(nextpointinfo.pointY)) * disy < 0) {
							return;
						}
						lp.setMargins(car.getLeft() + (int) disx, car.getTop() - (int) disy, 0, 0);
						car.setImageResource(R.drawable.icon_navcar_port);
					}
					// The car is removed and re-added so the new margins take effect.
					navview.removeView(car);
					navview.addView(car, lp);
					car.bringToFront();
				}
			}
		});
	}

	/**
	 * 信号强度RSSI作差再乘参数获得实际距离差
	 */
	private double distanceOfMetre(float lastrssi0, float lastrssi1) {
		// For example averages −70 then −66 with distanceParam 0.5 give (−66 − (−70)) × 0.5 = 2; a
		// weakening signal gives a negative value, which moveByDistance ignores.
		return (lastrssi1 - lastrssi0) * distanceParam;
	}

	private void requestParkMapInfo() {
		String url = HttpUrl.ParkMapInfo_Url + "&parkcode=" + parkcode;
		// The request passes 0 to its HttpResponseHandler; handler acts only on results whose arg1
		// is 0.
		RequstClient.get(this, url, new HttpResponseHandler(this, handler, 0, new ResMapInfo(), null));
	}

	private ResultHandler handler = new ResultHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case INIT_BEACONS:
					initBeaconpoint();
					break;
				case ResultHandler.RESPONSE_FAIL:
					// A failed map request shows the empty view in place of the map.
					if (msg.arg1 == 0) {
						empty.setVisibility(View.VISIBLE);
						navview.setVisibility(View.GONE);
					}
					break;
				case ResultHandler.RESPONSE_TIME_OUT:
					toast("您的网络好像不给力！");
					break;
				case ResultHandler.RESPONSE_SUCCESS:
					if (msg.arg1 == 0) {
						final ResMapInfo resMapInfo = (ResMapInfo) msg.obj;
						parkMapInfos = resMapInfo.data.items;

						empty.setVisibility(View.GONE);
						navview.setVisibility(View.VISIBLE);
						location.setVisibility(View.VISIBLE);
						// Only the first map item is used for the distance factor, the points, the
						// picture and the scale.
						distanceParam = Double.parseDouble(parkMapInfos.get(0).distanceParam);
						points = resMapInfo.data.items.get(0).point;
						//加载路径图
						final RequestCreator requestCreator = Picasso.with(context).load(parkMapInfos.get(0).PathUrl);
						// Picasso shows the picture, while the separate get() call below blocks
						// and is not allowed on the main thread, so it runs on a new thread.
						requestCreator.into(mapview);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Bitmap bitmap = requestCreator.get();
									bitmapheight = bitmap.getHeight();
									bitmapwidth = bitmap.getWidth();
								} catch (IOException e) {
									e.printStackTrace();
									// Without the bitmap there is no size to scale by, so only the
									// network failure is shown.
									handler.sendEmptyMessage(ResultHandler.RESPONSE_TIME_OUT);
									return;
								}
								// For example a server scale of 10, navheight 1200 and a
								// 1600-pixel bitmap give 10 × 1200 / 1600 = 7.5.
								scale = ((Double.parseDouble(resMapInfo.data.items.get(0).scale)) * navheight) / bitmapheight;//实际距离转导航图距离比例
								// Integer division: an 800 × 1600 bitmap at navheight 1200 gives
								// 800 × 1200 / 1600 = 600, plus m_width.
								navwidth = (bitmapwidth * navheight) / bitmapheight + m_width;
								handler.sendEmptyMessage(INIT_BEACONS);
							}
						}).start();

						// The enable request only prompts the user; the scan below is started
						// either way.
						if (!ylwlmanager.isBluetoothEnabled()) {
							//启动蓝牙
							showBLEDialog();
						}
						ylwlmanager.scanLeDevice(true);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 打开“开启蓝牙”的系统对话框
	 */
	protected void showBLEDialog() {
		// The system dialog asks the user to turn Bluetooth on, tagged with REQUEST_ENABLE_BT.
		Intent enableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	/**
	 * Runs on the timer thread after averaging, which is why each view change it triggers is
	 * posted to the UI thread.
	 */
	private void onUpdataBeacons(ArrayList<BluetoothDeviceAndRssi> beacons) {
		for (BluetoothDeviceAndRssi beacon : beacons) {
			// A beacon numbered the same as the count of points with a latest average above −75
			// counts as arrival; the prompt shows and this tick ends.
			if (Integer.parseInt(beacon.getMinor(), 16) == points.size() && beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 0) > -75) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showpromatDialog("您已成功到达预约区域！");
					}
				});
				return;
			}
			// A beacon whose middle stored average peaks above both neighbours by a combined
			// margin over 1.2, is above −70, and has no zero values is treated as passed. For
			// example −68, −65, −67 gives −130 + 68 + 67 = 5.
			if (beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 1)
					> beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 0) &&
					beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 1)
							> beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 2) &&
					beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 1) * 2 -
							beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 0) -
							beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 2) > 1.2 &&
					beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 1) > -70 &&
					beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 0) != 0 &&
					beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 1) != 0 &&
					beaconManager.getLastAvegValue("" + Integer.parseInt(beacon.getMinor(), 16), 2) != 0) {
				//逐渐接近，移动到该点
				Curbeacon = beacon;
				movetoPoint(Curbeacon);
				return;
			}
		}

		// When no beacon peaked, the car slides from its last point, but only once placed, if that
		// beacon is below the arrival number, and with both averages non-zero.
		if (firstPoint && Curbeacon != null && Integer.parseInt(Curbeacon.getMinor(), 16) < points.size()
				&& beaconManager.getLastAvegValue("" + Integer.parseInt(Curbeacon.getMinor(), 16), 0) != 0 //避免为0时的计算
				&& beaconManager.getLastAvegValue("" + Integer.parseInt(Curbeacon.getMinor(), 16), 1) != 0) {
			double dis = distanceOfMetre(beaconManager.getLastAvegValue("" + Integer.parseInt(Curbeacon.getMinor(), 16), 0),
					beaconManager.getLastAvegValue("" + Integer.parseInt(Curbeacon.getMinor(), 16), 1));
			moveByDistance(dis);
		}
	}


}
