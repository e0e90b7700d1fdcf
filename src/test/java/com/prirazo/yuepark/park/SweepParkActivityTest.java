/*
 * Scan-to-park and end-parking are driven through the real screens and the server, with FakeLock
 * playing the berth's Bluetooth lock and recording the one-letter commands it receives. Tests
 * create the lock before opening SweepParkActivity, then call advertise() so the screen's scan can
 * find it. Parking succeeds on the commands L then F, and ending succeeds on L then G. Other tests
 * cover a low balance, an unknown code, a lock that is only read, a connection timeout, a device
 * heard while a retry is still applying, and leaving before the service bound.
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.Park.callAsUser;
import static com.prirazo.yuepark.park.Park.dialog;
import static com.prirazo.yuepark.park.Park.settle;
import static com.prirazo.yuepark.park.Park.started;
import static com.prirazo.yuepark.park.Park.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prirazo.yuepark.FakeLock;
import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.camera.SweepActivity;
import com.prirazo.yuepark.center.RechargeRemindActivity;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Scan to park, and end parking, with the berth's Bluetooth lock. */
public class SweepParkActivityTest extends ServerTestBase {
    @Before
    public void signedIn() {
        signIn();
    }

    private static SweepParkActivity open(String extra, String value) {
        // The screen takes either a parkcode, the lock's own code, or a qrcode, the berth code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweepParkActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(SweepParkActivity.class, intent).setup().get();
    }

    private static String remind(SweepParkActivity park) {
        return text(park, R.id.sweeppark_remind);
    }

    @Test
    public void typedCodeParksAndHomeShowsTheOrder() throws Exception {
        FakeLock lock = new FakeLock("20170001");
        MainActivity main = Park.home();
        Park.tapCard(main);
        SweepActivity sweep = next(main, SweepActivity.class);
        sweep.findViewById(R.id.sweep_input).performClick();
        InputCodeActivity input = next(sweep, InputCodeActivity.class);
        int[] boxes = {R.id.fastpark_edit1, R.id.fastpark_edit2, R.id.fastpark_edit3, R.id.fastpark_edit4,
                R.id.fastpark_edit5, R.id.fastpark_edit6, R.id.fastpark_edit7, R.id.fastpark_edit8};
        // Each box gets one digit of the eight-digit code, and next must stay disabled until the
        // eighth digit (i == 7).
        for (int i = 0; i < 8; i++) {
            ((EditText) input.findViewById(boxes[i])).setText("10010001".substring(i, i + 1));
            // Five milliseconds of looper time let the screen react to each digit, such as moving
            // focus, before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            assertEquals(i == 7, input.findViewById(R.id.inputcode_next).isEnabled());
        }
        input.findViewById(R.id.inputcode_next).performClick();
        SweepParkActivity park = next(input, SweepParkActivity.class);
        waitFor(() -> remind(park).equals("已为您分配泊位，正在落锁..."));
        // The lock is found only after the server has allocated the berth, which this remind text
        // shows.
        assertTrue(lock.advertise());
        started(park);
        // L then F means the lock was read and then lowered.
        assertEquals(Arrays.asList('L', 'F'), lock.commands);
        ParkSuccessActivity success = next(park, ParkSuccessActivity.class);
        assertEquals("泊位号：A-001", text(success, R.id.parksuccess_berthno));
        // After parking, home shows the order on its card.
        settle(() -> main.findViewById(R.id.page_sweep_orderview).isShown());
    }

    @Test
    public void homeCardsFinishRaisesTheLockAndShowsTheFee() throws Exception {
        // A parked order must exist before home offers the finish button.
        Park.parked();
        FakeLock lock = new FakeLock("20170001");
        MainActivity main = Park.home();
        settle(() -> main.findViewById(R.id.page_sweep_finish).isShown());
        main.findViewById(R.id.page_sweep_finish).performClick();
        SweepParkActivity park = next(main, SweepParkActivity.class);
        waitFor(lock::advertise);
        assertEquals(MainActivity.class.getName(), started(park));
        // L then G means the lock was read and then raised to end the order.
        assertEquals(Arrays.asList('L', 'G'), lock.commands);
        // The fee dialog reports the duration and the amount from the ended order.
        assertEquals("本次停车时长1分钟\n支付停车费用5.00元", dialog(R.id.dialog_compro_msg));
        assertFalse(main.findViewById(R.id.page_sweep_orderview).isShown());
    }

