/*
 * Drives the order history screen against the test server. The static helpers build orders through
 * the server's own URLs: api checks each reply and unwraps it, and book, parkAndLeave, register
 * and arrears build on api in that order. Each test then opens UserOrderActivity, waits until the
 * rows load, and compares each row's visible text as flattened by shown. The tests switch between
 * the upcoming, finished and cancelled tabs by clicking the tab views, and they check the rows or
 * the empty view that each tab shows.
 */
package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.center.UserCenterActivity;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.util.MathsUtil;
import com.prirazo.yuepark.widget.PayDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The order history in its three tabs. */
public class UserOrderActivityTest extends ServerTestBase {

    /** Calls the server as another screen would, signed like the app; returns the reply's data. */
    static JsonObject api(String url) throws Exception {
        // Parses the server's reply as a JSON object, so a reply that is not an object throws
        // here, before the status is read.
        JsonObject reply = JsonParser.parseString(call(url)).getAsJsonObject();
        // The whole reply is the assertion message, so a failing call shows the server's own
        // answer. Only status "1" passes.
        assertEquals(reply.toString(), "1", reply.get("status").getAsString());
        return reply.getAsJsonObject("data");
    }

    static String book(String mobile, int park) throws Exception {
        // The park number is sent as parkcode, and the booking's bargainordercode is returned, so
        // later calls can name this order.
        return api(HttpUrl.ParkApply_Url + "&mobileno=" + mobile + "&parkcode=" + park).get("bargainordercode").getAsString();
    }

    /** Books now at park 1 (berth 1, parkPwd 20170001), parks and leaves: a 5.00 order. Returns its code. */
    static String parkAndLeave(String mobile) throws Exception {
        // Both of the later calls report on the same berth password and fuse status, so their
        // shared query tail is built once. The booking must come first, because the cancel call
        // below needs its code.
        String code = book(mobile, 1), m = "&mobileno=" + mobile + "&parkPwd=20170001&fusestatus=0";
        api(HttpUrl.Setberthstatus_Url + m + "&parkStatus=0&machineStatus=1");
        // Cancelling after the berth report closes the order with its charge, so it lands in the
        // finished tab with an amount and not in the cancelled tab.
        api(HttpUrl.CancelOrder_Url + m + "&ordercode=" + code);
        return code;
    }

    /** A new user (balance 0), signed in. */
    static void register(String mobile) throws Exception {
        // The password goes to the server as the MD5 of "123456", the same form that
        // ShareActivityTest.othersPark uses.
        api(HttpUrl.Register_Url + "&mobileno=" + mobile + "&loginpwd=" + MathsUtil.GetMD5Code("123456"));
        // Only the server call creates the account; this step makes the app act for the mobile, so
        // screens opened afterwards load this user's data.
        UserInfo.buildLoginInfo(mobile);
    }

    /** A new user, signed in, who owes 5.00 for a parking; returns the order's code. */
    static String arrears(String mobile) throws Exception {
        // The account must exist before the booking, or the booking call would have no user to
        // charge.
        register(mobile);
        return parkAndLeave(mobile);
    }

    /** A recharge paid by WeChat, as the recharge screen and WeChat's report to the server make it. */
    static void recharge(String mobile, String amount) throws Exception {
        // paytype=1 asks for a WeChat prepay. The prepayid is read from the nested WxResponse
        // object of the reply.
        String prepay = api(HttpUrl.BalanceRecharge_Url + "&mobileno=" + mobile + "&amount=" + amount + "&paytype=1")
                .getAsJsonObject("WxResponse").get("prepayid").getAsString();
        // The notify URL is the recharge URL with "BalanceRecharge" swapped for "WxNotify", so it
        // keeps the same host and query prefix. The reply body is not read; opening and closing
        // the stream only sends the request.
        new URL(HttpUrl.BalanceRecharge_Url.replace("BalanceRecharge", "WxNotify") + "&prepayid=" + prepay
                + "&result_code=SUCCESS").openStream().close();
    }

