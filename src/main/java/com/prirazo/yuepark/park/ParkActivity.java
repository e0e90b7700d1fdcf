/*
 * Runs one parking session screen: it loads the user's active orders, finds the matching parking
 * lock over Bluetooth LE, connects, and lets the user raise or lower the lock. requestOrderlist
 * feeds the handler, which on a non-empty list calls initBuletooth and openble to start scanning.
 * mLeScanCallback picks the device, connecting asks the bound BluetoothLEService to connect, and
 * mGattUpdateReceiver reacts to its broadcasts. After service discovery, NotifyThread collects
 * characteristics and enables notifications, and lock replies update the widgets, lockstate and
 * the battery icon. startanimation and stopanimation bracket every pending operation with a 15 s
 * timeout that posts UNCONNECT to the handler.
 */
package com.prirazo.yuepark.park;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.prirazo.yuepark.data.ResCancelOrder;
import com.prirazo.yuepark.data.ResOrder;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.service.BluetoothLEService;
import com.prirazo.yuepark.service.SampleGattAttributes;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.widget.BleDialog;
import com.prirazo.yuepark.widget.PromatDialog;
import com.prirazo.yuepark.widget.TelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/*
 * 停车页面：
 * 1.获取正在停车的订单列表，以第一条订单的泊位编号更新标题。
 * 2.初始化蓝牙并扫描，扫描记录中包含"0"+手机号的设备即为车位锁，找到后停止扫描并连接。
 * 3.15秒内未得到响应则提示确认蓝牙，连续2次未连接成功后弹出蓝牙提示框，可取消订单。
 * 4.收到的数据为M/N表示车位锁已降下，为O表示车位锁已升起，为P表示电量，为m/n/o/p表示操作失败。
 * 5.点击控锁图片时，根据lockstate发送forceclose或forcelock指令。
 */
public class ParkActivity extends BaseActivity {
	/**
	 * Request code passed to startActivityForResult in openble and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	/**
	 * These three values serve both as arguments to setWidgestate and as values of lockstate,
	 * which control_fun compares against them.
	 */
	private static final int DISCONNECT_STATE = 0;//未连接状态
	private static final int LOCKUP_STATE = 1;//锁升起状态
	private static final int LOCKDOWN_STATE = 2;//锁降下状态
	
	/**
	 * Message codes on the same handler that also receives ResultHandler.RESPONSE_SUCCESS, so they
	 * must not collide with the HTTP result codes.
	 */
	private static final int CONNECTSURE = 3;//连接确认消息
	private static final int UNCONNECT = 2;//连接超时消息
	
	private ResOrder resOrder = null;//订单列表实体
	private PromatDialog promatDialog = null;//提示Dialog
	private TelDialog telDialog = null;//客服电话Dialog
	private BleDialog bleDialog = null;//蓝牙连接时多次不成功的Dialog
	private Context context = null;
	private ImageView back = null;//返回
	private View backview = null;//返回背景
	private TextView title = null;//标题
	private Button btn_conn = null;//连接蓝牙按钮
	private ImageView lockcontrol_state = null;//控锁状态图片
	private View lockview = null;//控锁整体
	private ImageView lockstate_img = null;//泊位锁状态图片
	private ImageView connect_state = null;//连接状态图片
	private View empty = null;//没有正在停车订单
	private ImageView battery = null;//电量
	private ImageView circle = null;//连接蓝牙的转圈图片
	private Animation operatingAnim = null;//动画
	private TextView report = null;//客服电话
	
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLEService mBluetoothLEService;
	/**
	 * Set from the return value of connect() in connecting, set true on SERVICES_DISCOVERED and
	 * false on DISCONNECTED; forcelock, forceclose, connectsure and control_fun refuse to send
	 * while it is false.
	 */
	private boolean connnect = false;
	/**
	 * Written only by the data receiver: an M or N reply stores LOCKUP_STATE and an O reply stores
	 * LOCKDOWN_STATE, and control_fun maps LOCKUP_STATE to a G frame and the other two values to
	 * an F frame.
	 */
	private int lockstate = 0;//0默认 1车位锁已降下 2车位锁已升起
	/**
	 * Counts UNCONNECT timeouts that arrived while not connected; it is only ever incremented, so
	 * from the second timeout on every timeout opens the Bluetooth dialog.
	 */
	private int unconcount = 0;
	/**
	 * Hex text searched for inside each scan record; built once in onCreate and never changed
	 * afterwards.
	 */
	private StringBuffer mobilecode = new StringBuffer();
	/**
	 * Lock found by the last matching scan; once set, the connect button reconnects to it directly
	 * instead of scanning again.
	 */
	private BluetoothDevice code_device;
	