    @Test
    public void lockInModeOneEndsTheOrderByTheBerthStatus() throws Exception {
        Park.parked();
        FakeLock lock = new FakeLock("20170001");
        lock.mode = 1;
        SweepParkActivity park = open("parkcode", "20170001");
        waitFor(lock::advertise);
        assertEquals(MainActivity.class.getName(), started(park));
        // In mode 1 the order is ended from the berth status, so the server has no current order
        // left.
        assertTrue(callAsUser(HttpUrl.CurrentOrder_Url).contains("\"data\":{}"));
    }

    @Test
    public void lowBalanceOpensTheRechargeReminder() throws Exception {
        // A cash-out of 150 drops the balance below the 99 needed to park.
        callAsUser(HttpUrl.ApplyCashOut_Url, "amount=150");
        new FakeLock("20170001");
        SweepParkActivity park = open("qrcode", "000010010001");
        // The screen closes itself after showing the low-balance message and opening the recharge
        // reminder.
        waitFor(park::isFinishing);
        assertEquals("余额不足99元，请先充值", remind(park));
        assertEquals(RechargeRemindActivity.class.getName(), started(park));
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        new FakeLock("20170001");
        SweepParkActivity park = open("qrcode", "000099999999");
        waitFor(() -> remind(park).equals("无效的车位码"));
    }

    @Test
    public void unsyncedLockIsOnlyReadThenRetryParks() throws Exception {
        // This lock's password is not yet synced with the server, so parking on it fails at first.
        FakeLock lock = new FakeLock("20170005");
        SweepParkActivity park = open("qrcode", "000010020002");
        waitFor(() -> { // the screen knows the lock only once the server sent its password
            lock.advertise();
            return !lock.commands.isEmpty();
        });
        View retry = park.findViewById(R.id.sweeppark_retry);
        settle(retry::isShown);
        assertEquals("分配不成功,请扫其他车位或重试！", remind(park));
        // Only a read reached the lock before the screen gave up.
        assertEquals(Arrays.asList('L'), lock.commands);

        retry.performClick();
        assertEquals(ParkSuccessActivity.class.getName(), started(park));
        // The retry reads again and then lowers, so the full list is L, L, F.
        assertEquals(Arrays.asList('L', 'L', 'F'), lock.commands);
    }

    @Test
    public void noLockInReachTimesOutWithRetry() throws Exception {
        // The lock exists but never advertises in this test, so the scan cannot find it.
        new FakeLock("20170001");
        SweepParkActivity park = open("qrcode", "000010010001");
        waitFor(() -> remind(park).startsWith("已为您分配泊位"));
        // Fifteen seconds of looper time run out the connection wait without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("连接车位锁超时,请重试", remind(park));
        assertTrue(park.findViewById(R.id.sweeppark_retry).isShown());
    }

    @Test
    public void retryWhileApplyingAgainConnectsToNoOtherDevice() throws Exception {
        FakeLock lock = new FakeLock("20170005");
        SweepParkActivity park = open("qrcode", "000010020002");
        // The first attempt on this lock has already timed out and offered retry.
        settle(() -> remind(park).equals("连接车位锁超时,请重试"));
        park.findViewById(R.id.sweeppark_retry).performClick();
        // Another device advertises before the new password has come.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // A device with only a minimal advertising record is heard while the retry is still
            // applying, and the screen must not connect to it.
            scan.onLeScan(adapter.getRemoteDevice("00:00:00:00:00:01"), -60, new byte[] {2, 1, 6});
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The berth's lock can still advertise to a running scan, which shows the scan was not
        // spent on the other device.
        assertTrue("still scanning for the berth's lock", lock.advertise());
    }

    @Test
    public void leavingBeforeTheServiceBoundStopsTheScanAndUnbinds() throws Exception {
        new FakeLock("20170001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweepParkActivity.class).putExtra("parkcode", "20170001");
        // The activity is created and destroyed at once, so the lock service never bound.
        Robolectric.buildActivity(SweepParkActivity.class, intent).create().destroy();
        // Destroying the screen left no scan running and no service connection open.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
