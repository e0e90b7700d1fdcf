/*
 * Shows the user's current parking order and lets them act on it. onCreate binds the views, wires
 * the buttons and requests the current order. Replies arrive in the shared handler, where msg.arg1
 * separates a current-order reply (0) from a cancel reply (1). A current-order reply fills either
 * the appointment card (applytype 1) or the sweep card (applytype 4) and keeps the reply in
 * resCurorder for the buttons. It also starts a timer that requests the order again every 30
 * seconds until onDestroy cancels it. Cancelling broadcasts the finished order's duration and cost
 * and returns to MainActivity.
 */
package com.prirazo.yuepark.park;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.data.ResCancelOrder;
import com.prirazo.yuepark.data.ResCurorder;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpResponseHandler;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.http.RequstClient;
import com.prirazo.yuepark.http.ResultHandler;
import com.prirazo.yuepark.util.ButtonUtility;
import com.prirazo.yuepark.util.ImageUtility;
import com.prirazo.yuepark.util.MathsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentOrderActivity extends BaseActivity {

    @Bind(R.id.ic_common_back)
    ImageView back;
    @Bind(R.id.common_tiltle)
    TextView title;
    @Bind(R.id.common_backview)
    View backview;

    @Bind(R.id.currentorder_sweeporder)
    View sweeporder;
    @Bind(R.id.currentorder_apporder)
    View apporder;
    @Bind(R.id.currentorder_empty)
    View empty;
    @Bind(R.id.currentorder_infoview)
    View infoview;

    @Bind(R.id.sweeporder_parkname)
    TextView swp_parkname;
    @Bind(R.id.sweeporder_berthcode)
    TextView swp_berthcode;
    @Bind(R.id.sweeporder_berthnoview)
    View swp_berthnoview;
    @Bind(R.id.sweeporder_berthno)
    TextView swp_berthno;
    @Bind(R.id.sweeporder_entertime)
    TextView swp_entertime;
    @Bind(R.id.sweeporder_parktimelong)
    TextView swp_parktimelong;
    @Bind(R.id.sweeporder_price)
    TextView swp_price;
    @Bind(R.id.apporder_parkname)
    TextView app_prakname;
    @Bind(R.id.apporder_berthcode)
    TextView app_berthcode;
    @Bind(R.id.apporder_berthno)
    TextView app_berthno;
    @Bind(R.id.apporder_berthnoview)
    View app_berthnoview;
    @Bind(R.id.apporder_ordertime)
    TextView app_ordertime;
    @Bind(R.id.apporder_apptime)
    TextView app_apptime;
    @Bind(R.id.apporder_price)
    TextView app_price;

    @Bind(R.id.sweeporder_finish)
    Button swp_finish;
    @Bind(R.id.apporder_cancel)
    Button app_cancel;
    @Bind(R.id.apporder_nav)
    Button app_nav;
    @Bind(R.id.apporder_park)
    Button app_park;
    @Bind(R.id.apporder_funcview)
    View app_funcview;

    /**
     * Holds this activity so the anonymous listeners and the handler can build Intents without
     * qualifying the outer this.
     */
    private Context context;
    /**
     * Null until the first successful reply that contains an order creates it. The null check
     * there keeps a second timer from being started, and onDestroy cancels it and resets it to
     * null.
     */
    private Timer timer = null;
    /**
     * Latest current-order reply. Every button handler and the cancel flow read ParkOrder from it,
     * so they rely on a successful current-order reply having arrived first.
     */
    private ResCurorder resCurorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before ButterKnife.bind, and bind before initViews, because
        // initViews dereferences the bound fields.
        setContentView(R.layout.activity_currentorder);
        context = this;
        ButterKnife.bind(this);
        initViews();
        // This first request passes the activity as its context; later timer refreshes call the
        // method with null.
        requestCurrentOrder(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the periodic refresh, so no further requests or view updates are
        // triggered once the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /*-------初始化View及事件-------*/
    private void initViews() {
        title.setText("我的订单");
        ButtonUtility.setButtonFocusChanged(swp_finish);
        ButtonUtility.setButtonFocusChanged(app_cancel);
        ButtonUtility.setButtonFocusChanged(app_nav);
        ButtonUtility.setButtonFocusChanged(app_park);

        swp_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigating handler sets FINISH_NONE before pushing the next activity and
                // finishing this one.
                setFinishStyle(FinishStyle.FINISH_NONE);
                Intent intent = new Intent(context, SweepParkActivity.class);
                // The sweep-park screen receives parkPwd under the key "parkcode", along with the
                // order code, the park duration and the amount.
                intent.putExtra("parkcode", resCurorder.data.ParkOrder.parkPwd);
                intent.putExtra("ordercode", resCurorder.data.ParkOrder.bargainordercode);
                intent.putExtra("parkDuration", resCurorder.data.ParkOrder.parkDuration);
                intent.putExtra("price", resCurorder.data.ParkOrder.amount);
                pushActivity(intent);
                finish();
            }
        });

        app_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancelOrder();
            }
        });

        app_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFinishStyle(FinishStyle.FINISH_NONE);
                Intent intent = new Intent(context, ParkNavActivity.class);
                // Here the key "parkcode" carries the park name. Latitude and longitude arrive as
                // strings and are parsed, so a non-numeric value throws NumberFormatException
                // before any navigation happens.
                intent.putExtra("parkcode", resCurorder.data.ParkOrder.parkingname);
                intent.putExtra("latitude", Double.parseDouble(resCurorder.data.ParkOrder.latitude));
                intent.putExtra("longitude", Double.parseDouble(resCurorder.data.ParkOrder.longitude));
                intent.putExtra("parkPwd", resCurorder.data.ParkOrder.parkPwd);
                intent.putExtra("berthcode", resCurorder.data.ParkOrder.berthcode);
                // The key "berthno" is filled from qrcodemsg, the same value the cards show as the
                // berth number.
                intent.putExtra("berthno", resCurorder.data.ParkOrder.qrcodemsg);
                pushActivity(intent);
                finish();
            }
        });

        app_park.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFinishStyle(FinishStyle.FINISH_NONE);
                // Opens the same SweepParkActivity as the finish button. It sets the apppark flag
                // and passes the berth details, not the order code and price.
                Intent intent = new Intent(context, SweepParkActivity.class);
                intent.putExtra("apppark",true);
                intent.putExtra("parkPwd",resCurorder.data.ParkOrder.parkPwd);
                intent.putExtra("berthcode",resCurorder.data.ParkOrder.berthcode);
                intent.putExtra("berthno",resCurorder.data.ParkOrder.qrcodemsg);
                pushActivity(intent);
                finish();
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
                // Only changes the back icon's alpha for the current touch action. Returning false
                // leaves the event unconsumed, so the click listener still runs finish.
                ImageUtility.setImageAlpha(back, event.getAction());
                return false;
            }
        });
    }

    /*-------请求取消订单-------*/
    private void requestCancelOrder() {
        // Parameters are appended to the URL constant with '&' and without encoding, so the
        // constant must already contain its query part. The order code and park password come from
        // the loaded current order.
        String req = HttpUrl.CancelOrder_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber +
                "&ordercode=" + resCurorder.data.ParkOrder.bargainordercode + "&parkPwd=" + resCurorder.data.ParkOrder.parkPwd;
        // Tag 1 is what the handler later sees as msg.arg1 == 1, marking this as the cancel reply.
        RequstClient.get(this, req, new HttpResponseHandler(this, handler, 1, new ResCancelOrder(), "结束订单中..."));
    }

    /*-------请求当前订单状态-------*/
    private void requestCurrentOrder(Context c) {
        String req = HttpUrl.CurrentOrder_Url + "&mobileno=" + UserInfo.sharedUserInfo().mobilenumber;
        // Tag 0 marks this as a current-order reply. The last argument is null here, where the
        // cancel request passes a progress text.
        RequstClient.get(this, req, new HttpResponseHandler(c, handler, 0, new ResCurorder(), null));
    }

    /**
     * Dispatches on msg.what. 2 is the timer's refresh tick, the ResultHandler constants carry
     * request outcomes, and msg.arg1 says which request an outcome belongs to.
     */
    private ResultHandler handler = new ResultHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Refresh tick posted by the timer task. It sends a new current-order request
                    // with a null context.
                    requestCurrentOrder(null);
                    break;
                case ResultHandler.RESPONSE_SUCCESS:
                    if (msg.arg1 == 0) {
                        resCurorder = (ResCurorder) msg.obj;
                        // A null ParkOrder means there is no current order; the else branch then
                        // shows the empty view instead of the info area.
                        if (resCurorder.data.ParkOrder != null) {
                            infoview.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            // applytype 1 fills the appointment card and 4 fills the sweep card.
                            // Any other value shows the info area but leaves both cards'
                            // visibility unchanged.
                            if (resCurorder.data.ParkOrder.applytype == 1) {
                                apporder.setVisibility(View.VISIBLE);
                                sweeporder.setVisibility(View.GONE);
                                // enterStatus 1 shows the cancel/navigate/park group and hides the
                                // finish button, 2 does the reverse, and other values leave both
                                // as they were.
                                if (resCurorder.data.ParkOrder.enterStatus == 1) {
                                    app_funcview.setVisibility(View.VISIBLE);
                                    swp_finish.setVisibility(View.GONE);
                                } else if (resCurorder.data.ParkOrder.enterStatus == 2) {
                                    app_funcview.setVisibility(View.GONE);
                                    swp_finish.setVisibility(View.VISIBLE);
                                }
                                // The berth-number row is hidden when qrcodemsg is null or empty;
                                // otherwise it is shown with that text.
                                if (resCurorder.data.ParkOrder.qrcodemsg != null) {
                                    if (resCurorder.data.ParkOrder.qrcodemsg.equals("")) {
                                        app_berthnoview.setVisibility(View.GONE);
                                    } else {
                                        app_berthno.setText(resCurorder.data.ParkOrder.qrcodemsg);
                                        app_berthnoview.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    app_berthnoview.setVisibility(View.GONE);
                                }
                                app_prakname.setText(resCurorder.data.ParkOrder.parkingname);
                                app_berthcode.setText(resCurorder.data.ParkOrder.berthcode);
                                app_ordertime.setText(resCurorder.data.ParkOrder.addtime);
                                app_apptime.setText(resCurorder.data.ParkOrder.startparkingtime);
                                // A zero amount gets the fixed text "0元". Any other amount is
                                // concatenated with 元, so 15 becomes "15元".
                                if (resCurorder.data.ParkOrder.amount == 0) {
                                    app_price.setText("0元");
                                } else {
                                    app_price.setText(resCurorder.data.ParkOrder.amount + "元");
                                }
                            } else if (resCurorder.data.ParkOrder.applytype == 4) {
                                swp_finish.setVisibility(View.VISIBLE);
                                sweeporder.setVisibility(View.VISIBLE);
                                apporder.setVisibility(View.GONE);
                                if (resCurorder.data.ParkOrder.qrcodemsg == null
                                        || resCurorder.data.ParkOrder.qrcodemsg.equals("")) {
                                    swp_berthnoview.setVisibility(View.GONE);
                                } else {
                                    swp_berthno.setText(resCurorder.data.ParkOrder.qrcodemsg);
                                    swp_berthnoview.setVisibility(View.VISIBLE);
                                }
                                swp_parkname.setText(resCurorder.data.ParkOrder.parkingname);
                                swp_berthcode.setText(resCurorder.data.ParkOrder.berthcode);
                                swp_entertime.setText(resCurorder.data.ParkOrder.startparkingtime);
                                // parkDuration is turned into a string by concatenation and
                                // formatted by MathsUtil.formateTime for display.
                                swp_parktimelong.setText(MathsUtil.formateTime("" +
                                        resCurorder.data.ParkOrder.parkDuration));
                                if (resCurorder.data.ParkOrder.amount == 0) {
                                    swp_price.setText("0元");
                                } else {
                                    swp_price.setText(resCurorder.data.ParkOrder.amount + "元");
                                }
                            }
                            // schedule(task, 10000, 30000) first fires 10 s after creation and
                            // then every 30 s, so at 10 s, 40 s, 70 s and so on. Later replies,
                            // including ones with no order, leave the running timer in place.
                            if (timer == null) {
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The task only posts message 2; the new request itself is
                                        // issued from handleMessage.
                                        handler.sendEmptyMessage(2);
                                    }
                                }, 10000, 30000);
                            }
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            infoview.setVisibility(View.GONE);
                        }
                    } else if (msg.arg1 == 1) {
                        // In the cancel reply, the duration comes from the current order already
                        // held, while the price is the cancel response's cost.
                        ResCancelOrder rco = (ResCancelOrder) msg.obj;
                        // Broadcasts parktimelong and price under a custom action to any
                        // registered receiver, then popToActivity goes back to MainActivity.
                        Intent intent = new Intent("com.prirazo.yuepark.ACTION_FINISHORDER");
                        intent.putExtra("parktimelong",MathsUtil.formateTime(resCurorder.data.ParkOrder.parkDuration+""));
                        intent.putExtra("price",rco.data.cost);
                        sendBroadcast(intent);
                        Intent it = new Intent(context,MainActivity.class);
                        popToActivity(it);
                    }
                    break;
                case ResultHandler.RESPONSE_FAIL: {
                    ResBase resBase = (ResBase) msg.obj;
                    // Only a failed current-order request switches to the empty view, so a failed
                    // cancel leaves the card visible. Both cases toast the server's resBase.msg.
                    if (msg.arg1 == 0) {
                        empty.setVisibility(View.VISIBLE);
                        infoview.setVisibility(View.GONE);
                    }
                    toast(resBase.msg);
                    break;
                }
                case ResultHandler.RESPONSE_TIME_OUT:
                    // A timeout shows the empty view whichever request timed out, so a timed-out
                    // cancel also hides the order card.
                    toast("您的网络好像不给力！");
                    empty.setVisibility(View.VISIBLE);
                    infoview.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
