/*
 * Drives the home screen. On create it binds views, builds a pager whose page 0 shows either a
 * scan entry or the current parking order and whose optional page 1 opens lock control, registers
 * a broadcast receiver and starts the location service. When signed in, it polls the current order
 * every 20 s through a Timer that posts CURRENT_ORDER to a ResultHandler. Each network request
 * gives HttpResponseHandler that handler plus an integer tag, and handleMessage reads the tag from
 * msg.arg1 to update shared state such as resCurorder, lockInfos and the static resCarno.
 * setviewpages re-inflates the pages and repoints the order TextViews, so later updates go to the
 * newest page. Child screens report back through onActivityResult, where login starts polling and
 * logout stops it.
 */
package com.prirazo.yuepark;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirazo.yuepark.camera.SweepActivity;
import com.prirazo.yuepark.center.CreatePlateActivity;
import com.prirazo.yuepark.center.LockControlActivity;
import com.prirazo.yuepark.center.LoginActivity;
import com.prirazo.yuepark.center.MessageActivity;
import com.prirazo.yuepark.center.RechargeMoneyActivity;
import com.prirazo.yuepark.center.RechargeRemindActivity;
import com.prirazo.yuepark.center.UserCenterActivity;
import com.prirazo.yuepark.center.UserLockActivity;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.CarnoInfo;
import com.prirazo.yuepark.data.LockInfo;
import com.prirazo.yuepark.data.OrderInfo;
import com.prirazo.yuepark.data.ResBalance;
import com.prirazo.yuepark.data.ResCarno;
import com.prirazo.yuepark.data.ResCurorder;
import com.prirazo.yuepark.data.ResOrder;
import com.prirazo.yuepark.data.ResParking;
import com.prirazo.yuepark.data.ResUserLock;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.park.CurrentOrderActivity;
import com.prirazo.yuepark.park.MapActivity;
import com.prirazo.yuepark.park.OrderDetailActivity;
import com.prirazo.yuepark.park.SweepParkActivity;
import com.prirazo.yuepark.service.LocationService;
import com.prirazo.yuepark.share.ShareActivity;
import com.prirazo.yuepark.util.AnimationUtility;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.RotateAnimation;
import com.prirazo.yuepark.widget.ComproDialog;
import com.prirazo.yuepark.widget.FixedSpeedScroller;
import com.prirazo.yuepark.widget.MyViewPager;
import com.prirazo.yuepark.widget.PayDialog;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity{


    private Context context;
    /**
     * Reused by onClick and the add-car listener for each navigation intent. It holds only the
     * last intent built.
     */
    Intent i=null;
    @Bind(R.id.main_carpages)
    MyViewPager CarPager;
    @Bind(R.id.main_msgimg)
    ImageView msg_img;
    @Bind(R.id.main_user)
    View usr_view;
    @Bind(R.id.main_message)
    View message;
    @Bind(R.id.main_info)
    View info;
    @Bind(R.id.view_carpages)
    View view_carpages;
    @Bind(R.id.main_curorder)
    View view_curorder;
    @Bind(R.id.main_parkapp)
    View parkapp;
    @Bind(R.id.main_parknav)
    View parknav;
    @Bind(R.id.main_parking)
    View parking;
    @Bind(R.id.main_launch)
    View launch;
    @Bind(R.id.main_address)
    TextView address;
    @Bind(R.id.main_finishremind)
    TextView finish_remind;

    /**
     * Backing array for CarPageAdapter. setviewpages, setnoCarView and sethasCarView each replace
     * it and then call notifyDataSetChanged so the pager rebuilds from the new array.
     */
    private  View[] viewpages;
    private CarPageAdapter adapter;
    /**
     * These point into views of the most recently inflated page. setviewpages reassigns the order
     * fields and the car-page methods reassign carno, so writes after a rebuild reach only the new
     * page.
     */
    private TextView carno,parkname,berthcode,hour,hour_txt,min,price,remind;
    private Button finish;
    /**
     * LAUNCH and CURRENT_ORDER are handler message codes. The other three are
     * startActivityForResult request codes, which onActivityResult matches.
     */
    private static final int LAUNCH=0X01;
    private static final int CURRENT_ORDER=0x61;
    private static final int ARREARS_PAY=0x60;
    private static final int Request_Logout =0x62;
    private static final int Request_Login =0x63;
    /**
     * Filled by the lock-list response (tag 2) and cleared before each fill. Its size decides
     * between one and two pages, and on a page 1 tap between the single lock's control screen and
     * the lock list.
     */
    private List<LockInfo> lockInfos=new ArrayList<LockInfo>();
    /**
     * Appended to by tag 3 responses and never cleared in this class. setflipview reads only the
     * first entry.
     */
    private List<OrderInfo> orderInfos=new ArrayList<OrderInfo>();

    /**
     * True while the car-pager side of view_carpages is showing. setflipview toggles it, and
     * sethasCarView rebuilds car pages only while it is true.
     */
    private Boolean iscarpage=true;
    /**
     * Lets setflipview switch sides just once per animation, on the first frame past the halfway
     * point.
     */
    private Boolean enableRefresh=true;
    private static final int INTERVAL = 1500; //两次按键最大延时。超过此时长，则会取消本次退出事件。
    private long mExitTime; //退出的时间
    /**
     * Public static and shared across instances. It is set from arrearsPrice in setorderview and
     * cleared when ARREARS_PAY returns OK. While it is true, a page 0 tap with an order shows the
     * pay dialog.
     */
    public static Boolean arrears_state=false;
    /**
     * Public static, so values outlive a single instance. resCarno is set by the plate response
     * (tag 1) and extended in onActivityResult; resParking is set by tag 0.
     */
    public static ResCarno resCarno;
    public static ResParking resParking;
    /**
     * Latest current-order response. It stays null until a poll succeeds, and while it is null a
     * signed-in page 0 tap does nothing.
     */
    private ResCurorder resCurorder=null;
    /**
     * Poll timer. Null means no polling. onCreate and the login result both check it before
     * scheduling, and logout cancels and nulls it, so only one timer runs at a time.
     */
    private Timer timer=null;
    //工单完成浏览dialog
    private ComproDialog comproDialog=null;
    //友盟
    private PushAgent mPushAgent;
    //微信
    public static IWXAPI api;
    /**
     * 0 by default and set to 1 after login. A balance below 99 opens the recharge reminder only
     * when this equals 2.
     */
    private int requestbalancetype=0;

    /**
     * Non-null while a pay dialog is showing. showpayDialog will not open a second one, and every
     * dismiss path resets it to null.
     */
    private PayDialog payDialog=null;
    /**
     * The two alternative children of page 0: orderview for an active order, sweepview for the
     * scan entry. The code shows one and hides the other together.
     */
    private View orderview,sweepview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context=this;
        setFinishStyle(FinishStyle.FINISH_FADE);
        YueparkApplication.init(this);
        // Both permission callbacks are empty, so setup never reacts to whether access was
        // granted.
        getPermission();
        // Must follow setContentView and precede initViews, which uses the bound CarPager and
        // message views.
        ButterKnife.bind(this);
        initViews();
        // Starts with only the order/scan page, disabled so taps do nothing. onResume or later
        // responses rebuild it with enabled pages.
        setviewpages(1,false);
        wxRegist();
        // Registers for the located, finish-order and create-order broadcasts, then starts
        // LocationService. onDestroy undoes both.
        registlocationBroadcast();
        startpushservice();
        // Splash: after two seconds, LAUNCH shows info and fades the launch overlay out over 200
        // ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(LAUNCH);
            }
        },2000);

        // Signed-in users fetch their lock list at once. The current order is polled 500 ms after
        // start and then every 20 s. The timer thread only posts a message; the request itself
        // starts from the handler.
        if(isSigned()) {
            requestLocklist(null);
            if(timer==null) {
                timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(CURRENT_ORDER);
                    }
                }, 500, 20000);
            }

        }
        // Points the upgrade dialog at the app's own layout.
        Beta.upgradeDialogLayoutId=R.layout.dialog_update;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on every resume, using requestbalancetype as it stands. Signed-out
        // users get the single page rebuilt enabled, so a tap reaches the login prompt.
        if(isSigned()) {
           requestbalance(null);
        }else
        {
            setviewpages(1,true);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: stop the location service, unregister the receiver, cancel
        // the poll timer, then let the base class finish.
        stopService(new Intent(context,LocationService.class));
        unregisterReceiver(mMainReceiver);
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
        }
        super.onDestroy();
    }

    /**
     * Takes both local codes and network results. For responses, msg.arg1 holds the tag passed to
     * HttpResponseHandler, and msg.obj is cast to the response class created with that tag.
     */
    private ResultHandler handler = new ResultHandler(null) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LAUNCH:
                    info.setVisibility(View.VISIBLE);
                    AnimationUtility.fadeOut(launch, 200, new AnimationUtility.OnAnimationEnd() {

                        @Override
                        public void onEnd() {
                            launch.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case ResultHandler.RESPONSE_SUCCESS:
                     // Tag 3, order list: entries are appended, and any entry at all flips the
                     // card to the order side.
                     if(msg.arg1==3)
                     {
                         ResOrder resOrder = (ResOrder) msg.obj;
                         if (resOrder.data.items != null) {
                             for (OrderInfo orderInfo : resOrder.data.items) {
                                 orderInfos.add(orderInfo);
                             }
                         }
                         if(orderInfos.size()>0)
                         {
                             setflipview();
                         }
                     }else if(msg.arg1==2)
                     {
                         // Tag 2, locks: the list is cleared first so a repeat response does not
                         // duplicate entries. One or more locks gives two enabled pages; none
                         // gives one.
                         lockInfos.clear();
                         ResUserLock resUserLock=(ResUserLock)msg.obj;
                         if(resUserLock.data.items!=null)
                         {
                             for(LockInfo lockInfo:resUserLock.data.items)
                             {
                                 lockInfos.add(lockInfo);
                             }
                         }
                         if(lockInfos.size()>0)
                         {
                             setviewpages(2,true);
                         }else
                         {
                             setviewpages(1,true);
                         }
                     }else if(msg.arg1==1)   //查找车牌
                     {
                         // Tag 1, plates: always stored, but car pages are rebuilt only while
                         // lockInfos is empty. Zero plates gives the add-vehicle page; otherwise
                         // one page per plate.
                         resCarno=(ResCarno)msg.obj;
                         if(lockInfos.size()==0)
                         {
                             if(resCarno.data.count==0)
                             {
                                 setnoCarView();
                             }else
                             {
                                 sethasCarView();
                             }
                         }
                     }else if(msg.arg1==0)//独立车位
                     {
                         resParking=(ResParking)msg.obj;
                     }else if(msg.arg1==4)//余额查询
                     {
                         ResBalance resBalance=(ResBalance)msg.obj;
                         // Tag 4, balance: stored on the shared UserInfo. For example, a balance
                         // of 50 with requestbalancetype 2 opens the recharge reminder; with type
                         // 1 nothing more happens.
                         UserInfo.sharedUserInfo().balance=resBalance.data.balance;
                         if(UserInfo.sharedUserInfo().balance<99&&requestbalancetype==2)
                         {
                             Intent i=new Intent(context, RechargeRemindActivity.class);
                            pushActivity(i);
                         }
                     }else if(msg.arg1==5)
                     {
                         // Tag 5, current order: page 0 is enabled so taps work, then setorderview
                         // picks the order or scan view.
                         resCurorder=(ResCurorder)msg.obj;
                         viewpages[0].setEnabled(true);
                         setorderview();
                     }
                    break;
                case CURRENT_ORDER:
                  // Sent by the timer and by delayed posts from the receiver. Each one starts a
                  // new current-order request.
                  requestCurrentOrder();
                    break;
                case ResultHandler.RESPONSE_FAIL://设置完成工单浏览
                    // A failed current-order request switches page 0 to the scan view and hides
                    // the finish reminder.
                    if(msg.arg1==5)
                    {
                       sweepview.setVisibility(View.VISIBLE);
                       orderview.setVisibility(View.GONE);
                        finish_remind.setVisibility(View.GONE);
                    }
                    break;
                case ResultHandler.RESPONSE_TIME_OUT:
                    toast("您的网络好像不给力！");
                    break;
                default:break;
            }
        }
    };

    private BroadcastReceiver mMainReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the three registered actions. ACTION_LOCATED does nothing here.
            String action=intent.getAction();
            if(action.equals("com.prirazo.yuepark.ACTION_LOCATED"))
            {

            }else if(action.equals("com.prirazo.yuepark.ACTION_FINISHORDER"))
            {
                // Order finished: page 0 switches to the scan view at once, and the cached order
                // is dropped so a page 0 tap opens scanning before the next poll arrives.
                sweepview.setVisibility(View.VISIBLE);
                orderview.setVisibility(View.GONE);
                finish_remind.setVisibility(View.GONE);
                if(resCurorder!=null) {
                    resCurorder.data.ParkOrder=null;
                }
                String parktimelong=intent.getStringExtra("parktimelong");
                String price =intent.getStringExtra("price");
                String msg =intent.getStringExtra("msg");
                // A msg extra replaces the built text. Otherwise the dialog joins the parktimelong
                // and price extras into two lines, the second ending in 元.
                if(msg==null) {
                    showorderfinishDialog("本次停车时长"+parktimelong+"\n支付停车费用"+price+"元");
                }else
                {
                    showorderfinishDialog(msg);
                }
                // Polls again two seconds later so the view matches the server's state.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(CURRENT_ORDER);
                    }
                },2000);

            }else if(action.equals("com.prirazo.yuepark.ACTION_CREATEORDER"))
            {
                // New order: polls after one second, so page 0 switches to the order view without
                // waiting for the 20 s timer.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(CURRENT_ORDER);
                    }
                },1000);
            }

        }
    };


    private void initViews()
    {
        CarPager.setScrollble(true);
        adapter=new CarPageAdapter();
        CarPager.setAdapter(adapter);
        // Replaces ViewPager's private mScroller by reflection so page changes take 300 ms with an
        // accelerating curve. If the field can't be reached, the exception is printed and the
        // pager keeps its default scroller.
        try{
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mFixedSpeed = new FixedSpeedScroller(CarPager.getContext(),
                    new AccelerateInterpolator());
            mField.set(CarPager, mFixedSpeed);
            mFixedSpeed.setmDuration(300);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Dims the message icon to match the touch action. Returning false lets the touch go on to
        // the click listener on the same view.
        message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               ImageUtility.setImageAlpha(msg_img,event.getAction());
                    return false;
            }
        });
    }

    /**
     * Needs resCurorder to be non-null; it is only called after a tag 5 response. With an order
     * and arrearsPrice above 0, only arrears_state changes. With arrearsPrice exactly 0, the order
     * view is filled. With no order, it falls back to the scan view.
     */
    private void setorderview()
    {
         if(resCurorder.data.ParkOrder!=null) {
             if(resCurorder.data.ParkOrder.arrearsPrice>0)
             {
                 arrears_state=true;


             }else if(resCurorder.data.ParkOrder.arrearsPrice==0)
             {
                 arrears_state=false;
             if (orderview.getVisibility() != View.VISIBLE) {
                 orderview.setVisibility(View.VISIBLE);
                 sweepview.setVisibility(View.GONE);
             }
             parkname.setText(resCurorder.data.ParkOrder.parkingname);
             // Berth label: a non-empty qrcodemsg gives its last four characters, or all of it if
             // shorter. Otherwise characters 4 to 7 of a berthcode of at least 8 characters are
             // shown. For example, "A12345" shows "2345" and "01020315" shows "0315". A shorter
             // berthcode leaves the old text.
             if (resCurorder.data.ParkOrder.qrcodemsg != null) {
                 if (resCurorder.data.ParkOrder.qrcodemsg.equals("")) {
                     if (resCurorder.data.ParkOrder.berthcode.length() >= 8) {
                         berthcode.setText(resCurorder.data.ParkOrder.berthcode.substring(4, 8));
                     }
                 } else {
                     if (resCurorder.data.ParkOrder.qrcodemsg.length() >= 4) {
                         berthcode.setText(resCurorder.data.ParkOrder.qrcodemsg.substring(resCurorder.data.ParkOrder.qrcodemsg.length() - 4, resCurorder.data.ParkOrder.qrcodemsg.length()));
                     } else {
                         berthcode.setText(resCurorder.data.ParkOrder.qrcodemsg);

                     }
                 }
             } else {
                 if (resCurorder.data.ParkOrder.berthcode.length() >= 8) {
                     berthcode.setText(resCurorder.data.ParkOrder.berthcode.substring(4, 8));
                 }
             }
             // parkDuration goes through a string because formateTime parses its argument back to
             // an int.
             formateTime("" + resCurorder.data.ParkOrder.parkDuration);
             if (resCurorder.data.ParkOrder.amount == 0) {
                 price.setText("0");
             } else {
                 price.setText(""+resCurorder.data.ParkOrder.amount);
             }

                // worktype 0 shows the finish reminder. applytype 1 hides the finish button; any
                // other value shows it.
                if(resCurorder.data.ParkOrder.worktype==0)
                {
                    finish_remind.setVisibility(View.VISIBLE);
                }else
                {
                    finish_remind.setVisibility(View.GONE);
                }

             if(resCurorder.data.ParkOrder.applytype==1)
             {
                 finish.setVisibility(View.GONE);

             }else
             {
                 finish.setVisibility(View.VISIBLE);
             }
             }
         }else
         {
             // No active order: switches to the scan view only if it is not already visible. The
             // same branch hides the finish reminder.
             if(sweepview.getVisibility()!=View.VISIBLE)
             {
                 sweepview.setVisibility(View.VISIBLE);
                 orderview.setVisibility(View.GONE);
                 finish_remind.setVisibility(View.GONE);
             }
         }
    }

    /**
     * Splits a count of minutes into hours and minutes. For example, 135 shows hour 2 and min 15.
     * Exactly 60 is not above 60, so it shows as 60 minutes with the hour fields hidden, and 0
     * shows 0. Integer.parseInt throws on text that is not an integer.
     */
    private void formateTime(String times) {
        int time = Integer.parseInt(times);
        if (time == 0) {
            hour.setVisibility(View.GONE);
            hour_txt.setVisibility(View.GONE);
            min.setText("0");

        } else if (time > 60) {
            hour.setVisibility(View.VISIBLE);
            hour_txt.setVisibility(View.VISIBLE);
            hour.setText("" + time / 60);
            min.setText("" + time % 60);
        } else {
            hour.setVisibility(View.GONE);
            hour_txt.setVisibility(View.GONE);
            min.setText("" + time);
        }
    }

    private void registlocationBroadcast() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.prirazo.yuepark.ACTION_LOCATED");
        intentFilter.addAction("com.prirazo.yuepark.ACTION_FINISHORDER");
        intentFilter.addAction("com.prirazo.yuepark.ACTION_CREATEORDER");
        // From API 33 on, the receiver is registered as not exported, so other apps' broadcasts
        // cannot reach it. Older versions use the two-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMainReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(mMainReceiver,intentFilter);
        }
        startService(new Intent(this,LocationService.class));
    }

    private void startpushservice() {
        mPushAgent= PushAgent.getInstance(context);
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                // On success, the push registration id becomes the user's device token. Failure is
                // ignored and leaves device_token unchanged.
                UserInfo.sharedUserInfo().device_token=mPushAgent.getRegistrationId();
                Log.i("device_token", UserInfo.sharedUserInfo().device_token);
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    private void  wxRegist()
    {
        // Creates the WXAPI handle, keeps it in the public static api field, and registers the app
        // id with it.
        api = WXAPIFactory.createWXAPI(this,"wx93c1a9150b339f34", true);
        api.registerApp("wx93c1a9150b339f34");
    }

    /**
     * Replaces all pages with a single car page labelled for adding a vehicle. A tap on its carno
     * opens CreatePlateActivity with request code 0 when signed in; onActivityResult handles that
     * code in its final branch. Signed-out users get login instead.
     */
    private void setnoCarView()
    {
       CarPager.setVisibility(View.VISIBLE);
       view_curorder.setVisibility(View.GONE);
       viewpages=new View[1];
        for(int i=0;i<viewpages.length;i++)
        {
            viewpages[i]= LayoutInflater.from(context).inflate(R.layout.page_car,null);
            carno=(TextView)viewpages[i].findViewById(R.id.carpages_carno);
            carno.setText("添加车辆");
        }
        // The listener goes on carno from the last page inflated, which with one page is the only
        // one.
        carno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSigned()) {
                    i=new Intent(context, CreatePlateActivity.class);
                    startActivityForResult(i,0);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }else
                {
                    i=new Intent(context, LoginActivity.class);
                    presentActivity(i);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void sethasCarView()
    {
        // Rebuilds only while the car side is showing, with one page per plate. For example, two
        // plates give two pages labelled with their plate numbers.
        if(iscarpage) {
            CarPager.setVisibility(View.VISIBLE);
            view_curorder.setVisibility(View.GONE);
            if (resCarno.data.count > 1) {

            }
            viewpages = new View[resCarno.data.items.size()];
            for (int i = 0; i < viewpages.length; i++) {
                viewpages[i] = LayoutInflater.from(context).inflate(R.layout.page_car, null);
                carno = (TextView) viewpages[i].findViewById(R.id.carpages_carno);
                carno.setText(resCarno.data.items.get(i).plateNO);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds count pages, 1 or 2. Page 0 holds the order/scan layout and repoints every order
     * TextView and the finish button; page 1 is the lock page. isenable sets whether each page
     * accepts taps.
     */
    private void setviewpages(int count,Boolean isenable)
    {
        viewpages=new View[count];
        for(int i=0;i<count;i++)
        {
            if(i==0) {
                viewpages[i]= LayoutInflater.from(context).inflate(R.layout.page_sweep,null);
                orderview=viewpages[i].findViewById(R.id.page_sweep_orderview);
                sweepview=viewpages[i].findViewById(R.id.page_sweep_sweepview);
                parkname=(TextView)viewpages[i].findViewById(R.id.page_sweep_parkname);
                berthcode=(TextView)viewpages[i].findViewById(R.id.page_sweep_berthcode);
                hour=(TextView)viewpages[i].findViewById(R.id.page_sweep_hour);
                hour_txt=(TextView)viewpages[i].findViewById(R.id.page_sweep_hourtxt);
                min=(TextView)viewpages[i].findViewById(R.id.page_sweep_min);
                price=(TextView)viewpages[i].findViewById(R.id.page_sweep_price);
                remind=(TextView)viewpages[i].findViewById(R.id.page_sweep_remind);
                finish=(Button)viewpages[i].findViewById(R.id.page_sweep_finish);
                viewpages[i].setEnabled(isenable);
                ButtonUtility.setButtonFocusChanged(finish);
                // Reads resCurorder's current order when tapped, not when the page is built, so it
                // passes the newest code, duration and amount.
                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i=new Intent(context, SweepParkActivity.class);
                        i.putExtra("parkcode", resCurorder.data.ParkOrder.parkPwd);
                        i.putExtra("ordercode",resCurorder.data.ParkOrder.bargainordercode);
                        i.putExtra("parkDuration",resCurorder.data.ParkOrder.parkDuration);
                        i.putExtra("price",resCurorder.data.ParkOrder.amount);
                        pushActivity(i);
                    }
                });
            }
            if(i==1) {
                viewpages[i] = LayoutInflater.from(context).inflate(R.layout.page_berth, null);
                viewpages[i].setEnabled(isenable);
            }
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * Shared click handler for the bound views. Most targets require sign-in. A signed-out tap
     * opens login with Request_Login, so a successful login starts balance, lock and order
     * loading. main_address instead presents login without a request code, and main_curorder flips
     * the card without any sign-in check.
     */
    @OnClick({R.id.main_address,R.id.main_message,R.id.main_curorder,R.id.main_parkapp,
                      R.id.main_parknav,R.id.main_parking,R.id.main_user,R.id.view_myberth,R.id.main_sweeporder})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_address:
                if(isSigned()) {
                    i=new Intent(context, MapActivity.class);
                    pushActivity(i);
                }else
                {
                    i=new Intent(context, LoginActivity.class);
                   presentActivity(i);
                }
                break;
            case R.id.main_message:
                if(isSigned()) {
                    i=new Intent(context, MessageActivity.class);
                    pushActivity(i);
                }else
                {
                    i=new Intent(context, LoginActivity.class);
                    startActivityForResult(i,Request_Login);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
                break;
            case R.id.main_curorder:
                   setflipview();
                break;
            case R.id.main_parkapp:
                if(isSigned()) {
                    i=new Intent(context, MapActivity.class);
                    pushActivity(i);
                }else
                {
                    i=new Intent(context, LoginActivity.class);
                    startActivityForResult(i,Request_Login);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
                break;
            case R.id.main_parknav:
                if(isSigned()) {
                    i=new Intent(context, ShareActivity.class);
                    pushActivity(i);
                }else
                {
                    i=new Intent(context, LoginActivity.class);
                    startActivityForResult(i,Request_Login);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
                break;
            case R.id.main_parking:
                if(isSigned()) {
                    i=new Intent(context, RechargeMoneyActivity.class);
                    pushActivity(i);
                }else
                {
                    i=new Intent(context, LoginActivity.class);
                    startActivityForResult(i,Request_Login);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
                break;
            // The user center opens with Request_Logout; an OK result from it stops the order
            // poll.
            case R.id.main_user:
                if(isSigned()) {
                    i=new Intent(context, UserCenterActivity.class);
                    startActivityForResult(i,Request_Logout);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                }else
                {
                    i=new Intent(context, LoginActivity.class);
                    startActivityForResult(i,Request_Login);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
                break;
                default:break;
        }

    }

    private void getPermission()
    {
        // Asks for coarse location, fine location and camera access at start-up.
        Acp.getInstance(context).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(List<String> permissions) {

                    }

                });
    }

    /**
     * Each request adds the user's mobile number to a base URL and tags its results for
     * handleMessage. Balance uses tag 4. The Context argument goes to HttpResponseHandler; every
     * caller here passes null.
     */
    private void requestbalance(Context context)
    {
        String url = HttpUrl.QueryBalance_Url+"&mobileno="+ UserInfo.sharedUserInfo().mobilenumber;
        RequstClient.get(this, url, new HttpResponseHandler(context, handler, 4, new ResBalance(),null));
    }

    /**
     * Plates use tag 1.
     */
    private void requestPlate(){
        String url= HttpUrl.GetPlate_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber;
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 1, new ResCarno(),null));
    }

    /**
     * Locks use tag 2. pageindex is fixed at 1, so only the first page of results is requested.
     */
    private void requestLocklist(Context context){
        String url=HttpUrl.GetLockinfo_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber+"&pageindex=1";
        RequstClient.get(this, url, new HttpResponseHandler(context, handler, 2, new ResUserLock(),null));
    }

    /**
     * Current order uses tag 5. Both success and failure of this request are handled in
     * handleMessage.
     */
    private void requestCurrentOrder(){
        String url=HttpUrl.CurrentOrder_Url+"&mobileno="+UserInfo.sharedUserInfo().mobilenumber;
        RequstClient.get(this, url, new HttpResponseHandler(null, handler, 5, new ResCurorder(),null));
    }

    /**
     * Shows at most one pay dialog, top-centred. Any key event dismisses it and clears payDialog
     * so it can be shown again.
     */
    private void showpayDialog(String msg)
    {
        if(!isFinishing()&&payDialog==null) {
            payDialog=new PayDialog(context);
            payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    payDialog.dismiss();
                    payDialog=null;
                    return false;
                }
            });
            payDialog.setCanceledOnTouchOutside(false);
            Window window=payDialog.getWindow();
            WindowManager.LayoutParams lp =window.getAttributes();
            window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            // Offsets the dialog down by a quarter of the screen height. For example, a height of
            // 1920 gives y = 480.
            lp.y = YueparkApplication.getHEIGHT() / 4;
            window.setAttributes(lp);
            payDialog.show();
            TextView content=(TextView)payDialog.findViewById(R.id.dialog_pay_content);
            TextView sure_txt=(TextView)payDialog.findViewById(R.id.dialog_pay_sure_txt);
            final TextView cancel=(TextView)payDialog.findViewById(R.id.dialog_pay_cancel_txt);
            View sure=payDialog.findViewById(R.id.dialog_pay_sure);
            View order=payDialog.findViewById(R.id.dialog_pay_order);
            View del=payDialog.findViewById(R.id.dialog_pay_del);
            content.setText(msg);
            sure_txt.setText("马上支付");
            cancel.setText("我再想想");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(payDialog!=null)
                    {
                        payDialog.dismiss();
                        payDialog=null;
                    }

                    // Pay now: if the balance covers arrearsPrice, a copy of the order goes to
                    // OrderDetailActivity with ARREARS_PAY, so an OK result clears arrears_state.
                    // Otherwise the recharge screen opens. For example, balance 10 against arrears
                    // 12 goes to recharge.
                    if(UserInfo.sharedUserInfo().balance>=resCurorder.data.ParkOrder.arrearsPrice)
                    {
                        Intent i=new Intent(context, OrderDetailActivity.class);
                        OrderInfo orderInfo=new OrderInfo();
                        orderInfo.parkingname=resCurorder.data.ParkOrder.parkingname;
                        orderInfo.bargainordercode=resCurorder.data.ParkOrder.bargainordercode;
                        orderInfo.addtime=resCurorder.data.ParkOrder.addtime;
                        orderInfo.parkduration=resCurorder.data.ParkOrder.parkDuration;
                        orderInfo.berthcode=resCurorder.data.ParkOrder.berthcode;
                        orderInfo.deductedprice=resCurorder.data.ParkOrder.deductedPrice;
                        orderInfo.arrearsprice=resCurorder.data.ParkOrder.arrearsPrice;
                        orderInfo.applytype=resCurorder.data.ParkOrder.applytype;
                        orderInfo.startparkingtime=resCurorder.data.ParkOrder.startparkingtime;
                        orderInfo.endparkingtime=resCurorder.data.ParkOrder.endparkingtime;
                        i.putExtra("orderInfo", orderInfo);
                        startActivityForResult(i,ARREARS_PAY);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }else
                    {
                        Intent i=new Intent(context, RechargeMoneyActivity.class);
                        pushActivity(i);
                    }
                }
            });

            order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(payDialog!=null)
                    {
                        payDialog.dismiss();
                        payDialog=null;
                    }
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(payDialog!=null)
                    {
                        payDialog.dismiss();
                        payDialog=null;
                    }
                }
            });
        }
    }

    /**
     * Serves viewpages to the pager. getItemPosition returns POSITION_NONE, so each
     * notifyDataSetChanged removes and re-creates every page after the array is replaced.
     */
    private class CarPageAdapter extends PagerAdapter {



        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Before any pages are built, a null array counts as zero pages.
            return viewpages==null?0:viewpages.length;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            ((ViewPager)container).addView(viewpages[position],0);
                viewpages[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Page 0 when signed in: no response yet does nothing, no order opens the
                        // scanner, an order with arrears shows the pay dialog, and otherwise the
                        // current-order screen opens. Signed out, it opens login for a result.
                        if (position == 0) {
                            if (isSigned()) {
                                if(resCurorder!=null) {
                                    if (resCurorder.data.ParkOrder == null) {
                                        Intent i = new Intent(context, SweepActivity.class);
                                        pushActivity(i);
                                    } else {
                                       if (arrears_state)
                                       {
                                           showpayDialog("约泊停车提醒您，您有一笔欠费订单尚未支付，为了不影响您的使用，请立即支付！");
                                       }else
                                       {
                                           Intent i = new Intent(context, CurrentOrderActivity.class);
                                           pushActivity(i);
                                       }
                                    }
                                }
                            } else {
                                Intent i = new Intent(context, LoginActivity.class);
                                startActivityForResult(i, Request_Login);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                        else if (position == 1) {
                            // Page 1: exactly one lock opens its control screen directly. Zero or
                            // several open the lock list.
                            if (lockInfos.size() == 1) {
                                Intent i = new Intent(context, LockControlActivity.class);
                                i.putExtra("lockinfo",lockInfos.get(0));
                                pushActivity(i);
                            } else {
                                Intent i = new Intent(context, UserLockActivity.class);
                                pushActivity(i);
                            }
                        }

                    }
                });

            return viewpages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled child screen leaves everything unchanged.
        if(resultCode==RESULT_OK){
            if(requestCode==Request_Login) {
                // After login, type 1 stops the balance reply from opening a reminder. Locks are
                // fetched, and if no timer exists, polling starts at once (delay 0) and repeats
                // every 20 s.
                requestbalancetype=1;
                requestbalance(null);
                requestLocklist(null);
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(CURRENT_ORDER);
                        }
                    }, 0, 20000);
                }
            }else if(requestCode==Request_Logout)
            {
                if(timer!=null)
                {
                    timer.cancel();
                    timer=null;
                }
            }
            else if(requestCode==ARREARS_PAY)
            {
                arrears_state=false;
            }else
            {
                // Any other code, such as request 0 from the add-car tap: the returned plate is
                // appended to the static plate list and the count is synced, so one plate becomes
                // two. Then the car pages are rebuilt. Needs resCarno loaded and data non-null.
                String carno=data.getStringExtra("carno");
                CarnoInfo carnoInfo=new CarnoInfo();
                carnoInfo.plateNO=carno;
                resCarno.data.items.add(carnoInfo);
                resCarno.data.count=resCarno.data.items.size();
                sethasCarView();
            }
        }
    }


    /**
     * Same single-instance pattern and placement as showpayDialog. Both buttons and any key
     * dismiss it and clear comproDialog, so the next finish broadcast can show a new dialog.
     */
    private void showorderfinishDialog(String msg )
    {
        if(!isFinishing()&&comproDialog==null) {
            comproDialog=new ComproDialog(context);
            comproDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    comproDialog.dismiss();
                    comproDialog=null;
                    return false;
                }
            });
            comproDialog.setCanceledOnTouchOutside(false);
            Window window=comproDialog.getWindow();
            WindowManager.LayoutParams lp =window.getAttributes();
            window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            lp.y = YueparkApplication.getHEIGHT() / 4;
            window.setAttributes(lp);
            comproDialog.show();
            TextView content=(TextView)comproDialog.findViewById(R.id.dialog_compro_msg);
            View del=comproDialog.findViewById(R.id.dialog_compro_del);
            View sure=comproDialog.findViewById(R.id.dialog_compro_sure);
            content.setText(msg);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(comproDialog!=null)
                    {
                        comproDialog.dismiss();
                        comproDialog=null;
                    }
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(comproDialog!=null)
                    {
                        comproDialog.dismiss();
                        comproDialog=null;
                    }
                }
            });
        }
    }

    private void setflipview()
    {
        // Re-arms the one-time side switch for this animation. The method needs orderInfos
        // non-empty, since it reads the first entry.
        enableRefresh=true;
        final OrderInfo orderInfo=orderInfos.get(0);
        // Rotation centre of the card. For example, a 720 by 400 container rotates about (360,
        // 200).
        float cX = view_carpages.getWidth() / 2.0f;
        float cY = view_carpages.getHeight() / 2.0f;
        RotateAnimation rotateAnim=new RotateAnimation(cX,cY,true);
        if(rotateAnim!=null) {
            rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
                @Override
                public void interpolatedTime(float interpolatedTime) {
                    // Past the halfway point, the card swaps between the car pager and the order
                    // side exactly once. fillAfter keeps the final transform.
                    if(enableRefresh&&interpolatedTime>0.5f)
                    {
                        if(iscarpage) {
                            CarPager.setVisibility(View.GONE);
                            view_curorder.setVisibility(View.VISIBLE);
                            iscarpage=false;
                            // The order side writes the first order's park name and raw berth code
                            // into the same parkname and berthcode fields that page 0 uses.
                            parkname.setText(orderInfo.parkingname);
                            berthcode.setText(orderInfo.berthcode);
                        }else
                        {
                            CarPager.setVisibility(View.VISIBLE);
                            view_curorder.setVisibility(View.GONE);
                            iscarpage=true;
                        }
                        enableRefresh=false;
                    }

                }
            });
            rotateAnim.setFillAfter(true);
            view_carpages.startAnimation(rotateAnim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it never triggers the default finish; exitOnBack decides what
        // happens.
        if (keyCode==KeyEvent.KEYCODE_BACK)
        {
            exitOnBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitOnBack()
    {
        // Double press to exit: a second press within 1500 ms finishes the activity. For example,
        // presses 1000 ms apart exit, while presses 2000 ms apart show the reminder again and
        // restart the window.
        if (System.currentTimeMillis() - mExitTime > INTERVAL) {
            toast(getResources().getString(R.string.exit_remind));
            mExitTime = System.currentTimeMillis();
        }else{
            finish();
        }
    }

}
