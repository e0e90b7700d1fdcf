/*
 * Tests the paid berth share against the test server. Setup signs in and opens the share screen
 * from the summary. The helpers set the hour wheels by scrolling, choose weekdays in
 * DateSelActivity and hand its result back, and ShareActivityTest.tapBerth6 picks the berth. Each
 * test then submits the share and reopens the summary to read what the server stored, or what it
 * refused.
 */
package com.prirazo.yuepark.share;

import static com.prirazo.yuepark.share.ShareActivityTest.back;
import static com.prirazo.yuepark.share.ShareActivityTest.dialog;
import static com.prirazo.yuepark.share.ShareActivityTest.open;
import static com.prirazo.yuepark.share.ShareActivityTest.resultDialog;
import static com.prirazo.yuepark.share.ShareActivityTest.summary;
import static com.prirazo.yuepark.share.ShareActivityTest.tapBerth6;
import static com.prirazo.yuepark.share.ShareActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.http.HttpUrl;
import com.prirazo.yuepark.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner's berth is shared for pay in an hour range on chosen days, then the share is cancelled. */
public class BerthShareActivityTest extends ServerTestBase {
    /**
     * The screen under test. The first test replaces it with a reopened one, so wheel and turn
     * always act on the latest screen.
     */
    private BerthShareActivity screen;

    @Before
    public void openFromSummary() throws Exception {
        signIn();
        screen = open(summary(), R.id.share_payshare, BerthShareActivity.class);
    }

    private WheelView wheel(int id) {
        return screen.findViewById(id);
    }

    /** Scrolls the wheel until the given row sits in its middle. */
    private void turn(int id, int row) {
        WheelView wheel = wheel(id);
        // Each row is treated as a third of the wheel's height, and the height is multiplied
        // before dividing so no fraction is lost. On a 300-pixel wheel, row 8 scrolls to 800.
        wheel.scrollTo(0, row * wheel.getHeight() / 3);
        // Idling lets the wheel finish settling, so its selected item matches the scroll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the days: the rows of the given weekdays (0 = 周一) stay chosen, the others are tapped off. */
    private void days(int... keep) {
        DateSelActivity picker = open(screen, R.id.berthshare_seltime, DateSelActivity.class);
        ListView rows = picker.findViewById(R.id.datasel_list);
        for (int day = 0; day < 7; day++) {
            boolean kept = false;
            // A day counts as kept if any entry of keep equals it, so listing a day twice does no
            // harm.
            for (int k : keep) kept |= k == day;
            // The child index is used as the weekday, so all seven rows must be laid out for this
            // to work.
            if (!kept) rows.getChildAt(day).findViewById(R.id.item_berthsel_status).performClick();
        }
        picker.findViewById(R.id.datasel_sure).performClick();
        // Robolectric does not deliver the picker's result on its own, so it is passed back by
        // hand.
        back(screen, picker);
    }

    @Test
    public void shareBerthFrom8To18EveryDayThenCancel() throws Exception {
        turn(R.id.berthshare_startwheel, 8);
        // On the end wheel, row r means hour r+1, so row 17 gives the end of 18 that the summary
        // shows as 18:00:00.
        turn(R.id.berthshare_endwheel, 17);
        days(0, 1, 2, 3, 4, 5, 6);
        assertEquals("每天", text(screen, R.id.berthshare_seltime_txt));
        screen.findViewById(R.id.berthshare_share).performClick();
        // Days and hours alone are not enough; without a berth, the share is refused.
        assertEquals("请选择车位", ShadowToast.getTextOfLatestToast());
        tapBerth6(screen, R.id.berthshare_selberthview);
        assertEquals("000010030001号车位", text(screen, R.id.berthshare_selberth));
        screen.findViewById(R.id.berthshare_share).performClick();
        // The share goes to review, and confirming the result dialog returns to the home screen.
        assertEquals("已提交审核！", resultDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_remind_sure).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShareActivity summary = summary();
        assertEquals("000010030001号车位", text(summary, R.id.share_payshare_berth));
        assertEquals("08:00:00-18:00:00", text(summary, R.id.share_sharetime));
        assertEquals("每天", text(summary, R.id.share_repeat));

        // Shared already: the screen opens to cancel, its wheels on the shared hours.
        screen = open(summary, R.id.share_payshare, BerthShareActivity.class);
        assertFalse(screen.findViewById(R.id.berthshare_share).isShown());
        // The wheels return their items as strings, so the hours are compared as text.
        assertEquals("8", wheel(R.id.berthshare_startwheel).getSeletedItem());
        assertEquals("18", wheel(R.id.berthshare_endwheel).getSeletedItem());
        assertTrue(screen.findViewById(R.id.common_text).isShown());
        screen.findViewById(R.id.common_text).performClick();
        assertEquals("是否确定取消分享？", dialog(R.id.dialog_both_parkapp_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_both_parkapp_sure).performClick();
        assertEquals("取消分享成功！", resultDialog());
        summary = summary();
        // After a cancel, both the berth and the hours go back to "暂无".
        assertEquals("暂无", text(summary, R.id.share_payshare_berth));
        assertEquals("暂无", text(summary, R.id.share_sharetime));
    }

    @Test
    public void chosenWeekdaysAndAnEndAt24ReachTheSummary() throws Exception {
        turn(R.id.berthshare_startwheel, 20);
        // End row 23 means hour 24, which the server stores as the last second of the day,
        // 23:59:59.
        turn(R.id.berthshare_endwheel, 23);
        // Days 1 and 3 are Tuesday and Thursday, because the helper counts 0 as Monday.
        days(1, 3);
        assertEquals("周二、周四", text(screen, R.id.berthshare_seltime_txt));
        tapBerth6(screen, R.id.berthshare_selberthview);
        screen.findViewById(R.id.berthshare_share).performClick();
        assertEquals("已提交审核！", resultDialog());

        ShareActivity summary = summary();
        assertEquals("20:00:00-23:59:59", text(summary, R.id.share_sharetime));
        assertEquals("周二、周四", text(summary, R.id.share_repeat));
    }

    @Test
    public void anEndNotAfterTheStartIsRefused() throws Exception {
        turn(R.id.berthshare_startwheel, 10);
        // End row 9 means hour 10, which equals the start of 10, so an end equal to the start is
        // refused as well.
        turn(R.id.berthshare_endwheel, 9);
        tapBerth6(screen, R.id.berthshare_selberthview);
        screen.findViewById(R.id.berthshare_share).performClick();
        assertEquals("结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无", text(summary(), R.id.share_sharetime));
    }

    @Test
    public void cancelWithEveryBerthTakenOffAsksForOne() throws Exception {
        // Stores a paid share for the user straight on the server, so the screen opens in cancel
        // mode with its berth already chosen. tapBerth6 then takes that berth off, which leaves
        // none for the cancel.
        call(HttpUrl.SharePersonalBerth_Url + "&mobileno=" + USER + "&deviceno=30300006&startTime=8:00:00&endTime=18:00:00&repeat=0&type=0");
        screen = open(summary(), R.id.share_payshare, BerthShareActivity.class);
        tapBerth6(screen, R.id.berthshare_selberthview);
        screen.findViewById(R.id.common_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_both_parkapp_sure).performClick();
        assertEquals("请选择车位", ShadowToast.getTextOfLatestToast());
    }
}
