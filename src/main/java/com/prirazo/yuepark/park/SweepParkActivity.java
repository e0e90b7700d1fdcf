/*
 * Runs one parking-lock session over Bluetooth LE: it gets the lock's password from the server
 * after a QR scan, or takes it from the launching intent, then scans for an advertisement whose
 * record contains that password and connects to that device. Once services are discovered,
 * NotifyThread enables notifications and sends a status query. The status reply decides, through
 * control_type, whether to lower or raise the lock right away or to ask first in a pay dialog.
 * Lock replies arrive as broadcast chunks that are merged into total_content, and they trigger
 * server reports whose answers come back to handler and pick the next screen. The fields connnect,
 * parkcode, type, control_type and machineStatus carry this state between the callbacks, which all
 * meet on handler.
 */
package com.prirazo.yuepark.park;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.center.RechargeRemindActivity;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResCancelOrder;
import com.prirazo.yuepark.data.ResCodeApply;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.service.BluetoothLEService;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.CommonUtility;
import com.prirazo.yuepark.util.DateDeserializer;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;
import com.prirazo.yuepark.widget.PayDialog;

import java.util.ArrayList;
import java.util.Timer;

public class SweepParkActivity extends BaseActivity {

    /**
     * Request code of the system enable-Bluetooth prompt, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;


    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_backview)
    View backview;

    @Bind(R.id.sweeppark_circle)
    ImageView circle;
    @Bind(R.id.sweeppark_imglock)
    ImageView imglock;
    @Bind(R.id.sweeppark_lockstate)
    ImageView lockstate;
    @Bind(R.id.sweeppark_remind)
    TextView remind;
    @Bind(R.id.sweeppark_finishremind)
    TextView finishremind;
    @Bind(R.id.sweeppark_retry)
    Button retry;

    private Animation operatingAnim;
    /**
     * Delay passed to postDelayed in startanimation: 15000 ms means the TIMEOUT message is sent 15
     * s after an attempt starts unless stopanimation runs first.
     */
    private int outtime = 15000; //连接超时时间
    private String qrcode;
    /**
     * Stays null until a password is known. While it is null the scan callback matches no device,
     * and the TIMEOUT text blames the network instead of the lock.
     */
    private String parkcode = null;
    private Context context;
    /**
     * what-codes of messages this activity sends to its own handler.
     */
    private static final int RECONNECT = 55;
    private static final int REPEAT = 66;
    private static final int GETSTATUS = 77;
    private static final int TIMEOUT = 99;
    /**
     * Becomes true only when services are discovered and false only in reconcected. Every command
     * method refuses to write while it is false.
     */
    private boolean connnect = false;
    /**
     * True from startanimation until stopanimation, so the delayed check sends TIMEOUT only while
     * an attempt is still running.
     */
    private boolean timeout;
    private int attempt; //startanimation calls so far; only the latest one's timeout check fires
    private PayDialog payDialog = null;
    private BluetoothLEService mBluetoothLEService; //蓝牙连接服务
    private BluetoothAdapter mBluetoothAdapter; //蓝牙适配器
    private Timer timer = null;
    private Timer mtimer = null;
    private int type = 0; //停车类型
    private String ordercode = ""; //手机订单编号
    private String sharetime = ""; //余额不足提示信息
    private double price; //价格
    private String berthcode; //车位编码
    private int parkDuration; //停车时长
    /**
     * head, head1 and head2 open every command frame, in the order head, head1, head2.
     */
    private byte head1 = (byte) 0xfe;
    private byte head2 = (byte) 0xff;
    private byte head = (byte) 0xfd;
    private byte check;
    private byte[] content;
    /**
     * Notification chunks are appended here until a terminating chunk arrives. It is then
     * dispatched and reset to empty.
     */
    private byte[] total_content = new byte[0];
    /**
     * -1 until a lock reply arrives, 1 after an 'M' or 'N' reply, 0 after an 'O' reply. The
     * berth-status success branch uses it to choose the next screen.
     */
    private int machineStatus = -1;
    private String str_remind;
    /**
     * Filled by NotifyThread after service discovery. While it is null, each command shows a toast
     * instead of writing.
     */
    public ArrayList<BluetoothGattCharacteristic> characteristics;
    /**
     * Sent as byte 5 of the lock and raise frames. It is '1' for app parking or when the server
     * reports isfree 1.
     */
    private char isfree = '0';  //是否免费
    private BluetoothDevice code_device; //二维码蓝牙
    //锁状态
    private int mode;
    private int ilockstate;
    private int safestate;
    private int getwaystate;
    private int channel;
    private String voltage;
    private String sensitivity;
    private int berthstate;
    private String version;
    private String clock;
    private String berthno;
    /**
     * -1 at first. 0 when the password came in a status "12" reply, 1 when the status reply should
     * lead straight to a lock or raise command, 2 when the pay dialog must confirm first.
     */
    private int control_type = -1; //申请车位 或 解锁停车

