/*
 * Tests the recharge screen: the amount field's rules, the 1000 yuan cap per payment, and what the
 * WeChat and Alipay paths do when a payment is unpaid or paid. PaidAlipay and PaidWeChat are set
 * per test to choose the payment outcome, and @After resets both to unpaid. A WeChat payment
 * returns through WXPayEntryActivity, which opens the recharge screen again, so payByWeChat
 * replaces the activity field with that new instance. A paid recharge is checked through the
 * balance the account reaches.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alipay.sdk.app.PaidAlipay;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.PaidWeChat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Recharge by WeChat or Alipay; unpaid leaves the balance, paid credits it. */
public class RechargeMoneyActivityTest extends CenterTestBase {
    private RechargeMoneyActivity activity;

    @After
    public void unpaid() {
        // Resets both payment outcomes after every test, so a test that never sets them pays
        // nothing.
        PaidAlipay.set(false);
        PaidWeChat.set(null);
    }

    private EditText amount() {
        return activity.findViewById(R.id.recharge_money_much);
    }

    /** Taps a button; the screen's buttons take one tap a frame. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // Running the main looper's queued tasks closes the current frame, so the next tap is not
        // ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays by WeChat: the stand-in answers through WXPayEntryActivity, which reopens this screen. */
    private void payByWeChat() throws Exception {
        // Clears intents left from earlier taps, so the wait below sees only the one the WeChat
        // button starts.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.recharge_weixinpay);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Follows two hops: the payment starts WXPayEntryActivity, and that starts
        // RechargeMoneyActivity again; from here on, activity is the reopened screen.
        activity = next(next(activity, WXPayEntryActivity.class), RechargeMoneyActivity.class);
    }

    @Test
    public void homeEntryAmountRulesAndUnpaidPaymentsKeepTheBalance() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the clock three seconds so the home screen's delayed work runs before the
        // balance is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> UserInfo.sharedUserInfo().balance == 200);
        main.findViewById(R.id.main_parking).performClick();
        activity = next(main, RechargeMoneyActivity.class);
        // The amount field opens with 50.
        assertEquals("50", text(amount()));

        amount().setText("12.345");
        // Input past two decimals is cut, not rounded: 12.345 becomes 12.34, not 12.35.
        assertEquals("12.34", text(amount()));
        amount().setText("");
        // An empty amount disables the pay buttons.
        assertFalse(activity.findViewById(R.id.paymode_ali).isEnabled());
        amount().setText("1000.5");
        // 1000.5 is a valid number, so the button enables; the cap is checked only when it is
        // tapped.
        assertTrue(activity.findViewById(R.id.paymode_ali).isEnabled());
        click(R.id.paymode_ali);
        assertEquals("单笔充值不能超过1000元", ShadowToast.getTextOfLatestToast());
        // An eleven-digit amount hits the same cap through the WeChat button.
        amount().setText("12345678901");
        click(R.id.recharge_weixinpay);
        assertEquals("单笔充值不能超过1000元", ShadowToast.getTextOfLatestToast());

        click(R.id.money_100);
        click(R.id.paymode_ali);
        waitFor(() -> "取消支付！".equals(ShadowToast.getTextOfLatestToast()));
        payByWeChat();
        assertEquals("支付失败！", dialog(R.id.dialog_remind_content));
        // Neither unpaid attempt changed the 200 balance.
        assertEquals(200, balance(), 0.001);
    }

    @Test
    public void paidAlipayCreditsTheBalanceOnUserCenterAndWallet() throws Exception {
        PaidAlipay.set(true);
        activity = Robolectric.buildActivity(RechargeMoneyActivity.class).setup().get();
        click(R.id.money_100);
        click(R.id.paymode_ali);
        waitFor(() -> "支付成功！".equals(dialog(R.id.dialog_remind_content)));
        next(activity, MainActivity.class);

        // 200 + 100 = 300, shown with two decimals in the wallet.
        openWallet("300.00");
    }

    @Test
    public void paidWeChatNotifiesTheServerAndGoesHome() throws Exception {
        // Points the WeChat result at the server's WxNotify endpoint, built from the
        // yuepark.server system property, so the server records the payment and credits the
        // account.
        PaidWeChat.set(System.getProperty("yuepark.server") + "/api/WxNotify?");
        activity = Robolectric.buildActivity(RechargeMoneyActivity.class).setup().get();
        amount().setText("20.5");
        payByWeChat();
        assertEquals("支付成功！", dialog(R.id.dialog_remind_content));
        inDialog(R.id.dialog_remind_sure).performClick();
        next(activity, MainActivity.class);
        // 200 + 20.5 = 220.5.
        assertEquals(220.5, balance(), 0.001);
    }
}
