/*
 * Opens the weekday picker on its own, with no server, and checks its title. It also checks that
 * confirming with every day cleared shows a toast and leaves the picker open.
 */
package com.prirazo.yuepark.share;

import static com.prirazo.yuepark.share.ShareActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.prirazo.yuepark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The weekday picker of the paid share. */
@RunWith(RobolectricTestRunner.class)
public class DateSelActivityTest {
    @Test
    public void titledForDaysAndNoDayChosenStaysWithAToast() {
        DateSelActivity picker = Robolectric.buildActivity(DateSelActivity.class).setup().get();
        assertEquals("选择重复", text(picker, R.id.common_tiltle));
        ListView rows = picker.findViewById(R.id.datasel_list);
        // Every day starts chosen, so one tap on each of the seven rows clears them all.
        for (int day = 0; day < 7; day++) {
            rows.getChildAt(day).findViewById(R.id.item_berthsel_status).performClick();
        }
        picker.findViewById(R.id.datasel_sure).performClick();
        assertEquals("请选择重复！", ShadowToast.getTextOfLatestToast());
        // The picker must stay open, so the empty choice never reaches the share screen.
        assertFalse(picker.isFinishing());
    }
}