    /** The order rows the list shows now, after a layout pass. */
    static List<View> rows(Activity orders) {
        // Runs the pending main-thread work, so server replies reach the adapter and the list lays
        // out its children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-to-refresh widget wraps the real ListView, and the rows live in the wrapped
        // list.
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child counts as a row only if it holds the order-code view, which skips the list's
            // other children. Only children that are laid out are seen, not every item in the
            // adapter.
            if (list.getChildAt(i).findViewById(R.id.item_order_finish_ordercode) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The texts a view shows, in order, each after a '|', with times as T. */
    static String shown(View v) {
        // A hidden or gone view adds nothing, so a button that a row hides simply drops out of the
        // expected string.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Any text of the form four digits, dashes, then hours, minutes and seconds with
            // colons becomes T. For example "下单时间：" followed by such a time compares as "下单时间：T",
            // whatever the clock says.
            return "|" + ((TextView) v).getText().toString().replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "T");
        }
        StringBuilder s = new StringBuilder();
        // Walks the children depth first in child order. A view that is neither a TextView nor a
        // ViewGroup fails the loop test at once and adds "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void userCenterOpensTheOrdersInTheirTabs() throws Exception {
        signIn();
        // Makes one finished order at park 1 and one open booking at park 2, so each tab has
        // exactly one row to compare.
        String finished = parkAndLeave(USER), booked = book(USER, 2);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.usercenter_orderview).performClick();
        UserOrderActivity orders = next(center, UserOrderActivity.class);
        // The list fills asynchronously from the server, so the test polls until the single
        // upcoming row is there.
        waitFor(() -> rows(orders).size() == 1);
        assertEquals("|海岸城停车场|立即预约|车牌号码：粤B12345|订单编号：" + booked + "|下单时间：T|取消订单|去支付",
                shown(rows(orders).get(0)));

        // The finished tab shows the parked order with booking, arrival and amount lines, and only
        // the pay button.
        orders.findViewById(R.id.order_finish).performClick();
        assertEquals("|科技园停车场|立即预约|车牌号码：粤B12345|订单编号：" + finished
                + "|下单时间：T|预约时间：T|到场时间：T|订单金额：￥5.00元|去支付", shown(rows(orders).get(0)));

