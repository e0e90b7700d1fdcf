/*
 * Paying for an unpaid finished order goes through the pay-mode screen, first by WeChat and then
 * by Alipay, and both attempts come back unpaid. The order is created through helpers of
 * UserOrderActivityTest, reached from the finished tab of the order list, and each outcome is read
 * from the reminder dialog. The final check asks the server for the Alipay trade status of the
 * same order.
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.UserOrderActivityTest.api;
import static com.prirazo.yuepark.park.UserOrderActivityTest.arrears;
import static com.prirazo.yuepark.park.UserOrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** An order's pay button asks WeChat or Alipay, whose stand-ins answer unpaid. */
public class PayModeActivityTest extends ServerTestBase {

    private static String remind() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts only while it is showing and has the reminder text, so a dismissed or
        // different dialog gives null.
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_remind_content);
        return content == null ? null : content.getText().toString();
    }

    @Test
    public void weChatThenAlipayBothComeBackUnpaid() throws Exception {
        // The returned code identifies the unpaid order, which the final Alipay query asks about.
        String code = arrears("13900000001");
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        waitFor(() -> orders.findViewById(R.id.order_empty).isShown()); // nothing upcoming
        orders.findViewById(R.id.order_finish).performClick();
        // The unpaid order is the first row of the finished tab.
        rows(orders).get(0).findViewById(R.id.item_order_finish_pay).performClick();
        PayModeActivity pay = next(orders, PayModeActivity.class);

        pay.findViewById(R.id.paymode_weixin).performClick();
        // The WeChat pay flow starts its entry activity only after some background work, so the
        // test waits for the start.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The WeChat entry activity sends the result back by reopening the pay-mode screen with a
        // paystate extra.
        PayModeActivity again = next(next(pay, WXPayEntryActivity.class), PayModeActivity.class);
        assertEquals("fail", again.getIntent().getStringExtra("paystate"));
        assertEquals("支付失败！", remind());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind_sure).performClick();
        // Confirming must dismiss the reminder, so remind() finds none.
        assertNull(remind());

        again.findViewById(R.id.paymode_ali).performClick();
        // The Alipay answer arrives later, so the test waits for its reminder.
        waitFor(() -> remind() != null);
        assertEquals("取消支付！", remind());
        // The server holds this order's payment, still unpaid.
        assertEquals("WAIT_BUYER_PAY", api(HttpUrl.AlipayResult_Url + "&ordercode=" + code).get("trade_status").getAsString());
    }
}
