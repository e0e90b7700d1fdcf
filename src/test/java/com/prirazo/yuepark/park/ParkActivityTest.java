/*
 * Tests ParkActivity, which looks up the user's upcoming order and, when there is one, scans for
 * the lock and drives it. The FakeLock in reach advertises "0" followed by USER and records every
 * command it gets. open waits for the view that fits the order state, and lower goes from opening
 * the screen to a lowered lock and returns the prompt's text. icon reads which drawable an image
 * was made from, and prompt reads the latest prompt dialog. The tests cover a booking, a rent
 * order, a lock out of reach and no order at all.
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.UserOrderActivityTest.api;
import static com.prirazo.yuepark.park.UserOrderActivityTest.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirazo.yuepark.FakeLock;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The older lock screen finds the upcoming order and drives the lock advertising "0" + the number. */
public class ParkActivityTest extends ServerTestBase {
    private FakeLock lock;
    private ParkActivity park;

    @Before
    public void lockInReach() {
        signIn();
        lock = new FakeLock("0" + USER);
    }

    private void open(int shown) throws Exception {
        park = Robolectric.buildActivity(ParkActivity.class).setup().get();
        // Waits for the view made visible by the reply to the order lookup: park_lockview when
        // there is an order, park_empty when there is none.
        waitFor(() -> park.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    /** Opens the screen, lets the lock be found, lowers it and closes the prompt with back; returns its text. */
    private String lower() throws Exception {
        open(R.id.park_lockview);
        // advertise tells whether a scan picked up the lock, so false here means the screen never
        // started scanning.
        assertTrue("the screen scans", lock.advertise());
        waitFor(() -> park.findViewById(R.id.park_lockstate).getVisibility() == View.VISIBLE);
        park.findViewById(R.id.park_lockstate).performClick();
        // Waits until the lock image is the one made from icon_lock_down.
        waitFor(() -> icon(R.id.park_imglock) == R.drawable.icon_lock_down);
        Dialog prompt = ShadowDialog.getLatestDialog();
        String text = prompt();
        // Back has to close the prompt without finishing the screen, as the next assertion checks.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(prompt.isShowing() || park.isFinishing());
        return text;
    }

    private int icon(int id) {
        return shadowOf(((ImageView) park.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String prompt() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promat_content)).getText().toString();
    }

    @Test
    public void findsTheBookingThenLowersAndRaisesItsLock() throws Exception {
        book(USER, 1);
        assertEquals("车位锁已降下，您可以把车停入泊位，停好车之后系统会自动结束订单", lower());
        // The title holds the booked berth's code.
        assertEquals("000010010001号泊位", ((TextView) park.findViewById(R.id.common_tiltle)).getText().toString());
        park.findViewById(R.id.park_lockstate).performClick();
        waitFor(() -> icon(R.id.park_imglock) == R.drawable.icon_lock_up);
        // Lowering sent 'F' and raising sent 'G', in that order.
        assertEquals(Arrays.asList('F', 'G'), lock.commands);

        // A battery frame cut short after one digit still shows the battery.
        park.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_RECEICE")
                .putExtra("content", new byte[] {(byte) 0xFD, (byte) 0xFE, (byte) 0xFF, 6, 'P', '8'}));
        // Runs the broadcast's receiver on the main looper before the battery view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, park.findViewById(R.id.park_battery).getVisibility());
    }

    @Test
    public void aLockOutOfReachTwiceLetsTheUserCancelTheOrder() throws Exception {
        String code = book(USER, 1);
        open(R.id.park_lockview); // the lock never advertises
        // Sixteen seconds of looper time let the screen's scan time out without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("请确认蓝牙已打开或靠近车位锁", prompt());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promat_sure).performClick();
        assertFalse(park.isFinishing());

        // A second connect attempt that also times out brings up the dialog that offers to cancel
        // the order.
        park.findViewById(R.id.park_btn_conn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bleremind_lock).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promat_content) != null);
        assertEquals("取消订单成功", prompt());
        // The list filtered by orderstatus=5 has the booking's code in first place.
        assertEquals(code, api(HttpUrl.GetOrderList_Url + "&mobileno=" + USER + "&orderstatus=5&pageindex=1")
                .getAsJsonArray("items").get(0).getAsJsonObject().get("bargainordercode").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_promat_sure).performClick();
        assertTrue(park.isFinishing());
    }

    @Test
    public void withoutAnUpcomingOrderItShowsTheEmptyViewAndDoesNotScan() throws Exception {
        open(R.id.park_empty);
        assertEquals(View.GONE, park.findViewById(R.id.park_lockview).getVisibility());
        // Without an order there is no scan, so the lock is never found.
        assertFalse(lock.advertise());
    }

    /** A rent order gets the rent text once lowered; a lock failing to move gets a toast. */
    @Test
    public void rentTextAndFailingLock() throws Exception {
        // Rents park 2 for a month in 2099, so the rent order is still to come when the screen
        // looks it up.
        api(HttpUrl.RentApply_Url + "&mobileno=" + USER + "&parkcode=2&StartApplyTime=2099-01-01&EndApplyTime=2099-02-01");
        assertEquals("车位锁已降下，您可以把车停入泊位，车辆驶离以后车位锁在租用期间会自动升起", lower());
        // failing makes the FakeLock refuse the next command, so the raise fails and the icon
        // stays lowered.
        lock.failing = true;
        park.findViewById(R.id.park_lockstate).performClick();
        waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_lock_down, icon(R.id.park_imglock));
    }
}
