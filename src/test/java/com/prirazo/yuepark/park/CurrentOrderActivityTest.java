/*
 * Tests the current-order screen opened from the home card through Park.currentOrder, against the
 * test server and, for unlocking, a FakeLock that advertises the berth's lock number. A booking
 * made with ParkApply gives the booked view with park and cancel buttons, while a scan from
 * Park.parked gives the scan-order view with duration, price and finish. Server state is set and
 * read back with callAsUser, and the screen's polling is driven by idling the main looper.
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.Park.callAsUser;
import static com.prirazo.yuepark.park.Park.dialog;
import static com.prirazo.yuepark.park.Park.started;
import static com.prirazo.yuepark.park.Park.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prirazo.yuepark.FakeLock;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The current order from the home card, and unlocking a booked berth. */
public class CurrentOrderActivityTest extends ServerTestBase {

    @Test
    public void bookedBerthsParkButtonUnlocksItAndTheOrderRuns() throws Exception {
        // Park 1 is booked before home opens, so the first poll already finds the order.
        callAsUser(HttpUrl.ParkApply_Url, "parkcode=1");
        FakeLock lock = new FakeLock("20170001");
        CurrentOrderActivity order = Park.currentOrder();
        assertEquals("A-001", text(order, R.id.apporder_berthno));
        assertTrue(order.findViewById(R.id.apporder_funcview).isShown());

        order.findViewById(R.id.apporder_park).performClick();
        SweepParkActivity park = next(order, SweepParkActivity.class);
        // waitFor keeps calling advertise until the scanning screen has picked up the lock and it
        // returns true.
        waitFor(lock::advertise);
        started(park);
        // The unlock sends the lock exactly two commands, 'L' and then 'F'.
        assertEquals(Arrays.asList('L', 'F'), lock.commands);
        assertEquals("泊位号：A-001", text(next(park, ParkSuccessActivity.class), R.id.parksuccess_berthno));
        // The server now holds the order as applytype 1 with enterstatus 2.
        assertTrue(callAsUser(HttpUrl.CurrentOrder_Url).contains("\"applytype\":1,\"enterstatus\":2"));
    }

    @Test
    public void cancellingTheBookingShowsItsCostAtHome() throws Exception {
        callAsUser(HttpUrl.ParkApply_Url, "parkcode=1");
        CurrentOrderActivity order = Park.currentOrder();
        order.findViewById(R.id.apporder_cancel).performClick();
        assertEquals(MainActivity.class.getName(), started(order));
        // Cancelling right away costs nothing, so the dialog home shows gives zero minutes and
        // 0.00.
        assertEquals("本次停车时长0分钟\n支付停车费用0.00元", dialog(R.id.dialog_compro_msg));
        assertTrue(callAsUser(HttpUrl.CurrentOrder_Url).contains("\"data\":{}"));
    }

    @Test
    public void scanOrderOffersFinishAndIsPolledUntilItEnds() throws Exception {
        Park.parked();
        CurrentOrderActivity order = Park.currentOrder();
        assertTrue(order.findViewById(R.id.currentorder_sweeporder).isShown());
        assertEquals("1分钟", text(order, R.id.sweeporder_parktimelong));
        assertEquals("5.0元", text(order, R.id.sweeporder_price));
        order.findViewById(R.id.sweeporder_finish).performClick();
        Intent end = shadowOf(order).getNextStartedActivity();
        assertEquals(SweepParkActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("20170001", end.getStringExtra("parkcode"));

        // The lock is raised outside the app: the poll 10 s after opening finds no order.
        callAsUser(HttpUrl.Setberthstatus_Url, "parkPwd=20170001", "machineStatus=0");
        // Up to 300 rounds of 50 ms, about 15 s in all; each idle lets the screen's delayed poll
        // run, and the loop stops as soon as the info view hides.
        for (int i = 0; i < 300 && order.findViewById(R.id.currentorder_infoview).isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(order.findViewById(R.id.currentorder_empty).isShown());

        // A later tick finds a new order: it shows alone.
        Park.parked();
        // Sends message 2 straight to the screen's private handler, so the next poll runs now
        // instead of waiting for its timer.
        ReflectionHelpers.<Handler>getField(order, "handler").sendEmptyMessage(2);
        waitFor(() -> order.findViewById(R.id.currentorder_infoview).isShown());
        assertFalse(order.findViewById(R.id.currentorder_empty).isShown());
    }
}