	private Timer timer = null;
	/**
	 * True between startanimation and stopanimation; the delayed timeout runnable fires UNCONNECT
	 * only if it is still true after 15 s.
	 */
	private boolean timeout;
	private Runnable timeoutcheck;//上一次操作的超时检查
	/**
	 * Fixed header bytes that open every command frame, sent in the order head, head1, head2.
	 */
	private byte head1 = (byte)0xFE;
	private byte head2 = (byte)0xFF;
	private byte head = (byte)0xFD;
	/**
	 * Shared scratch byte, recomputed by each command builder before it builds its frame.
	 */
	private byte check;
	
	private byte[] content;//收到的数据内容
	
	/**
	 * Notifications are enabled only on characteristics whose UUID equals this value.
	 */
	public static final UUID UUID_NOTYFY=UUID.fromString(SampleGattAttributes.NOTIFY);
	public ArrayList<BluetoothGattCharacteristic> characteristics;//遍历到的蓝牙特征
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park);
		context = this;
		initViews();
		// For a stored mobile number of 12345 the search text becomes "012345", which must appear
		// in the lock's advertisement hex.
		mobilecode.append("0").append(UserInfo.sharedUserInfo().mobilenumber);
		//绑定蓝牙服务
		Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
		// Binding is asynchronous: mBluetoothLEService stays null until con.onServiceConnected
		// runs, so connecting silently does nothing before then.
		bindService(gattServiceIntent, con, BIND_AUTO_CREATE);
		//请求订单列表
		requestOrderlist();
	}
	
	/**
	 * The receiver is registered only while resumed, so GATT broadcasts that arrive while paused
	 * are not handled and the widgets can lag behind the real state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//注册连接状态、数据接受广播
		registerReceiver(mGattUpdateReceiver, CommonUtility.makeGattUpdateIntentFilter());
	}

	/**
	 * Must stay paired with the registerReceiver call in onResume; unregistering a receiver that
	 * was never registered throws IllegalArgumentException.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//解除广播注册
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Scanning is stopped and the GATT link closed before unbinding, because the service reference
	 * is cleared right after unbindService.
	 */
	@Override
	protected void onDestroy() {
		//停止扫描并关闭蓝牙服务
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		if (mBluetoothLEService != null) {
			mBluetoothLEService.disconnect();
			mBluetoothLEService.close();
		}
		unbindService(con);
		mBluetoothLEService = null;
		super.onDestroy();
	}
	
	//开启蓝牙
	private void openble(){
		// initBuletooth leaves the adapter null on devices without Bluetooth, in which case
		// nothing is scanned and no timeout starts.
		if (mBluetoothAdapter == null) {
			return;
		}
		// When Bluetooth is off, scanning is deferred to onActivityResult, which starts the scan
		// without startanimation, so that path has no 15 s timeout.
		if (!mBluetoothAdapter.isEnabled()) {
	        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	    } else {//已打开则开始扫描
	    	// Scanning starts and the timeout is armed together, so a scan that finds nothing
	    	// within 15 s produces UNCONNECT.
	    	mBluetoothAdapter.startLeScan(mLeScanCallback);
	    	startanimation();
	    }
	}
	
	/**
	 * 
	 * @Description: 初始化控件及顶部View
	 * @return: void
	 */
	private void initViews(){
		back = (ImageView) findViewById(R.id.ic_common_back);
		backview = findViewById(R.id.common_backview);
		title = (TextView) findViewById(R.id.common_tiltle);
		report = (TextView) findViewById(R.id.common_text);
		lockcontrol_state = (ImageView) findViewById(R.id.park_lockstate);
		btn_conn = (Button) findViewById(R.id.park_btn_conn);
		lockview = findViewById(R.id.park_lockview);
		empty = findViewById(R.id.park_empty);
		lockstate_img = (ImageView) findViewById(R.id.park_imglock);
		connect_state = (ImageView) findViewById(R.id.park_connect_state);
		battery = (ImageView) findViewById(R.id.park_battery);
		circle = (ImageView) findViewById(R.id.park_circle);
		
		// Header text is replaced later by the berth code of the first order once the order list
		// arrives.
		title.setText("停车");
		report.setText("客服");
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.circle_sweep);
		
		ButtonUtility.setButtonFocusChanged(btn_conn);
		
		//返回
		backview.setOnClickListener(new OnClickListener() {
			@Override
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
		//客服
		report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showtelDialog();
			}
		});
		report.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setTextAlpha(report, event.getAction(), context);
				return false;
			}
		});
		//蓝牙连接
		btn_conn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Arms the timeout first; then a known device is reconnected without scanning,
				// otherwise a new scan is started whose callback connects on a match.
				startanimation();
				if (code_device != null) {
					connecting(code_device);
					
				}else {
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				}
				
			}
		});
		//控锁
		lockcontrol_state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				control_fun();
			}
		});
		lockcontrol_state.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageUtility.setImageAlpha(lockcontrol_state, event.getAction());
				return false;
			}
		});
	}
	
	//连接与未连接时各个控件的显示隐藏
	private void setWidgestate(int state){
		// DISCONNECT_STATE hides the lock control and shows the connect button; the two locked
		// states hide the button and show the connected icon.
		if(state == DISCONNECT_STATE){
			btn_conn.setVisibility(View.VISIBLE);
			lockcontrol_state.setVisibility(View.GONE);
			lockstate_img.setImageResource(R.drawable.icon_lock_up);
			lockcontrol_state.setImageResource(R.drawable.icon_lockdown);
			connect_state.setImageResource(R.drawable.icon_connect_false);
		}else if(state == LOCKUP_STATE){
			lockcontrol_state.setVisibility(View.VISIBLE);
			lockstate_img.setImageResource(R.drawable.icon_lock_up);
			lockcontrol_state.setImageResource(R.drawable.icon_lockdown);
			btn_conn.setVisibility(View.GONE);
			connect_state.setImageResource(R.drawable.icon_connect_true);
		}else if(state == LOCKDOWN_STATE){
			// Leaves the visibility of lockcontrol_state untouched, so it stays as an earlier
			// LOCKUP_STATE call set it; NotifyThread always makes that call after discovery.
			lockstate_img.setImageResource(R.drawable.icon_lock_down);
			lockcontrol_state.setImageResource(R.drawable.icon_lockup);
			btn_conn.setVisibility(View.GONE);
			connect_state.setImageResource(R.drawable.icon_connect_true);
		}
	}
	
	//控锁的方法
	private void control_fun(){
		// Each branch starts the timeout, so a command that gets no reply within 15 s stops the
		// spinner through UNCONNECT.
		if(connnect){
			if(lockstate == LOCKUP_STATE){
				startanimation();
				forceclose();
			}else if(lockstate == LOCKDOWN_STATE){
				startanimation();
				forcelock();
			}else if (lockstate == DISCONNECT_STATE) {
				// The initial lockstate of 0 is treated like LOCKDOWN_STATE and sends the F frame.
				startanimation();
				forcelock();
			}
		}else{
			toast("请先连接车位锁");
		}
	}
	
	/*
	 * 开始转圈动画：
	 * 		连接蓝牙按钮控件不可操作
	 * 		15秒后如果仍未收到响应，则发送UNCONNECT消息
	 */
	private void startanimation(){
		if(operatingAnim != null){
			circle.startAnimation(operatingAnim);
		}
		// Cancels the pending check of the previous operation, so only the newest one can raise
		// UNCONNECT.
		handler.removeCallbacks(timeoutcheck);
		handler.postDelayed(timeoutcheck = new Runnable() {
			@Override
			public void run() {
				if(timeout){
					handler.sendEmptyMessage(UNCONNECT);
				}
			}
		}, 15000);
		// Disabling the connect button while the spinner runs blocks a second scan or connect
		// until stopanimation re-enables it.
		btn_conn.setEnabled(false);
		btn_conn.getBackground().setAlpha(125);
		// Set after posting, so any stopanimation call before 15 s, such as one triggered by a
		// reply, turns the pending check into a no-op.
		timeout = true;
	}
	
	//停止转圈动画
	private void stopanimation(){
		// Called on every received data packet, on disconnect, after discovery and on timeout; it
		// does not remove the posted runnable, it only clears the flag that runnable checks.
		circle.clearAnimation();
		timeout = false;
		btn_conn.setEnabled(true);
		btn_conn.getBackground().setAlpha(255);
	}
	
	/*
	 * 蓝牙初始化：如果手机不支持BLE特性，则提示"您的设备不支持蓝牙4.0"
	 * 		如果未获取到蓝牙适配器，则提示"bluetooth4.0 is not supported!"
	 */
	private void initBuletooth() {
		System.out.println("initBuletooth______________");
		// Both checks only warn; the method carries on, and a null adapter is handled later by
		// openble.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "您的设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
        }
		BluetoothManager bluetoothManager =
        		(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "bluetooth4.0 is not supported!", Toast.LENGTH_SHORT).show();
        }
	}
	
	/*
	 * 控锁指令F：如果连接状态为false，则提示"尚未连接设备"，
	 * 		未获取到特征时提示"尚未获取服务"，否则向取出的特征逐个写入数据。
	 */
	private void forcelock(){
		if(!connnect){
			Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
		}else{
			// XOR checksum over all twelve bytes before it; zeros leave XOR unchanged and the
			// header part is 0xFD^0xFE^0xFF^0x0D = 0xF1, so check is 0xF1 XOR the command byte.
			check = (byte)(head ^ head1 ^ head2 ^ 0x0D ^ CommonUtility.charToByteAscii('F') ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0);
			// Frame layout: three header bytes, 0x0D, the command byte at index 4, seven zero
			// bytes and the checksum, 13 bytes in all; the receiver reads replies at the same
			// index 4.
			byte sendvalue[] = {head,head1,head2,0x0D,CommonUtility.charToByteAscii('F'),0,0,0,0,0,0,0,check};
			if(characteristics == null){
				Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
			}else{
				// The same frame is written to every characteristic found, not only to one
				// particular characteristic.
				for(BluetoothGattCharacteristic mBluetoothGattCharacteristic : characteristics){
					mBluetoothLEService.writeCharacteristic(mBluetoothGattCharacteristic, sendvalue);
				}
			}
		}
	}
	
	/*
	 * 控锁指令G：如果连接状态为false，则提示"尚未连接设备"，
	 * 		未获取到特征时提示"尚未获取服务"，否则向取出的特征逐个写入数据。
	 */
	private void forceclose(){
		if(!connnect){
			Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
		}else{
			// Same frame and checksum as forcelock with G in place of F at index 4.
			check = (byte)(head ^ head1 ^ head2 ^ 0x0D ^ CommonUtility.charToByteAscii('G') ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0);
			byte sendvalue[] = {head,head1,head2,0x0D,CommonUtility.charToByteAscii('G'),0,0,0,0,0,0,0,check};
			if(characteristics == null){
				Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
			}else{
				for(BluetoothGattCharacteristic mBluetoothGattCharacteristic : characteristics){
					mBluetoothLEService.writeCharacteristic(mBluetoothGattCharacteristic, sendvalue);
				}
			}
		}
	}
	
	/*
	 * 连接确认：已连接时向取出的特征逐个写入L指令
	 */
	private void connectsure(){
		// Unlike the two lock commands, this one stays silent when not connected and sends only
		// when connnect is true.
		if(connnect){
			check = (byte)(head ^ head1 ^ head2 ^ 0x0D ^ CommonUtility.charToByteAscii('L') ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0);
			byte sendvalue[] = {head,head1,head2,0x0D,CommonUtility.charToByteAscii('L'),0,0,0,0,0,0,0,check};
			if(characteristics == null){
				Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
			}else{
				for(BluetoothGattCharacteristic mBluetoothGattCharacteristic : characteristics){
					mBluetoothLEService.writeCharacteristic(mBluetoothGattCharacteristic, sendvalue);
				}
			}
		}
	}
	
	/*
	 * 以设备地址连接蓝牙，连接失败时提示"连接失败"
	 */
	private void connecting(BluetoothDevice currentDevic){
		if(mBluetoothLEService != null){
			// connnect holds whether the connect request was accepted; the real link state comes
			// later through the DISCONNECTED and SERVICES_DISCOVERED broadcasts.
			connnect = mBluetoothLEService.connect(currentDevic.getAddress());
			if(!connnect){
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/*
	 * 获取charc
	 * 		 在onServicesDiscovered之后调
	 */
	private ArrayList<BluetoothGattCharacteristic> getCharacteristic(){
		// Flattens the characteristics of all discovered services into one list; it runs inside
		// NotifyThread after the SERVICES_DISCOVERED broadcast.
		ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
		List<BluetoothGattService> services = mBluetoothLEService.getServices();
		for(int i=0;i<services.size();i++){
			BluetoothGattService gattService = services.get(i);
			List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
			for(BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics){
				charas.add(bluetoothGattCharacteristic);
			}
		}
		return charas;
	}
	
	/*
	 * 设置数据接收通道：在onServicesDiscovered之后调
	 */
	private void setNotifyReceive(ArrayList<BluetoothGattCharacteristic> characteristics){
		// Empty or null lists are skipped; properties are only logged, and the UUID match alone
		// decides which characteristic gets notifications.
		if(characteristics != null && characteristics.size() > 0){
			for(BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics){
				final int flage = bluetoothGattCharacteristic.getProperties();
				System.out.println("flage "+flage);
				if(UUID_NOTYFY.equals(bluetoothGattCharacteristic.getUuid())){
					System.out.println("setCharacteristicNotification  true");
					mBluetoothLEService.setCharacteristicNotification(bluetoothGattCharacteristic, true);
				}
			}
		}
	}
	
	/*
	 * 服务发现后获取特征并设置Notify的线程
	 */
	class NotifyThread extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			
			// Runs off the UI thread; the characteristics field it assigns is what forcelock,
			// forceclose and connectsure later iterate over.
			characteristics = getCharacteristic();
			setNotifyReceive(characteristics);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Back on the UI thread, the screen switches to the connected, lock-up state and the
			// spinner stops before any lock reply has arrived.
			setWidgestate(LOCKUP_STATE);
			stopanimation();
		}
		
	}
	
	/*
	 * 打开蓝牙后执行结果：
	 * 		Activity.RESULT_OK：扫描蓝牙
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful enable request starts the scan; a refusal leaves the screen idle with
	    // the connect button enabled.
	    if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	/*
	 * 绑定蓝牙服务:如果蓝牙参数初始化失败，则提示"Unable to initialize Bluetooth"
	 */
	private final ServiceConnection con = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println("onServiceConnected______________");
			// Cast to the service's LocalBinder, which works only for a service in the same
			// process.
			mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
			// A failed init only shows a toast; the service reference stays set, so connect calls
			// still reach it.
			if (!mBluetoothLEService.initBlepara()) {
				Toast.makeText(context,"Unable to initialize Bluetooth",Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			System.out.println("onServiceDisconnected______________");
			mBluetoothLEService = null;
		}
	};
	
	/*
	 * 监听蓝牙状态与数据接收情况：
	 * 		1.监听断开：setWidgestate（），disconnect（），close（）
	 * 		2.onServicesDiscovered之后，启动NotifyThread设置数据接收通道
	 * 		3.解析收到的数据：升降锁情况setWidgestate（），电量，操作失败
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				
				// Resets connection state and UI, then closes the GATT client so a new connect
				// starts from a fresh link.
				connnect = false;
				setWidgestate(DISCONNECT_STATE);
				stopanimation();
				mBluetoothLEService.disconnect();
	        	mBluetoothLEService.close();
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// Marks the link usable and hands characteristic lookup and notification setup to
				// NotifyThread.
				connnect = true;
				NotifyThread mNotifyThread = new NotifyThread();
				mNotifyThread.execute();
			} else if ("com.example.bluetooth.le.ACTION_DATA_RECEICE".equals(action)) {	
				
				// Any data packet counts as a reply and stops the spinner and its timeout, even if
				// it is not one of the letters handled below.
				stopanimation();
				content = intent.getByteArrayExtra("content");
				// Requires at least six bytes so index 4 can be read safely; shorter packets are
				// ignored after the spinner stops.
				if(content.length > 5){
					// M or N shows the lowered-lock image, stores LOCKUP_STATE so the next tap
					// sends G, and shows a dialog that closes the screen when dismissed.
					if(content[4] == CommonUtility.charToByteAscii('M')||content[4] == CommonUtility.charToByteAscii('N')){
						setWidgestate(LOCKDOWN_STATE);
						lockstate = LOCKUP_STATE;
						// Reads the first order, so it relies on the order list having loaded with
						// at least one item.
						if(resOrder.data.items.get(0).applytype == 3){
							showpromatDialog("车位锁已降下，您可以把车停入泊位，车辆驶离以后车位锁在租用期间会自动升起", true);
						}else{
							showpromatDialog("车位锁已降下，您可以把车停入泊位，停好车之后系统会自动结束订单", true);
						}
						
					}else if(content[4] == CommonUtility.charToByteAscii('O')){
						// O shows the raised-lock image and stores LOCKDOWN_STATE, so the next tap
						// sends F.
						setWidgestate(LOCKUP_STATE);
						lockstate = LOCKDOWN_STATE;	
					}else if(content[4] == CommonUtility.charToByteAscii('P')){
						StringBuffer bat = new StringBuffer();
						// Reads up to two bytes after the command byte as characters; with a
						// six-byte packet only index 5 is used.
						for(int w = 5;w < 7 && w < content.length;w ++){
							bat.append(CommonUtility.byteAsciiToChar(content[w]));
						}
						String battery_stre = bat.toString();
						// Stays 0 when the text is empty or not a number, which then selects the
						// empty battery icon.
						int battery_num = 0;
						if(!battery_stre.equals("")){
							try{
								battery_num = Integer.parseInt(battery_stre);
							}catch(Exception e){}
						}
						// Thresholds pick one of six icons, for example a reading of 57 is below
						// 64 but at least 46 and selects icon_battery_state3; a negative value
						// matches no branch and keeps the previous icon.
						if(battery_num >= 82){
							battery.setImageResource(R.drawable.icon_battery_state5);
						}else if(battery_num >= 64){
							battery.setImageResource(R.drawable.icon_battery_state4);
						}else if(battery_num >= 46){
							battery.setImageResource(R.drawable.icon_battery_state3);
						}else if(battery_num >= 28){
							battery.setImageResource(R.drawable.icon_battery_state2);
						}else if(battery_num >= 10){
							battery.setImageResource(R.drawable.icon_battery_state1);
						}else if(battery_num >= 0){
							battery.setImageResource(R.drawable.icon_battery_empty);
						}
						battery.setVisibility(View.VISIBLE);
					}else if(content[4] == CommonUtility.charToByteAscii('m')||content[4] == CommonUtility.charToByteAscii('n')||content[4] == CommonUtility.charToByteAscii('o')||content[4] == CommonUtility.charToByteAscii('p')){
						toast("操作失败");
					}
				}
			}
		}
	};

	private ResultHandler handler = new ResultHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sends the L frame through connectsure, which itself checks connnect.
			case CONNECTSURE:
				connectsure();
				break;
			// Raised 15 s after startanimation if no reply, disconnect or discovery arrived; it
			// only counts when the link is not up.
			case UNCONNECT:
				stopanimation();
				if(!connnect){
					unconcount++;
					// Example: the first timeout shows the prompt dialog without closing the
					// screen, the second and later ones show the Bluetooth dialog that offers
					// cancelling the order.
					if(unconcount >= 2){
						showBleDialog();
					}else{
						showpromatDialog("请确认蓝牙已打开或靠近车位锁",false);
					}
				}
				break;
			//请求结果，arg1为请求标识
			case ResultHandler.RESPONSE_SUCCESS:
				// arg1 is the tag given to HttpResponseHandler: 1 for the order list and 0 for the
				// cancel request.
				if(msg.arg1 == 1){//订单列表
					resOrder = (ResOrder)msg.obj;
					// Scanning starts only when at least one active order exists; a null or empty
					// list shows the empty view and Bluetooth stays untouched.
					if(resOrder.data.items != null){
						if(resOrder.data.items.size() > 0){
							empty.setVisibility(View.GONE);
							lockview.setVisibility(View.VISIBLE);
							report.setVisibility(View.VISIBLE);
							title.setText(resOrder.data.items.get(0).berthcode+"号泊位");
							// Adapter lookup must come before openble, which returns early on a
							// null adapter.
							initBuletooth();
							openble();
						}else{
							empty.setVisibility(View.VISIBLE);
							lockview.setVisibility(View.GONE);
						}
					}else{
						empty.setVisibility(View.VISIBLE);
						lockview.setVisibility(View.GONE);
					}
				}else if(msg.arg1 == 0){//取消订单
					showpromatDialog("取消订单成功", true);
				}
				break;
			default:
				break;
			}
		};
	};
	
	//订单列表
	private void requestOrderlist() {
		// Asks for page 1 of the user's orders with orderstatus=2; the result comes back to
		// handler tagged 1.
		String url = HttpUrl.GetOrderList_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber + "&orderstatus=2&pageindex=1";
		RequstClient.get(this, url, new HttpResponseHandler(this,handler,1,new ResOrder(), null));
	}
	
	//取消订单
	private void requestCancelOrder() {
		// Requires resOrder with at least one item; it cancels the first order only.
		String url = HttpUrl.CancelOrder_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber 
				+ "&ordercode=" + resOrder.data.items.get(0).bargainordercode;
		RequstClient.get(this, url, new HttpResponseHandler(this,handler,0,new ResCancelOrder(), "取消订单中..."));
	}
	//提示Dialog;状态提示Dialog
	private void showpromatDialog(String msg,final Boolean isfinish){
		if(!ParkActivity.this.isFinishing()){
			// A dialog is built only when none is showing, so repeated calls while one is open are
			// ignored, including their new message.
			if(promatDialog == null){
		    	promatDialog = new PromatDialog(context);
		    	// Any key, including back, dismisses the dialog and clears the field so the next
		    	// call can build a new one.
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
		    	// Pins the dialog a quarter of the application height below the top edge, centred
		    	// horizontally.
		    	lp.y = YueparkApplication.getHEIGHT()/4;
		    	window.setAttributes(lp);
		    	promatDialog.show();
		    	TextView content = (TextView)promatDialog.findViewById(R.id.dialog_promat_content);
		    	View sure = promatDialog.findViewById(R.id.dialog_promat_sure);
		    	View del = promatDialog.findViewById(R.id.dialog_promat_del);
		    	content.setText(msg);
		    	sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(promatDialog != null){
							promatDialog.dismiss();
							promatDialog = null;
						}
						// When isfinish is true both buttons close the whole screen, not only the
						// dialog.
						if(isfinish){
							finish();
						}
					}
				});
		    	del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(promatDialog != null){
							promatDialog.dismiss();
							promatDialog = null;
						}
						if(isfinish){
							finish();
						}
					}
				});
		    }
		}
	}
	//客服电话Dialog
	private void showtelDialog(){
		if(!ParkActivity.this.isFinishing()){
			// Same build-once pattern as showpromatDialog, with a call button and a close button.
			if(telDialog == null){
		    	telDialog = new TelDialog(context);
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
		    	lp.y = YueparkApplication.getHEIGHT()/4;
		    	window.setAttributes(lp);
		    	telDialog.show();
		    	View Tel = telDialog.findViewById(R.id.dialog_tel_phone);
		    	View del = telDialog.findViewById(R.id.dialog_tel_del);
		    	// ACTION_CALL dials directly without the dialer screen, which Android allows only
		    	// with the CALL_PHONE permission.
		    	Tel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(telDialog != null){
							telDialog.dismiss();
							telDialog = null;
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);//直接拨打
						intent.setData(Uri.parse("tel:01000000000"));
						context.startActivity(intent);
					}
				});
		    	del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(telDialog != null){
							telDialog.dismiss();
							telDialog = null;
						}
					}
				});
		    }
		}
	}
	//蓝牙连接时多次不成功的Dialog
	private void showBleDialog(){
		if(!ParkActivity.this.isFinishing()){
			// Shown after repeated connection timeouts; its lock button cancels the current order
			// and its close button just dismisses.
			if(bleDialog == null){
		    	bleDialog = new BleDialog(context);
		    	bleDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						bleDialog.dismiss();
						bleDialog = null;
						return false;
					}
				});
		    	bleDialog.setCanceledOnTouchOutside(false);
		    	Window window = bleDialog.getWindow();
		    	window.setGravity(Gravity.CENTER_HORIZONTAL);
		    	bleDialog.show();
		    	final ImageView close = (ImageView)bleDialog.findViewById(R.id.dialog_bleremind_close);
		    	Button lock = (Button)bleDialog.findViewById(R.id.dialog_bleremind_lock);
		    	ButtonUtility.setButtonFocusChanged(lock);
		    	// The dialog is dismissed before the cancel request, which shows its own progress
		    	// text and reports success through the handler with arg1 0.
		    	lock.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bleDialog != null){
							bleDialog.dismiss();
							bleDialog = null;
						}
						requestCancelOrder();
					}
				});
		    	close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bleDialog != null){
							bleDialog.dismiss();
							bleDialog = null;
						}
					}
				});
		    	close.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						ImageUtility.setImageAlpha(close, motionEvent.getAction());
						return false;
					}
				});
		    }
		}
	}
	
	/* 
	 * 蓝牙扫描结果进行匹配：
	 * 		扫描记录的十六进制字符串包含mobilecode的设备即为车位锁
	 */
	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Matching is a plain substring test on the whole scan record converted to hex text,
			// so the number may appear anywhere in the advertisement.
			String code = CommonUtility.bytesToHexString(scanRecord);
			if(code.contains(mobilecode.toString())){
				// The scan callback may run off the UI thread, so stopping the scan and connecting
				// are posted to the main looper.
				Handler mainhandler = new Handler(Looper.getMainLooper());
				mainhandler.post(new Runnable() {
					@Override
					public void run() {
						// Stopping the scan before connecting keeps later matches of this scan
						// from triggering more connects.
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						code_device = device;
						connecting(code_device);
					}
				});
			}
		}
	};
}
