/*
 * Drives a Bluetooth LE parking lock for the lock passed in the launching intent. The activity
 * binds BluetoothLEService, asks the user to enable Bluetooth if needed, and scans until an
 * advertisement contains the lock's device number; it then connects to that device. A broadcast
 * receiver follows GATT events: service discovery collects the characteristics, turns on
 * notifications and shows the controls, and data frames update the lock and battery icons. Each
 * user action starts a spinner and a 15-second timeout. If no reply clears the timeout in time,
 * the handler re-enables the connect button and prompts the user.
 */
package com.prirazo.yuepark.center;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.LockInfo;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.service.BluetoothLEService;
import com.prirazo.yuepark.service.SampleGattAttributes;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.PromatDialog;
import com.prirazo.yuepark.widget.TelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LockControlActivity extends BaseActivity {

	/**
	 * Request code for the system enable-Bluetooth prompt, matched again in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * What code for the message the timeout runnable sends when an operation got no response
	 * within 15 seconds.
	 */
	private static final int UNCONNECT = 2;
	private Button conn;
	private LockInfo lockInfo;
	/**
	 * Device whose scan record matched the lock. It is kept so the connect button can reconnect
	 * directly instead of scanning again.
	 */
	private BluetoothDevice code_device;
	private View backview;
	private ImageView back, lockstate, lockup, lockdonw,circle, battery, connect_state;
	/**
	 * Characteristic UUID that setNotifyReceive subscribes to; incoming frames then arrive as
	 * ACTION_DATA_RECEICE broadcasts.
	 */
	public static final UUID UUID_NOTYFY = UUID.fromString(SampleGattAttributes.NOTIFY);
	private TextView title, report;
	private Context context;
	private View lockcontrol_view;
	private BluetoothLEService mBluetoothLEService;
	/**
	 * Every characteristic of every discovered service, flattened; outgoing command frames are
	 * written to each one.
	 */
	public ArrayList<BluetoothGattCharacteristic> characteristics;
	/**
	 * Set from connect()'s return in connecting, set true on service discovery and false on
	 * disconnect. forcelock and forceclose refuse to send while it is false.
	 */
	private boolean connnect = false;
	/**
	 * Outgoing frames begin with head, head1, head2 in that order; all three also enter the
	 * checksum.
	 */
	private byte head1 = (byte) 0xfe, head2 = (byte) 0xff, head = (byte) 0xfd;
	/**
	 * check holds the XOR checksum of the last built frame; content holds the last received frame.
	 */
	private byte check, content[];
	private TelDialog telDialog = null;
	private PromatDialog promatDialog = null;
 	private Animation operatingAnim;
 	/**
 	 * Runs when a timeout fires. It stops the spinner and restores the connect button from the 125
 	 * alpha that startanimation set. The prompt appears only when no connection is up, so a slow
 	 * command on a live link just ends quietly.
 	 */
 	private ResultHandler handler = new ResultHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UNCONNECT:
				stopanimation();
				conn.setEnabled(true);
				conn.getBackground().setAlpha(255);
				if(!connnect){
				showpromatDialog("请确认蓝牙已打开或靠近车位锁");
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcokcontrol);
		context = this;
		setFinishStyle(FinishStyle.FINISH_POP);
		// The lockinfo extra must be present: initViews reads berthcode for the title, and the
		// scan callback matches on deviceno.
		lockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
		initViews();
		// Starts the spinner and the 15-second timeout here, so the whole bind, scan and connect
		// sequence must finish within that window.
		startanimation();
		//---------------连接服务
		Intent intent = new Intent(this, BluetoothLEService.class);
		// Binding is asynchronous, so all Bluetooth work starts in onServiceConnected rather than
		// here.
		bindService(intent, con, Context.BIND_AUTO_CREATE);
	}
	
	private final ServiceConnection con = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			System.out.println("onServiceConnected______________");
			mBluetoothLEService = ((BluetoothLEService.LocalBinder) iBinder).getService();
			// initBlepara returning false ends the screen. Otherwise openble either scans or first
			// asks for Bluetooth to be enabled.
			if (!mBluetoothLEService.initBlepara()) {
				toast("设备不支持蓝牙4.0，无法使用此功能");
				finish();
			}else{
				openble();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			System.out.println("onServiceDisconnected______________");
			mBluetoothLEService = null;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is live only between onResume and onPause, so GATT broadcasts sent while
		// the screen is paused are not seen.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	@Override
	protected void onDestroy() {
		// The service reference is null if binding never completed or the service dropped.
		// Scanning stops before disconnect and close so no late match can reconnect.
		if (mBluetoothLEService != null) {
			mBluetoothLEService.stopScan(mLeScanCallback);
			mBluetoothLEService.disconnect();
			mBluetoothLEService.close();
		}
		unbindService(con);
		mBluetoothLEService = null;
		super.onDestroy();
	}
	
	private void initViews(){
		
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		report = (TextView) findViewById(R.id.common_text);
		lockstate = (ImageView) findViewById(R.id.lockcontrol_imglock);
		lockup = (ImageView) findViewById(R.id.lockcontrol_lockup);
		lockdonw = (ImageView) findViewById(R.id.lockcontrol_lockdown);
		battery = (ImageView) findViewById(R.id.lockcontrol_battery);
		connect_state = (ImageView) findViewById(R.id.lockcontrol_connect_state);
		circle = (ImageView) findViewById(R.id.lockcontrol_circle);
		conn = (Button) findViewById(R.id.lockcontrol_btncon);
		lockcontrol_view = findViewById(R.id.lockcontrol_controlview);
		// The title is the berth code followed by a fixed suffix.
		title.setText(lockInfo.berthcode + "号车位");
		report.setVisibility(View.VISIBLE);
		report.setText("客服");
		operatingAnim = AnimationUtils.loadAnimation( context, R.anim.circle_sweep);
		
		ButtonUtility.setButtonFocusChanged(conn);
		backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
		// The lockup view sends the 'G' command frame and the lockdonw view sends the 'F' frame.
		// Both restart the timeout first, so a missing reply leads to the UNCONNECT handling.
		lockup.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				startanimation();
				forceclose();
			}
		});
		lockdonw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startanimation();
				forcelock();
			}
		});
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showtelDialog();
			}
		});
		report.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setTextAlpha(report, event.getAction(), context);
				return false;
			}
		});
		conn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the first successful match, retries reconnect to the remembered device.
				// Until then, the button starts a fresh scan.
				if(code_device!=null){
				connecting(code_device);
				}else{
				mBluetoothLEService.startScan(mLeScanCallback);
				}
				startanimation();
			}
		});
		lockup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(lockup, event.getAction());
				return false;
			}
		});
		lockdonw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(lockdonw, event.getAction());
				return false;
			}
		});
	}
	
	private void openble(){
		// If Bluetooth is off, scanning is deferred to onActivityResult.
		if (!mBluetoothLEService.isBleEnable()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			mBluetoothLEService.startScan(mLeScanCallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user declines, no scan starts, and the pending timeout from onCreate later shows
		// the prompt.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			mBluetoothLEService.startScan(mLeScanCallback);
		}
	}
	
	// 监听接收广播
	private static IntentFilter makeGattUpdateIntentFilter() {
		// These action strings must match exactly what BluetoothLEService broadcasts, or the
		// receiver never fires.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_RECEICE");
		return intentFilter;
	}

	// 接收到广播做对应的操作
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println("action = " + action);
			// A bare connection changes nothing on screen. The controls appear only after service
			// discovery, because writes need the characteristic list.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				connnect = false;
				stopanimation();
				connect_state.setImageResource(R.drawable.icon_connect_false);
				lockcontrol_view.setVisibility(View.GONE);
				conn.setVisibility(View.VISIBLE);
				conn.setEnabled(true);
				conn.getBackground().setAlpha(255);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// Characteristics are gathered before notifications are enabled, and only then is
				// the link marked usable and the controls shown.
				characteristics = getCharacteristic();
				setNotifyReceive(characteristics);
				
				connnect = true;
				connect_state.setImageResource(R.drawable.icon_connect_true);
		    	conn.setVisibility(View.GONE);
				lockcontrol_view.setVisibility(View.VISIBLE);
				stopanimation();
			} else if ("com.example.bluetooth.le.ACTION_DATA_RECEICE".equals(action)) {
				// 接收到的数据
				stopanimation();
				content = intent.getByteArrayExtra("content");
				// Only frames longer than 5 bytes are read, and byte 4 is the response code. N and
				// O set the lock image, P shows the battery icon, and m, n, o or p show a failure
				// toast. Any other code only stops the spinner.
				if (content.length > 5) {
					if (content[4] == CommonUtility.charToByteAscii('N')) {
					lockstate.setImageResource(R.drawable.icon_lock_down); }
					else if (content[4] == CommonUtility.charToByteAscii('O')) {
					lockstate.setImageResource(R.drawable.icon_lock_up) ;}
					else if (content[4] == CommonUtility.charToByteAscii('P')) {
						battery.setVisibility(View.VISIBLE) ;}
					else if(content[4] == CommonUtility.charToByteAscii('m') || content[4] == CommonUtility.charToByteAscii('n')
							|| content[4] == CommonUtility.charToByteAscii('o') || content[4] == CommonUtility.charToByteAscii('p')){
						toast("操作失败");
					}
				}
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			// The whole scan record is converted to a hex string and searched for deviceno.
			// deviceno must therefore be spelled exactly as bytesToHexString writes hex, including
			// letter case.
			String code = CommonUtility.bytesToHexString(scanRecord);
			if (code.contains(lockInfo.deviceno)) {
				// Work moves to the main looper for the view and service calls. Stopping the scan
				// first keeps repeated advertisements from the same lock from triggering further
				// connects.
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBluetoothLEService.stopScan(mLeScanCallback);
						code_device = device;
						connecting(code_device);
					}
				});
			}
		}
	};

	private void connecting(BluetoothDevice device) {
		if (mBluetoothLEService != null) {
			// connect() returning true only means the attempt started. The controls stay hidden
			// until ACTION_GATT_SERVICES_DISCOVERED arrives.
			connnect = mBluetoothLEService.connect(device.getAddress());
			if (!connnect){
				showpromatDialog("连接失败，请重试！");
				stopanimation();
			}
		}
	}
	
	private void forcelock(){
		
		if(!connnect){
			Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
		}else {
			// The checksum is the XOR of the 13 preceding frame bytes, and the zero bytes leave it
			// unchanged. The header part is 0xfd^0xfe^0xff = 0xfc, and ^0x0e gives 0xf2, which is
			// then XORed with the 'F' and '0' bytes.
			check = (byte) (head ^ head1 ^ head2 ^ 0x0e
					^ CommonUtility.charToByteAscii('F')
					^ CommonUtility.charToByteAscii('0') ^ 0x00 ^ 0x00 ^ 0x00
					^ 0x00 ^ 0x00 ^ 0x00 ^ 0x00);
			// The frame is 14 bytes: three header bytes, 0x0E, command letter 'F', '0', seven zero
			// bytes, then the checksum.
			final byte[] sendvalue = { head, head1, head2, 0X0E, CommonUtility.charToByteAscii('F'),
					CommonUtility.charToByteAscii('0'), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, check };
			
			if(characteristics==null){
				Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
			}else{
				// The same frame goes to every characteristic of every service, not only to one
				// chosen write characteristic.
				for (BluetoothGattCharacteristic b:characteristics){
					mBluetoothLEService.writeCharacteristic(b, sendvalue);
				}
			}
			
		}
	}
	
	private void forceclose(){
		
		if(!connnect){
			Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
		}else {
			// This is the same checksum as forcelock, with command letter 'G' in place of 'F'.
			check = (byte) (head ^ head1 ^ head2 ^ 0x0e
					^ CommonUtility.charToByteAscii('G')
					^ CommonUtility.charToByteAscii('0') ^ 0x00 ^ 0x00 ^ 0x00
					^ 0x00 ^ 0x00 ^ 0x00 ^ 0x00);
			// The frame layout matches forcelock; only byte 4 differs ('G').
			final byte[] sendvalue = { head, head1, head2, 0X0E, CommonUtility.charToByteAscii('G'),
					CommonUtility.charToByteAscii('0'), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, check };
			
			if(characteristics==null){
				Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
			}else{
				for (BluetoothGattCharacteristic b:characteristics){
					mBluetoothLEService.writeCharacteristic(b, sendvalue);
				}
			}
		}
	}
	
	private ArrayList<BluetoothGattCharacteristic> getCharacteristic() {
		
	// Builds a flat list in service order, then characteristic order, from the services the
	// service object currently reports.
	ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
	List<BluetoothGattService> services = mBluetoothLEService.getServices();
	for (int i = 0; i < services.size(); i++) {
		BluetoothGattService bluetoothGattService = services.get(i);
		
		List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService
				.getCharacteristics();
		for (BluetoothGattCharacteristic bgc : bluetoothGattCharacteristics) {
		charas.add(bgc);
		}
		
	}
	return charas;
	}
	
	public BluetoothGattCharacteristic mNotifyCharacteristic;
	
	private void setNotifyReceive(
			ArrayList<BluetoothGattCharacteristic> characteristics) {
		
		
		if (characteristics != null && characteristics.size() > 0) {
			for (BluetoothGattCharacteristic b : characteristics) {

				// The property flags are only printed. Selection depends on the UUID alone, so if
				// several characteristics share it, the last one stays in mNotifyCharacteristic.
				int flage = b.getProperties();
				System.out.println("flage " + flage);
				if (UUID_NOTYFY.equals(b.getUuid())) {
					System.out.println("setCharacteristicNotification  true");
					mNotifyCharacteristic = b;
					mBluetoothLEService.setCharacteristicNotification(mNotifyCharacteristic, true);
				}
			}
		}
	}
	
	private void startanimation(){
		if (operatingAnim != null) {
			circle.startAnimation(operatingAnim);
		}
		// Cancels the previous operation's timeout so only the latest action can fire UNCONNECT.
		// Without this, an old runnable could fire mid-operation.
		handler.removeCallbacks(timeoutcheck);
		handler.postDelayed(timeoutcheck = new Runnable() {
			@Override
			public void run() {
				// The runnable checks the flag when it runs. A stopanimation call any time before
				// then turns the pending check into a no-op.
				if (timeout) {
					handler.sendEmptyMessage(UNCONNECT);
				}
			}
		}, 15*1000);
		timeout = true;
		// The connect button stays disabled and dimmed until a disconnect broadcast or the
		// UNCONNECT handler restores it.
		conn.setEnabled(false);
		conn.getBackground().setAlpha(125);
	}

	private void stopanimation(){
		circle.clearAnimation();
		// Called on every received frame, discovery and disconnect, so any answer from the lock
		// cancels the pending timeout prompt.
		timeout = false;
	}
	private Boolean timeout;
	private Runnable timeoutcheck;//上一次操作的超时检查
	
	private void showtelDialog() {
		// Skips showing while finishing, since a dialog cannot attach to a closing window.
		if (this.isFinishing()) {
			return;
		}
		// At most one call dialog exists. A tap while it is open does nothing, and each dismissal
		// path nulls the field so the next tap builds a new one.
		if (telDialog == null) {
			telDialog = new TelDialog(context);
			// Any key event, not only back, dismisses the dialog and clears the field.
			telDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					telDialog.dismiss();
					telDialog = null;
					return false;
				}
			});
			telDialog.setCanceledOnTouchOutside(false);
			Window window = telDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			// Places the dialog top-centred, a quarter of the application's stored screen height
			// down from the top.
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			telDialog.show();
			// The views are looked up after show(), so the content layout is in place when they
			// are searched.
			View tel = telDialog.findViewById(R.id.dialog_tel_phone);
			View del = telDialog.findViewById(R.id.dialog_tel_del);

			tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (telDialog != null) {
						telDialog.dismiss();
						telDialog = null;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:01000000000"));
					context.startActivity(intent);
				}
			});
			
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (telDialog != null) {
						telDialog.dismiss();
						telDialog = null;
					}
				}
			});
		}
	}

	private void showpromatDialog(String msg) {
		if (this.isFinishing()) {
			return;
		}
		// While a prompt is open, later messages are dropped rather than replacing the text, so
		// only the first one is seen.
		if (promatDialog == null) {
			promatDialog = new PromatDialog(context);
			promatDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					promatDialog.dismiss();
					promatDialog = null;

					return false;
				}
			});
			promatDialog.setCanceledOnTouchOutside(false);
			Window window = promatDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			lp.y = YueparkApplication.getHEIGHT() / 4;
			window.setAttributes(lp);
			promatDialog.show();
			TextView content = (TextView) promatDialog.findViewById(R.id.dialog_promat_content);
			View sure = promatDialog.findViewById(R.id.dialog_promat_sure);
			View del = promatDialog.findViewById(R.id.dialog_promat_del);
			// The message is applied once at creation; nothing updates it afterwards.
			content.setText(msg);
			
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promatDialog != null) {
						promatDialog.dismiss();
						promatDialog = null;
					}
				}
			});
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promatDialog != null) {
						promatDialog.dismiss();
						promatDialog = null;
					}
				}
			});
		}
	}

}
