/*
 * Each test opens the home screen against the freshly seeded server, reaches a state through
 * server calls or broadcasts, and waits on the main looper until the screen reflects it. next()
 * then checks which screen a tap started.
 */
package com.prirazo.yuepark;

import static com.prirazo.yuepark.park.Park.callAsUser;
import static com.prirazo.yuepark.park.Park.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.prirazo.yuepark.center.LockControlActivity;
import com.prirazo.yuepark.center.RechargeMoneyActivity;
import com.prirazo.yuepark.data.LockInfo;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.park.OrderDetailActivity;
import com.prirazo.yuepark.park.Park;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's cards, the arrears reminder and leaving by back. */
public class MainActivityTest extends ServerTestBase {

    @Test
    public void ownerGetsMyBerthPageThatOpensTheLock() throws Exception {
        // Created before home opens so that screens binding BluetoothLEService get a real one; it
        // never advertises here.
        new FakeLock("30300006");
        MainActivity main = Park.home();
        ViewPager pager = main.findViewById(R.id.main_carpages);
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        // Clicks whichever of the two pages is not the order card, which is the berth page that
        // starts LockControlActivity.
        pager.getChildAt(pager.getChildAt(0) == Park.card(main) ? 1 : 0).performClick();
        LockControlActivity lock = next(main, LockControlActivity.class);
        assertEquals("30300006", ((LockInfo) lock.getIntent().getSerializableExtra("lockinfo")).deviceno);
    }

    @Test
    public void createdOrderIsFetchedForTheCard() throws Exception {
        MainActivity main = Park.home();
        Park.tapCard(main); // no order yet
        Park.parked();
        // The order already exists on the server; the broadcast makes the card ask for it.
        main.sendBroadcast(new Intent("com.prirazo.yuepark.ACTION_CREATEORDER"));
        Park.settle(() -> main.findViewById(R.id.page_sweep_orderview).isShown());
        assertEquals("科技园停车场", text(main, R.id.page_sweep_parkname));
        assertEquals("-001", text(main, R.id.page_sweep_berthcode));
        assertEquals("1", text(main, R.id.page_sweep_min));
        assertEquals("5.0", text(main, R.id.page_sweep_price));
    }

    @Test
    public void orderFinishedBeforeTheFirstOrderReplyShowsItsSummary() throws Exception {
        MainActivity main = Park.home();
        // The duration and price extras are copied into the summary dialog's message, as the
        // assertion below shows.
        main.sendBroadcast(new Intent("com.prirazo.yuepark.ACTION_FINISHORDER").putExtra("parktimelong", "1分钟").putExtra("price", "0"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("本次停车时长1分钟\n支付停车费用0元", Park.dialog(R.id.dialog_compro_msg));
    }

    /** A new home screen whose card, for an order in arrears, asks to pay: "马上支付". */
    private static MainActivity pay() throws Exception {
        UserInfo.sharedUserInfo().balance = -1; // the tap reads the balance, so wait for home's reply
        MainActivity main = Park.home();
        // Clicks the card on every pass until a showing dialog holds the pay message, since the
        // first clicks may land before the reply.
        waitFor(() -> {
            if (UserInfo.sharedUserInfo().balance < 0) {
                return false;
            }
            Park.card(main).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_pay_content) != null;
        });
        assertEquals("约泊停车提醒您，您有一笔欠费订单尚未支付，为了不影响您的使用，请立即支付！", Park.dialog(R.id.dialog_pay_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_sure).performClick();
        return main;
    }

    @Test
    public void arrearsAreRechargedForOrPaidInTheOrderDetail() throws Exception {
        Park.parked();
        // Withdraws the seeded balance of 200 in full, leaving nothing to cover the arrears.
        callAsUser(HttpUrl.ApplyCashOut_Url, "amount=200");
        callAsUser(HttpUrl.Setberthstatus_Url, "parkPwd=20170001", "machineStatus=0"); // 5 in arrears
        // With no balance, paying leads to the recharge screen.
        next(pay(), RechargeMoneyActivity.class);

        // Pulls the prepayid value out of the JSON reply with a regex that keeps only its first
        // capture.
        String prepay = callAsUser(HttpUrl.BalanceRecharge_Url, "amount=10", "paytype=1").replaceAll(".*\"prepayid\":\"([^\"]+)\".*", "$1");
        // Reports that prepay as paid, so the balance gains 10 and covers the 5 owed, and paying
        // now opens the order detail.
        callAsUser(HttpUrl.QueryBalance_Url.replace("QueryBalance", "WxNotify"), "prepayid=" + prepay, "result_code=SUCCESS");
        next(pay(), OrderDetailActivity.class);
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsLeaves() throws Exception {
        MainActivity main = Park.home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Waits past the 1.5-second window, so the next press counts as a first press again.
        Thread.sleep(1600);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