    private ResultHandler handler = new ResultHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 on the RESPONSE_ codes is the request kind passed to HttpResponseHandler: 1
            // password apply, 0 cancel order, 2 set berth status, 3 report lock status.
            switch (msg.what) {
                case RECONNECT:
                    connecting();
                    break;

                case REPEAT:
                    // The command is sent only while connected. When the link is down this message
                    // is dropped without notice.
                    if (connnect) {
                        if (type == 1 || type == 3) {
                            forcelock(isfree);
                        } else if (type == 2) {
                            forceclose(isfree);
                        }
                    }
                    break;

                case GETSTATUS:
                    getstatus();
                    break;

                case TIMEOUT:
                    stopanimation();
                    // A null parkcode means no password has arrived, so the hint points at the
                    // network rather than the lock.
                    if (parkcode != null) {
                        remind.setText("连接车位锁超时,请重试");
                        retry.setVisibility(View.VISIBLE);
                    }
                    else {
                        remind.setText("请检查网络是否稳定");
                        retry.setVisibility(View.VISIBLE);
                    }
                    break;


                case ResultHandler.RESPONSE_FAIL: //接口返回，arg1 为请求类型
                    // A reply with status "12" still carries a password even though it arrives as
                    // a failure.
                    if (msg.arg1 == 1) { //车位密码申请接口
                        ResCodeApply resCodeApply = (ResCodeApply) msg.obj;
                        if (resCodeApply.status.equals("12")) {            //车位锁密码获取成功
                            str_remind = resCodeApply.msg;
                            parkcode = resCodeApply.data.parkPwd;
                            berthcode = resCodeApply.data.berthCode;
                            // With control_type 0, retry clears the password and applies again,
                            // and a successful status report ends in the allocation-failed
                            // message.
                            control_type = 0;

                        } else if (resCodeApply.status.equals("0")) {    //车位锁密码获取失败
                            stopanimation();
                            remind.setText(resCodeApply.msg);
                        }
                        else if (resCodeApply.status.equals("15")){  //余额不足
                            setFinishStyle(FinishStyle.FINISH_NONE);
                            stopanimation();
                            remind.setText(resCodeApply.msg);
                            // On insufficient balance the recharge screen replaces this one.
                            Intent i = new Intent(context, RechargeRemindActivity.class);
                            presentActivity(i);
                            finish();
                        }
                    } else if (msg.arg1 == 0 || msg.arg1 == 2) { //结束订单或设置泊位状态接口
                        stopanimation();
                        ResBase resBase = (ResBase) msg.obj;
                        remind.setText(resBase.msg);
                        retry.setVisibility(View.VISIBLE);
                    }
                    break;

                case ResultHandler.RESPONSE_SUCCESS: //接口返回，arg1 为请求类型
                    if (msg.arg1 == 1) { //车位密码接口
                        ResCodeApply resCodeApply = (ResCodeApply) msg.obj;
                        parkcode = resCodeApply.data.parkPwd;
                        berthcode = resCodeApply.data.berthCode;
                        berthno = resCodeApply.data.qrcodemsg;
                        sharetime = resCodeApply.data.sharetime;
                        // Values other than 0 and 1 leave isfree at its previous value, which
                        // starts at '0'.
                        if (resCodeApply.data.isfree == 0) {
                            isfree = '0'; //收费
                        } else if (resCodeApply.data.isfree == 1) {
                            isfree = '1'; //免费
                        }
                        remind.setText("已为您分配泊位，正在落锁...");

                        // This runs before control_type is overwritten below. If the lock was
                        // connected while control_type was still 0 from a status "12" reply, the
                        // status query is sent now, and its reply is then handled with the new
                        // control_type.
                        if (connnect && control_type == 0){
                            getstatus();
                        }

                        // A null or empty sharetime gives 1, so locking follows the status reply
                        // at once. Any other text gives 2, so the pay dialog shows sharetime
                        // first.
                        if (sharetime != null){
                            if (sharetime.equals("")) {
                                control_type = 1;
                            }
                            else {
                                control_type = 2;
                            }
                        }
                        else {
                            control_type = 1;
                        }

                    } else if (msg.arg1 == 0) {  //结束订单接口
                        stopanimation();
                        ResCancelOrder resCancelOrder = (ResCancelOrder) msg.obj;
                        Intent intent = new Intent("com.prirazo.yuepark.ACTION_FINISHORDER");
                        intent.putExtra("parktimelong", MathsUtil.formateTime("" + resCancelOrder.data.parkduration));
                        // A cost of exactly "0.00" is broadcast as "0". Any other string, such as
                        // "0.0", is passed through unchanged.
                        if (resCancelOrder.data.cost.equals("0.00")) {
                            intent.putExtra("price", "0");
                        } else {
                            intent.putExtra("price", resCancelOrder.data.cost);
                        }
                        // The finish-order broadcast goes out before navigation, and popToActivity
                        // then returns to MainActivity.
                        sendBroadcast(intent);
                        Intent i = new Intent(context, MainActivity.class);
                        popToActivity(i);
                    } else if (msg.arg1 == 2) { //设置泊位状态接口
                        //泊位状态为锁状态且当前APP状态为申请车位则跳转到停车成功界面
                        if (machineStatus == 1) {
                            stopanimation();
                            Intent intent = new Intent("com.prirazo.yuepark.ACTION_CREATEORDER");
                            sendBroadcast(intent);
                            // The berth code and number from the password reply, or from the
                            // app-park intent, are passed on to the success screen.
                            Intent i = new Intent(context, ParkSuccessActivity.class);
                            i.putExtra("berthcode", berthcode);
                            i.putExtra("berthno", berthno);
                            pushActivity(i);
                            finish();
                        }
                        //泊位解锁 跳转到首页
                        else if (machineStatus == 0 && mode == 1) {
                            stopanimation();
                            Intent i = new Intent(context, MainActivity.class);
                            popToActivity(i);
                        }
                    }
                    else if (msg.arg1 == 3 && control_type == 0){   //上报锁状态接口
                        // With control_type 0, a successful status report ends the attempt as a
                        // failed allocation and offers retry.
                        stopanimation();
                        remind.setText("分配不成功,请扫其他车位或重试！");
                        retry.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    };


    private final ServiceConnection con = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("onServiceConnected______________");
            // If initBlepara fails the activity closes. Otherwise openble either asks the user to
            // enable Bluetooth or starts the service-side scan.
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLEService.initBlepara()) {
                toast("设备不支持蓝牙4.0，无法使用此功能");
                finish();
            } else
                openble();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("onServiceDisconnected______________");
            // With the service gone, onDestroy stops only the adapter scan.
            mBluetoothLEService = null;
        }
    };

    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {

                 // Any disconnect triggers a full close and a fresh connect to the same device.
                 reconcected();

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // Writes are allowed only after service discovery. NotifyThread then fetches the
                // characteristics and sends the first status query.
                connnect = true; //连接成功后查询服务
                NotifyThread notifyThread = new NotifyThread();
                notifyThread.execute();
            } else if ("com.example.bluetooth.le.ACTION_DATA_RECEICE".equals(action)) {

                content = intent.getByteArrayExtra("content");

                if (content != null) {

                    // Chunks are merged in arrival order, because one reply can span several
                    // notifications.
                    total_content = CommonUtility.byteMerger(total_content, content);

                    // A frame counts as complete when the latest chunk is longer than 5 bytes and
                    // ends in 0x0A. Byte 4 of the merged buffer then selects the reply kind. For
                    // example, a 20-byte chunk followed by a 12-byte chunk ending in 0x0A is
                    // dispatched once, as a 32-byte buffer. A terminated chunk of 5 bytes or fewer
                    // does not end the frame.
                    if (content.length > 5 && content[content.length - 1] == 0x0A) {

                        if (total_content[4] == CommonUtility.charToByteAscii('M') || total_content[4] == CommonUtility.charToByteAscii('N')) { //落锁
                            setFinishStyle(FinishStyle.FINISH_NONE);
                            // After the lock is lowered, the berth status 1 report is sent. Its
                            // success broadcasts order creation and opens ParkSuccessActivity.
                            machineStatus = 1;
                            requestSetBerthStatus(machineStatus);
                        } else if (total_content[4] == CommonUtility.charToByteAscii('O')) {  //开锁
                            // After an unlock, mode 0 from the last status reply also cancels the
                            // order. The berth status 0 report is sent in every case.
                            machineStatus = 0;
                            if (mode == 0) {
                                requestCancelOrder();
                            }
                            requestSetBerthStatus(machineStatus);
                        } else if (total_content[4] == CommonUtility.charToByteAscii('l')) { //查询状态
                            // A status reply is parsed by status_return, which also decides the
                            // next command.
                            status_return();
                        }
                        else if (total_content[4] == CommonUtility.charToByteAscii('m') || total_content[4] == CommonUtility.charToByteAscii('n') ||
                                total_content[4] == CommonUtility.charToByteAscii('o') || total_content[4] == CommonUtility.charToByteAscii('p')){
                            // Lowercase 'm' to 'p' replies end the attempt with a message asking
                            // the user to move the car off the berth.
                            stopanimation();
                            remind.setText("无法结束订单,请确认已将车辆驶离泊位");
                        }
                        // The reset happens only after a terminated frame, so a reply with an
                        // unrecognized byte 4 is also discarded here.
                        total_content = new byte[0];
                    }
                }
            }
        }
    };

    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // The scan record is turned into hex text and checked with a substring test, so
            // parkcode must use the same digit case that bytesToHexString produces.
            String code = CommonUtility.bytesToHexString(scanRecord);
            if (parkcode != null) {
                if (code.contains(parkcode)) {
                    // Stopping the scan, storing the device and connecting are posted to the main
                    // looper, so they run on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            mBluetoothLEService.stopScan(mLeScanCallback);
                            code_device = device;
                            connecting();
                        }
                    });
                }
            }
        }
    };

    /**
     * The views are bound and initViews loads operatingAnim before startanimation, because
     * startanimation uses circle, retry and that animation. The intent extras then pick one of
     * three modes: qrcode for scan parking (type 1), parkcode for ending an order (type 2),
     * apppark for app parking (type 3).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweeppark);
        context = this;
        ButterKnife.bind(this);
        initBuletooth();
        initViews();

        startanimation();
        if (getIntent().hasExtra("qrcode")) { //扫码停车
            qrcode = getIntent().getStringExtra("qrcode");
            // qrcode is assigned first because the apply URL reads it.
            requestBerthCodeApply();
            remind.setText("正在为您分配车位,请稍后...");
            type = 1;
            title.setText("扫码停车");
        }
        else if (getIntent().hasExtra("parkcode")) { //结束订单

            parkcode = getIntent().getStringExtra("parkcode");
            ordercode = getIntent().getStringExtra("ordercode");
            parkDuration = getIntent().getIntExtra("parkDuration", 0);
            price = getIntent().getDoubleExtra("price", 0.0);
            remind.setText("正在为您结束订单，请稍后...");
            type = 2;
            title.setText("结束订单");
            finishremind.setVisibility(View.VISIBLE);
            // Ending an order skips the server apply step. With control_type 1, the status reply
            // leads through REPEAT to forceclose.
            control_type = 1;
        }
        else if (getIntent().hasExtra("apppark")) { //APP停车
            control_type = 1;
            parkcode = getIntent().getStringExtra("parkPwd");
            berthcode = getIntent().getStringExtra("berthcode");
            berthno = getIntent().getStringExtra("berthno");
            remind.setText("正在为您解锁停车，请稍后...");
            type = 3;
            // App parking always sends the free flag.
            isfree = '1';
            title.setText("解锁停车");
        }


        Intent intent = new Intent(this, BluetoothLEService.class);
        // openble runs from onServiceConnected once this binding completes.
        bindService(intent, con, Context.BIND_AUTO_CREATE);

        if (mBluetoothAdapter != null) {
            // This scan starts on the adapter at once, and openble starts another one through the
            // service after binding. Both use the same callback.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, so lock replies that arrive
        // while the activity is paused are not seen.
        registerReceiver(mGattUpdateReceiver,
                CommonUtility.makeGattUpdateIntentFilter());

    }

    @Override
    protected void onPause() {

        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {

        // Scan, connection and GATT are shut down before unbinding so nothing outlives the
        // binding. Before the service binds, or after it disconnected, only the scan started on
        // the adapter is left to stop.
        if (mBluetoothLEService != null) {
            mBluetoothLEService.stopScan(mLeScanCallback);
            mBluetoothLEService.disconnect();
            mBluetoothLEService.close();
        } else if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        unbindService(con);
        mBluetoothLEService = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        super.onDestroy();
    }


    private void initViews() {

        ButtonUtility.setButtonFocusChanged(retry);
        // Loaded here and only played by startanimation, which skips the animation while this is
        // null.
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.circle_sweep);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startanimation();
                remind.setText("正在重试，请稍后...");

                // Retry branches first on control_type, then on type. Each branch resumes from the
                // furthest step that already succeeded: re-apply, scan, connect, or resend the
                // command.
                if (control_type == 0){ //申请车位
                    // No password until the new reply, so the scan matches no device meanwhile.
                    parkcode = null;
                    if (!connnect) {
                        mBluetoothLEService.startScan(mLeScanCallback);
                    }
                    requestBerthCodeApply();
                }
                else if (type == 1 || type == 3) { //扫码停车或解锁停车
                    if (parkcode == null) {
                        requestBerthCodeApply();
                    } else {
                        if (code_device != null) {
                            if (connnect) {
                                getstatus();
                            } else {
                                connecting();
                            }
                        } else {
                             mBluetoothLEService.startScan(mLeScanCallback);
                        }
                    }
                } else if (type == 2) {  //结束订单
                    // Ending an order resends forceclose directly rather than querying status
                    // again.
                    if (code_device != null) {
                        if (connnect) {
                            forceclose(isfree);
                        } else {
                            connecting();
                        }
                    } else {
                        mBluetoothLEService.startScan(mLeScanCallback);
                    }
                }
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
                // Returning false lets the click listener still receive the touch and finish the
                // activity.
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
    }

    /**
     * Starts the spinner, disables retry and arms a 15 s check. Each call increments attempt and
     * captures its value, so the delayed check only sends TIMEOUT if no later call has started
     * another attempt.
     */
    private void startanimation() {

        if (operatingAnim != null) {
            circle.startAnimation(operatingAnim);
        }
        // The check fires only if stopanimation has not cleared timeout in the meantime and no
        // later startanimation call has started a new attempt.
        final int current = ++attempt;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timeout && current == attempt) {
                    handler.sendEmptyMessage(TIMEOUT);
                }
            }
        }, outtime);

        // Alpha 125 out of 255 draws the disabled retry button at about half opacity.
        retry.setEnabled(false);
        retry.getBackground().setAlpha(125);
        // timeout is set after posting, which is fine because the check cannot run before outtime
        // has passed.
        timeout = true;
    }

    private void stopanimation() {

        circle.clearAnimation();
        // Clearing the flag makes any pending timeout check do nothing.
        timeout = false;
        retry.setEnabled(true);
        retry.getBackground().setAlpha(255);
    }

    /**
     * 初始化蓝牙
     */
    private void initBuletooth() {
        System.out.println("initBuletooth______________");

        // finish() does not return from this method, so the adapter is still looked up on devices
        // without BLE.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            toast("设备不支持蓝牙4.0");
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * 开启蓝牙
     */
    private void openble() {

        // When BLE is off, the scan starts only after the user accepts the prompt, in
        // onActivityResult.
        if (!mBluetoothLEService.isBleEnable()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            mBluetoothLEService.startScan(mLeScanCallback);

        }
    }

    /**
     * 连接车位锁蓝牙设备
     */

    private void connecting() {

        // Does nothing until the service is bound and a matching device has been found.
        if (mBluetoothLEService != null) {
            if (code_device != null) {
                // connect reports whether the attempt started; connnect is set true only on
                // service discovery.
                if (!mBluetoothLEService.connect(code_device.getAddress())) {
                    Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    private void reconcected() {
        // Cleared first so that commands sent during the reconnect are refused until services are
        // discovered again.
        connnect = false;

        mBluetoothLEService.disconnect();
        mBluetoothLEService.close();
        connecting();
    }

    private void showpayDialog(String msg) {

        // No dialog is created on a finishing activity, and while one is already showing a second
        // call changes nothing.
        if (isFinishing()) {
            return;
        }

        if (payDialog == null) {
            payDialog = new PayDialog(context);
            payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Any key event, the back key included, dismisses the dialog. Returning false
                    // leaves the event to default handling.
                    payDialog.dismiss();
                    payDialog = null;

                    return false;
                }
            });
            payDialog.setCanceledOnTouchOutside(false);

            Window window = payDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.TOP);
            // With TOP gravity, lp.y places the dialog one quarter of the screen height down.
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

                    remind.setText("已为您分配泊位，正在落锁...");
                    // After confirmation, REPEAT is sent 500 ms later, and it lowers or raises the
                    // lock according to type.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(REPEAT);
                        }
                    }, 500);

                }
            });

            order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (payDialog != null) {
                        payDialog.dismiss();
                        payDialog = null;
                    }
                    // The order button closes the activity without sending any command.
                    finish();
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
    /**
     * 落锁
     */
    private void forcelock(char isfree) {
        // Builds the lowering frame as 14 bytes: the three header bytes, 0x0E (14, equal to the
        // frame length), 'F', the isfree byte, seven zeros, and the check byte.
        if (!connnect) {
            Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
            return;
        }

        // XOR with 0 changes nothing, so check is the XOR of the six leading bytes. A receiver
        // that XORs all 14 bytes therefore gets 0.
        check = (byte) (head ^ head1 ^ head2 ^ (byte) 0x0E ^ CommonUtility.charToByteAscii('F')
                ^ CommonUtility.charToByteAscii(isfree) ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0);

        byte[] sendvalue = new byte[]{head, head1, head2, (byte) 0x0E, CommonUtility.charToByteAscii('F'), CommonUtility.charToByteAscii(isfree), 0, 0, 0, 0, 0, 0, 0, check};

        if (characteristics == null) {
            Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
        } else {
            // The same frame is written to every characteristic NotifyThread collected.
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (mBluetoothLEService != null) {
                    mBluetoothLEService.writeCharacteristic(characteristic,
                            sendvalue);
                }
            }
        }
    }

    /**
     * 升锁
     */
    private void forceclose(char isfree) {
        // Same frame as forcelock except that the command byte is 'G'.
        if (!connnect) {
            Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
            return;
        }


        check = (byte) (head ^ head1 ^ head2 ^ (byte) 0x0E ^ CommonUtility.charToByteAscii('G')
                ^ CommonUtility.charToByteAscii(isfree) ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0);

        byte[] sendvalue = new byte[]{head, head1, head2, (byte) 0x0E, CommonUtility.charToByteAscii('G'), CommonUtility.charToByteAscii(isfree), 0, 0, 0, 0, 0, 0, 0, check};

        if (characteristics == null) {
            Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
        } else {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (mBluetoothLEService != null) {
                    mBluetoothLEService.writeCharacteristic(characteristic,
                            sendvalue);

                }
            }
        }
    }


    /**
     * 查询状态
     */

    private void getstatus() {

        if (!connnect) {
            Toast.makeText(context, "尚未连接设备", Toast.LENGTH_LONG).show();
            return;
        }

        // The query frame has 13 bytes, with 0x0D (13) in byte 3 and 'L' in byte 4. It carries no
        // isfree byte, so one zero fewer follows the command.
        check = (byte) (head ^ head1 ^ head2 ^ (byte) 0x0D ^
                CommonUtility.charToByteAscii('L') ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0 ^ 0);

        byte[] sendvalue = new byte[]{head, head1, head2, (byte) 0x0D, CommonUtility.charToByteAscii('L'), 0, 0, 0, 0, 0, 0, 0, check};

        if (characteristics == null) {
            Toast.makeText(context, "尚未获取服务", Toast.LENGTH_LONG).show();
        } else {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (mBluetoothLEService != null) {
                    mBluetoothLEService.writeCharacteristic(characteristic,
                            sendvalue);

                }
            }
        }
    }


    /**
     * 车位密码申请接口
     */
    private void requestBerthCodeApply() {

        String url = HttpUrl.BerthCodeApply_Url
                + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber
                + "&code=" + qrcode;
        // Request kind 1. The reply reaches the RESPONSE_ cases above with arg1 1, and the
        // password it carries starts the scan match.
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 1, new ResCodeApply(), null));

    }

    private void requestCancelOrder() {
        String url = HttpUrl.CancelOrder_Url
                + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber
                + "&ordercode=" + ordercode
                + "&parkPwd=" + parkcode
                + "&fusestatus=" + safestate;
        // Request kind 0. safestate comes from the last status reply, or is 0 if none arrived.
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 0, new ResCancelOrder(), "结束订单中..."));
    }

    private void requestSetBerthStatus(int machineStatus) {
        // parkStatus is always 0. The machineStatus argument is 1 after a lowering reply and 0
        // after an unlock reply.
        String url = HttpUrl.Setberthstatus_Url
                + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber
                + "&parkStatus=0"
                + "&parkPwd=" + parkcode
                + "&machineStatus=" + machineStatus
                + "&fusestatus=" + safestate
                + "&tstamp=" + DateDeserializer.showDateLog(System.currentTimeMillis());
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 2, new ResBase(), null));
    }

    private void requestSetLockStatus() {
        // Request kind 3. It is only called from status_return, after a device was matched, so
        // code_device is set.
        String url = HttpUrl.SetStatus_Url
                + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber
                + "&getwaystate=" + getwaystate
                + "&channel=" + channel
                + "&voltage=" + voltage
                + "&sensitivity=" + sensitivity
                + "&lockstate=" + ilockstate
                + "&clock=" + DateDeserializer.showDateLog(System.currentTimeMillis())
                + "&berthstate=" + berthstate
                + "&mode=" + mode
                + "&fusestatus=" + safestate
                + "&fwver=" + version
                + "&hwver=0"
                + "&deviceno=" + code_device.getName();
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 3, new ResBase(), null));
    }

    private void status_return() {

        // Needs 32 bytes because the clock digits end at index 31. Shorter status replies are
        // ignored, and nothing is sent next.
        if (total_content.length < 32) {
            return;
        }

        // Fields are parsed only when byte 5 is '0'. A digit outside the listed ones leaves that
        // field at its previous value.
        if (total_content[5] == CommonUtility.charToByteAscii('0')) {
            if (total_content[6] == CommonUtility.charToByteAscii('0')) {  //0x30 00
                mode = 0;
            } else if (total_content[6] == CommonUtility.charToByteAscii('1')) {  //0x31 01
                mode = 1;
            } else if (total_content[6] == CommonUtility.charToByteAscii('2')) {  //0x32 02
                mode = 2;
            }

            if (total_content[7] == CommonUtility.charToByteAscii('0')) { //0x30 00
                ilockstate = 0;
            } else if (total_content[7] == CommonUtility.charToByteAscii('1')) {  //0x31 01
                ilockstate = 1;
            } else if (total_content[7] == CommonUtility.charToByteAscii('2')) { //0x32 02
                ilockstate = 2;
            }

            if (total_content[8] == CommonUtility.charToByteAscii('0')) {
                safestate = 0;
            } else if (total_content[8] == CommonUtility.charToByteAscii('1')) {
                safestate = 1;
            }

            if (total_content[9] == CommonUtility.charToByteAscii('0')) {  //0x30 00
                getwaystate = 0;
            } else if (total_content[9] == CommonUtility.charToByteAscii('1')) {  //0x31 01
                getwaystate = 1;
            }

            // Integer.parseInt throws NumberFormatException if byte 10 or byte 12 is not a digit.
            channel = Integer.parseInt("" + CommonUtility.byteAsciiToChar(total_content[10]));
            berthstate = Integer.parseInt("" + CommonUtility.byteAsciiToChar(total_content[12]));
            sensitivity = "" + CommonUtility.byteAsciiToChar(total_content[13]);
            // Two single digits are joined with a dot. For example, characters '3' and '6' give a
            // voltage of "3.6".
            voltage = CommonUtility.byteAsciiToChar(total_content[14]) + "." + CommonUtility.byteAsciiToChar(total_content[15]);
            version = CommonUtility.byteAsciiToChar(total_content[16]) + "." + CommonUtility.byteAsciiToChar(total_content[17]);
            String year = "";
            String month = "";
            String day = "";
            String hour = "";
            String min = "";
            String sec = "";

            // Indices 18 to 31 hold 14 characters: four for the year, then two each for month,
            // day, hour, minute and second.
            for (int i = 18; i < 22; i++) {
                year += CommonUtility.byteAsciiToChar(total_content[i]);
            }
            for (int i = 22; i < 24; i++) {
                month += CommonUtility.byteAsciiToChar(total_content[i]);
            }
            for (int i = 24; i < 26; i++) {
                day += CommonUtility.byteAsciiToChar(total_content[i]);
            }
            for (int i = 26; i < 28; i++) {
                hour += CommonUtility.byteAsciiToChar(total_content[i]);
            }
            for (int i = 28; i < 30; i++) {
                min += CommonUtility.byteAsciiToChar(total_content[i]);
            }
            for (int i = 30; i < 32; i++) {
                sec += CommonUtility.byteAsciiToChar(total_content[i]);
            }

            clock = year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + sec;

            // The status report is always sent first, then control_type picks the step: 1 sends
            // REPEAT after 500 ms, and 2 shows the pay dialog.
            requestSetLockStatus();
            if (control_type == 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(REPEAT);
                    }
                }, 500);
            }
            else if (control_type == 2){
                // Control type 2 is set only when sharetime is non-empty, so it is not null here.
                if (!sharetime.equals("")){
                    showpayDialog(sharetime + "是否确定停车？");
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user declines the enable prompt, no scan starts, and only the timeout ends the
        // attempt.
        if (requestCode == REQUEST_ENABLE_BT

                && resultCode == Activity.RESULT_OK) {
            mBluetoothLEService.startScan(mLeScanCallback);
        }
    }


    /**
     * The characteristics are fetched and notifications are enabled off the UI thread. The 500 ms
     * pause comes before the first query.
     */
    class NotifyThread extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            characteristics = mBluetoothLEService.getCharacteristic();
            mBluetoothLEService.setNotifyReceive(characteristics);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the UI thread and sends the first status query. Its reply
            // drives the rest of the session.
            getstatus();
        }

    }
}
