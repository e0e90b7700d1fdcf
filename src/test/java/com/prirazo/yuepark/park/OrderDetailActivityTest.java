/*
 * Tests paying arrears, using UserOrderActivityTest's helpers to register a new user, recharge,
 * park and leave with part of the fee unpaid, and read the API as JSON. Home is built fresh in
 * each test after the arrears flag and cached balance are reset, so a tap on its order card asks
 * through the pay dialog. With enough balance, the dialog's confirm leads to OrderDetailActivity,
 * whose pay button settles the order. With too little, both home and the detail offer
 * RechargeMoneyActivity instead.
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.UserOrderActivityTest.api;
import static com.prirazo.yuepark.park.UserOrderActivityTest.arrears;
import static com.prirazo.yuepark.park.UserOrderActivityTest.parkAndLeave;
import static com.prirazo.yuepark.park.UserOrderActivityTest.recharge;
import static com.prirazo.yuepark.park.UserOrderActivityTest.register;
import static com.prirazo.yuepark.park.UserOrderActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.center.RechargeMoneyActivity;
import com.prirazo.yuepark.data.OrderInfo;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's arrears dialog leads to paying them from the balance. */
public class OrderDetailActivityTest extends ServerTestBase {
    /**
     * Registered anew by each test; it differs from the 13800000000 that Park's helpers sign in
     * as.
     */
    private static final String NEW_USER = "13900000001";

    @Before
    public void freshApp() {
        // Both are static state that would carry over from an earlier test, and either one changes
        // what home does when the card is tapped.
        MainActivity.arrears_state = false;
        UserInfo.sharedUserInfo().balance = 0;
    }

    private static View card(MainActivity main) {
        // The first child of the card pager; it is null until home has filled the pager.
        return ((ViewGroup) main.findViewById(R.id.main_carpages)).getChildAt(0);
    }

    /** Home's order card, tapped once home has the unpaid order: the dialog it asks with. */
    private static Dialog asking(MainActivity main) throws Exception {
        // The card is tapped again in each round, since a tap only asks once home has loaded the
        // unpaid order. The wait ends when the latest dialog is showing and holds the pay dialog's
        // content view.
        waitFor(() -> {
            if (card(main) != null) {
                card(main).performClick();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_pay_content) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void arrearsPaidFromTheBalanceStopTheAsking() throws Exception {
        register(NEW_USER);
        recharge(NEW_USER, "3.0");
        String code = parkAndLeave(NEW_USER); // 3.00 paid, 2.00 owed
        recharge(NEW_USER, "50.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home must have loaded the balance of 50 before the tap, since it weighs that balance
        // against the arrears; the earlier 3.0 went on the parking, leaving just the 50.0
        // recharge.
        waitFor(() -> UserInfo.sharedUserInfo().balance == 50);
        Dialog asking = asking(main);
        assertEquals("|提示|×|约泊停车提醒您，您有一笔欠费订单尚未支付，为了不影响您的使用，请立即支付！|我再想想|马上支付",
                shown(asking.getWindow().getDecorView()));
        asking.findViewById(R.id.dialog_pay_sure).performClick();

        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        String page = shown(detail.findViewById(R.id.orderdetail_btn).getRootView());
        // page is passed as the message, so a failed match prints the whole shown text. The
        // pattern asks for the arrears label, the order code, 3.0 paid, 2.0 owed and one payment
        // record of 3.0.
        assertEquals(page, true, page.matches(".*\\|欠费\\|.*订单编号：" + code
                + "\\|.*已付金额：\\|3.0元\\|欠费金额：\\|2.0元\\|支付记录\\|支付时间：\\|T\\|支付金额：\\|3.0元.*"));
        detail.findViewById(R.id.orderdetail_btn).performClick();
        waitFor(detail::isFinishing);
        assertEquals("订单支付成功！", ShadowToast.getTextOfLatestToast());
        // Once the arrears are paid, the current order no longer has a parkorder.
        assertNull(api(HttpUrl.CurrentOrder_Url + "&mobileno=" + NEW_USER).get("parkorder"));

        // Feeds the detail's result code back to home as its onActivityResult would get it, so
        // home can drop its asking.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
        card(main).performClick(); // no more asking: the card opens the order
        assertEquals(CurrentOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home and the detail each check the balance: below the arrears both offer the recharge instead. */
    @Test
    public void tooLittleBalanceOffersTheRecharge() throws Exception {
        // Leaves the new user with an order in arrears and returns the order's code.
        String code = arrears(NEW_USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        asking(main).findViewById(R.id.dialog_pay_sure).performClick();
        next(main, RechargeMoneyActivity.class);

        // The first order in the user's list is handed to the detail as the orderInfo extra, the
        // way the screen takes it.
        OrderInfo order = new Gson().fromJson(api(HttpUrl.GetOrderList_Url + "&mobileno=" + NEW_USER + "&pageindex=1")
                .getAsJsonArray("items").get(0), OrderInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderInfo", order);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.orderdetail_paydetail).getVisibility()); // nothing paid
        detail.findViewById(R.id.orderdetail_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("|提示|×|您的余额不足，是否充值？|取   消|充   值", shown(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.dialog_pay_sure).performClick();
        next(detail, RechargeMoneyActivity.class);
        // The order is still current under the same code, so offering the recharge paid nothing.
        assertEquals(code, api(HttpUrl.CurrentOrder_Url + "&mobileno=" + NEW_USER).getAsJsonObject("parkorder")
                .get("bargainordercode").getAsString());
    }
}
