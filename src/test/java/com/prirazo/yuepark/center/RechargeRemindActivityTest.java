/*
 * Tests a scan to park that is stopped by a low balance: the server balance is lowered by a
 * cash-out, and a lock is placed within reach so that only the balance ends the scan. The reminder
 * screen shows the balance and the amount still needed, and its button opens the recharge screen
 * with an amount already filled in.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prirazo.yuepark.FakeLock;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.park.SweepParkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A scan to park with too low a balance shows the reminder, which opens the recharge. */
public class RechargeRemindActivityTest extends CenterTestBase {
    @Test
    public void lowBalanceScanShowsBalanceAndShortfallThenRecharge() throws Exception {
        // A cash-out of 169.5 from the 200 balance that the other recharge tests start with leaves
        // 30.5.
        call(HttpUrl.ApplyCashOut_Url + "&amount=169.5", new ResBase());
        new FakeLock("20170001"); // the berth's lock is in reach; the balance stops the scan before it
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), SweepParkActivity.class).putExtra("qrcode", "000010010001");
        SweepParkActivity sweep = Robolectric.buildActivity(SweepParkActivity.class, scan).setup().get();
        // The scan screen finishes and starts the reminder instead of going on to the lock.
        waitFor(sweep::isFinishing);
        RechargeRemindActivity remind = next(sweep, RechargeRemindActivity.class);
        waitFor(() -> remind.findViewById(R.id.rechargeremind_info).isShown());
        assertEquals("30元", text(remind.findViewById(R.id.rechargeremind_balance)));
        // The shown balance drops the 0.5; the balance and shortfall shown add up to 99, as do the
        // real balance and the recharge amount filled in below (30.5 + 68.5).
        assertEquals("还需充值69元", text(remind.findViewById(R.id.rechargeremind_rechagemoney)));

        remind.findViewById(R.id.rechargeremind_rechage).performClick();
        RechargeMoneyActivity recharge = next(remind, RechargeMoneyActivity.class);
        // The recharge amount is the exact shortfall, with the half yuan kept.
        assertEquals("68.5", text(recharge.findViewById(R.id.recharge_money_much)));
    }
}