        orders.findViewById(R.id.order_cancel).performClick();
        // With no cancelled orders, the empty view shows its text and the list adds no visible
        // text at all.
        assertEquals("|暂无订单", shown(orders.findViewById(R.id.order_empty)) + shown(orders.findViewById(R.id.order_list)));
    }

    @Test
    public void theBookingsUnpaidOrderDialogOpensTheListOverHome() throws Exception {
        // A user with a zero balance and a 5.00 debt, so the booking below is met with the
        // unpaid-order dialog.
        String code = arrears("13900000001");
        ParkInfo park = new ParkInfo();
        park.parkingID = 1;
        park.Latitude = park.Longitude = "22.5";
        // The detail screen is opened as the map would open it, with park 1 passed as the parkinfo
        // extra and applytype 1.
        ParkAppDetailActivity detail = Robolectric.buildActivity(ParkAppDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ParkAppDetailActivity.class).putExtra("parkinfo", park).putExtra("applytype", 1))
                .setup().get();
        detail.findViewById(R.id.parkappdetai_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_order).performClick();
        // The dialog's button starts two screens. After the order list is taken as the latest one
        // started, the start left waiting in the queue is the home screen under it.
        UserOrderActivity orders = next(detail, UserOrderActivity.class); // the last one started
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The only order is already finished, so the upcoming tab shows its empty view.
        waitFor(() -> orders.findViewById(R.id.order_empty).getVisibility() == View.VISIBLE); // nothing upcoming
        orders.findViewById(R.id.order_finish).performClick();
        assertEquals(1, rows(orders).size());
        // The check uses contains, so only the order code onward is fixed and the park name at the
        // front of the row can vary.
        assertEquals(true, shown(rows(orders).get(0)).contains(code + "|下单时间：T|预约时间：T|到场时间：T|订单金额：￥5.00元|"));
    }

    /** Type texts and each row's own times; cancelled rows lose the buttons, and a row reused for another status gets them back. */
    @Test
    public void eachTypeAndStatusShapesItsRow() throws Exception {
        signIn();
        // The first booking is cancelled straight away. The query tail m is for park 2 and ends in
        // a date, so the calls below can append either an end date or a time.
        String cancelled = book(USER, 1), m = "&mobileno=" + USER + "&parkcode=2&StartApplyTime=2099-01-01";
        api(HttpUrl.CancelOrder_Url + "&mobileno=" + USER + "&ordercode=" + cancelled);
        Park.parked(); // a scan order, ordered two minutes and parked one minute ago, then left
        // The back-dating sets the order time two minutes ago and the start time one minute ago.
        // The two times then differ, so each row text can be matched to its own field.
        Object scan = store("orders", 1);
        ReflectionHelpers.setField(scan, "add", System.currentTimeMillis() - 120000);
        ReflectionHelpers.setField(scan, "start", System.currentTimeMillis() - 60000);
        Park.callAsUser(HttpUrl.Setberthstatus_Url, "parkPwd=20170001", "machineStatus=0");
        api(HttpUrl.RentApply_Url + m + "&EndApplyTime=2099-02-01");
        // Appending " 10:00:00" completes StartApplyTime into a full time, which the row's
        // appointment line shows as is.
        api(HttpUrl.PreApply_Url + m + " 10:00:00");
        // The scan order is taken as the third item on page 1 of the server's list, so the test
        // depends on the server's ordering.
        JsonObject scanned = api(HttpUrl.GetOrderList_Url + "&mobileno=" + USER + "&pageindex=1")
                .getAsJsonArray("items").get(2).getAsJsonObject();
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        // Upcoming holds the advance booking and the rental, but not the cancelled or finished
        // orders.
        waitFor(() -> rows(orders).size() == 2);
        assertEquals(true, shown(rows(orders).get(0)).matches(".*\\|提前预约\\|.*\\|预约时间：T\\|取消订单\\|去支付"));
        // The text is read without the T masking, so it proves the row shows the requested
        // appointment time.
        assertEquals("预约时间：2099-01-01 10:00:00", ParkTestBase.text(rows(orders).get(0), R.id.item_order_finish_apptime));
        assertEquals(true, shown(rows(orders).get(1)).contains("|租用车位|"));

        orders.findViewById(R.id.order_finish).performClick(); // the scan order in the booking's row
        View row = rows(orders).get(0);
        assertEquals("扫码停车", ParkTestBase.text(row, R.id.item_order_finish_ordertype));
        // Comparing with the reply's own addtime and startparkingtime shows that the reused row
        // sets both times and keeps none from the booking.
        assertEquals("下单时间：" + scanned.get("addtime").getAsString(), ParkTestBase.text(row, R.id.item_order_finish_ordertime));
        assertEquals("到场时间：" + scanned.get("startparkingtime").getAsString(), ParkTestBase.text(row, R.id.item_order_finish_entertime));

        orders.findViewById(R.id.order_cancel).performClick();
        assertEquals(1, rows(orders).size());
        // The cancelled row ends with a cancel time and shows neither button.
        assertEquals("|科技园停车场|立即预约|车牌号码：粤B12345|订单编号：" + cancelled + "|下单时间：T|取消时间：T",
                shown(rows(orders).get(0)));

        orders.findViewById(R.id.order_coming).performClick();
        // The row that just showed a cancelled order shows both buttons again once it holds an
        // upcoming one.
        assertEquals(true, shown(rows(orders).get(0)).endsWith("|预约时间：T|取消订单|去支付"));
    }

    @Test
    public void anUpcomingRowsCancelMovesItToCancelled() throws Exception {
        signIn();
        String booked = book(USER, 2);
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
        waitFor(() -> rows(orders).size() == 1);
        // Cancelling from the row itself must both move the order and refresh the upcoming tab to
        // empty.
        rows(orders).get(0).findViewById(R.id.item_order_finish_cancel).performClick();
        waitFor(() -> orders.findViewById(R.id.order_empty).getVisibility() == View.VISIBLE);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        orders.findViewById(R.id.order_cancel).performClick();
        assertEquals(1, rows(orders).size());
        assertEquals(true, shown(rows(orders).get(0)).endsWith(booked + "|下单时间：T|取消时间：T"));
    }
}
