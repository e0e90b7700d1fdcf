/*
 * The screen shown after the lock went down displays the berth code and berth number from its
 * intent extras, and its two buttons go home or to the current order.
 */
package com.prirazo.yuepark.park;

import static com.prirazo.yuepark.park.Park.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The success screen after the lock went down. */
public class ParkSuccessActivityTest extends ServerTestBase {

    @Test
    public void showsTheBerthThenBackGoesHomeAndOrderToTheCurrentOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkSuccessActivity.class)
                .putExtra("berthcode", "000010010001").putExtra("berthno", "A-001");
        // The berth code is shown as given, while the berth number gets the 泊位号： label.
        ParkSuccessActivity success = Robolectric.buildActivity(ParkSuccessActivity.class, intent).setup().get();
        assertEquals("000010010001", text(success, R.id.parksuccess_berthcode));
        assertEquals("泊位号：A-001", text(success, R.id.parksuccess_berthno));
        success.findViewById(R.id.common_backview).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes home replace the booking screens stacked above it, instead of opening a
        // second copy on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        success.findViewById(R.id.parksuccess_order).performClick();
        // The order button closes this screen as it opens the current order.
        assertTrue(success.isFinishing());
        next(success, CurrentOrderActivity.class);
    }
}
