/*
 * Tests ParkAppDetailActivity, the booking screen, whose applytype extra picks booking now (1),
 * booking ahead (2) or renting (3), as the map panel's buttons and the open helper pass it. Date
 * rows are filled through the picker dialog's wheels, and todayIsMidMonth pins the app's date so
 * the wheels' ranges are known. Replies open a BothDialog for a booking taken now, a PromatDialog
 * for an accepted or refused request and a PayDialog for arrears. The last test takes the plate
 * row through CarnoSelectActivity and CreatePlateActivity, passing each result back with
 * receiveResult.
 */
package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.YueparkApplication;
import com.prirazo.yuepark.center.CreatePlateActivity;
import com.prirazo.yuepark.data.ParkInfo;
import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.widget.BothDialog;
import com.prirazo.yuepark.widget.PayDialog;
import com.prirazo.yuepark.widget.PromatDialog;
import com.prirazo.yuepark.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Booking a berth now, ahead or to rent, and the booking's plate. */
public class ParkAppDetailActivityTest extends ParkTestBase {
    /**
     * The PromatDialog message for an accepted booking ahead or rent request, expected by both of
     * those tests.
     */
    private static final String ACCEPTED = "您的订单已受理,后台处理中！";

    /** The booking screen from the map's details panel of park 1. */
    private ParkAppDetailActivity fromPanel(int button) throws Exception {
        // The marker tap fills the panel for park 1, and one of the panel's booking buttons then
        // starts this screen.
        openMap();
        tap(marker("科技园停车场"));
        map.findViewById(button).performClick();
        return next(map, ParkAppDetailActivity.class);
    }

    /** The booking screen for a seeded park (1-3; another number is unknown) as the map hands it on. */
    private static ParkAppDetailActivity open(int park, int applytype) {
        // Only the id, a name and the coordinates are set; the name P followed by the number is
        // not a seeded park's name.
        ParkInfo info = new ParkInfo();
        info.parkingID = park;
        info.Prakingname = "P" + park;
        info.Latitude = "22.54";
        info.Longitude = "113.93";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ParkAppDetailActivity.class)
                .putExtra("parkinfo", info).putExtra("applytype", applytype);
        // setup takes the screen through create, start and resume, so its opening requests are
        // already on their way when it returns.
        return Robolectric.buildActivity(ParkAppDetailActivity.class, i).setup().get();
    }

    /**
     * This month's wheel offers its days from today on, so a test that books a date has the app's
     * today be a fixed 10 June of next year, which every wheel can reach.
     */
    private static void todayIsMidMonth() {
        // The year moves one ahead so that 10 June is in the future whatever the real date is;
        // month 5 is June because the month counts from zero.
        YueparkApplication.year++;
        YueparkApplication.month = 5;
        YueparkApplication.day = 10;
    }

    /** Opens a date picker from the given row, turns the wheels and confirms. */
    private static void pick(Activity screen, int row, int day, int hour) {
        screen.findViewById(row).performClick();
        // The latest dialog is the picker that the row just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_day)).setSeletion(day);
        ((WheelView) d.findViewById(R.id.wheel_time)).setSeletion(hour);
        d.findViewById(R.id.dialog_pretimesel_sure).performClick();
    }

    private static void submit(Activity screen) {
        screen.findViewById(R.id.parkappdetai_submit).performClick();
    }

    /** The dialog a reply opens, after the one shown before it. */
    private static Dialog waitForDialog(Class<? extends Dialog> type) throws Exception {
        // Remembering the dialog shown before means the wait skips an older dialog of the same
        // type.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bookingNowShowsTheOrderAndHomeFollowsIt() throws Exception {
        ParkAppDetailActivity detail = fromPanel(R.id.map_park_immediately);
        assertEquals("科技园停车场", text(detail, R.id.common_tiltle));
        // With the first poll stored, the name check below can only be met by a poll made after
        // the booking.
        waitFor(() -> ReflectionHelpers.getField(main, "resCurorder") != null); // home's first poll: no order
        submit(detail);
        Dialog order = waitForDialog(BothDialog.class);
        assertEquals("科技园停车场", text(order, R.id.dialog_both_parkname));
        assertEquals("000010010001", text(order, R.id.dialog_both_parkcode));
        // The order code only needs to be there, since its value comes from the server.
        assertTrue(text(order, R.id.dialog_both_ordercode).length() > 0);
        assertTrue(text(order, R.id.dialog_both_ordertime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A second of looper time brings home's next poll due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Home's private parkname view shows the booked park once that poll has found the order.
        waitFor(() -> ((TextView) ReflectionHelpers.getField(main, "parkname")).getText().toString().equals("科技园停车场"));

        order.findViewById(R.id.dialog_both_route).performClick();
        assertEquals("科技园停车场", text(next(detail, RouteActivity.class), R.id.route_parkname));
    }

    @Test
    public void bookingAheadNeedsATimeFromTheWheels() throws Exception {
        todayIsMidMonth();
        ParkAppDetailActivity detail = fromPanel(R.id.map_park_forward);
        submit(detail);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        // On the booking-ahead wheel, index 0 is today, so index 1 is the 11th; hour 23 gives the
        // 23:00 the pattern checks.
        pick(detail, R.id.parkappdetai_pretime, 1, 23);
        assertTrue(text(detail, R.id.parkappdetai_pretime).matches("\\d{4}-06-11 23:00"));
        submit(detail);
        assertEquals(ACCEPTED, text(waitForDialog(PromatDialog.class), R.id.dialog_promat_content));
    }

    @Test
    public void rentingNeedsBothDates() throws Exception {
        todayIsMidMonth();
        ParkAppDetailActivity detail = fromPanel(R.id.map_park_rent);
        // With only the start picked, submitting stops at the same toast as having no time at all.
        pick(detail, R.id.parkappdetai_rent_starttime, 0, 0);
        submit(detail);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        pick(detail, R.id.parkappdetai_rent_endtime, 0, 0);
        // Both rows picked at index 0 land on the same day, and the request is still accepted.
        assertEquals(text(detail, R.id.parkappdetai_rent_starttime), text(detail, R.id.parkappdetai_rent_endtime));
        submit(detail);
        assertEquals(ACCEPTED, text(waitForDialog(PromatDialog.class), R.id.dialog_promat_content));
    }

    @Test
    public void aLaterMonthOffersEachOfItsDays() throws Exception {
        todayIsMidMonth();
        ParkAppDetailActivity detail = open(1, 3);
        detail.findViewById(R.id.parkappdetai_rent_starttime).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_month)).setSeletion(3); // September
        // Confirming with the month wheel at index 3 fills the start with September, as this
        // month's wheel begins at June.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pretimesel_sure).performClick();
        pick(detail, R.id.parkappdetai_rent_endtime, 99, 0); // reopens on September: its last day
        // A later month lists all its days, so the start at index 0 is the 1st, and index 99 runs
        // past the end, settling on September's last day, the 30th.
        assertTrue(text(detail, R.id.parkappdetai_rent_starttime).endsWith("-09-01"));
        assertTrue(text(detail, R.id.parkappdetai_rent_endtime).endsWith("-09-30"));
    }

    @Test
    public void thisMonthOffersOnlyItsOwnDaysAndNoneOnItsLast() throws Exception {
        todayIsMidMonth();
        YueparkApplication.day = 29; // 29 June: only the 30th is left
        ParkAppDetailActivity detail = open(1, 3);
        pick(detail, R.id.parkappdetai_rent_starttime, 99, 0);
        assertTrue(text(detail, R.id.parkappdetai_rent_starttime).endsWith("-06-30"));
        // On the 30th the rent wheel has no day left, so confirming leaves the row's placeholder
        // text.
        YueparkApplication.day = 30;
        detail = open(1, 3);
        pick(detail, R.id.parkappdetai_rent_starttime, 0, 0);
        assertEquals("选择开始时间", text(detail, R.id.parkappdetai_rent_starttime));
    }

    @Test
    public void refusalsShowAsTheScreenHandlesThem() throws Exception {
        UserInfo.buildLoginInfo("13900000009"); // unknown to the server: the plate lookup is refused
        open(1, 1);
        // The screen asks for the user's plates when it opens, and the server's refusal text comes
        // back as a toast.
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        signIn();
        submit(open(3, 1)); // 12: no public berth
        assertEquals("该停车场暂无空闲车位", text(waitForDialog(PromatDialog.class), R.id.dialog_promat_content));
        submit(open(99, 1)); // another status: its message
        assertEquals("停车场不存在！", text(waitForDialog(PromatDialog.class), R.id.dialog_promat_content));

        ParkAppDetailActivity ahead = open(1, 2);
        pick(ahead, R.id.parkappdetai_pretime, 0, 0); // today 00:00 has passed: 13
        submit(ahead);
        waitFor(() -> "预约时间选择有误".equals(ShadowToast.getTextOfLatestToast()));

        submit(open(1, 1));
        waitForDialog(BothDialog.class);
        // Puts arrears of 5.0 on the store's first order, the booking just made, so the next
        // booking is refused with status 11.
        ReflectionHelpers.setField(store("orders", 0), "arrears", 5.0);
        ParkAppDetailActivity unpaid = open(2, 1);
        submit(unpaid); // 11: an order in arrears
        Dialog pay = waitForDialog(PayDialog.class);
        // The pay dialog's order button leads to the order list.
        pay.findViewById(R.id.dialog_pay_order).performClick();
        next(unpaid, UserOrderActivity.class);
    }

    @Test
    public void plateRowPicksAPlateOrAddsTheFirst() throws Exception {
        signIn();
        ParkAppDetailActivity detail = open(1, 1);
        // The screen's plate lookup fills the shared MainActivity.resCarno, which the plate row
        // depends on.
        waitFor(() -> MainActivity.resCarno != null);
        detail.findViewById(R.id.parkappdetai_selcarno).performClick();
        CarnoSelectActivity select = next(detail, CarnoSelectActivity.class);
        ListView plates = select.findViewById(R.id.selcar_list);
        plates.performItemClick(plates.getChildAt(0), 0, 0);
        // Feeds the picker's result back to the booking screen as its onActivityResult would get
        // it.
        shadowOf(detail).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("粤B12345", text(detail, R.id.parkappdetai_carno));

        ((List<?>) ReflectionHelpers.getField(store("users", 0), "plates")).clear();
        // With the stored user's plates emptied, clearing resCarno makes the wait below see the
        // fresh lookup, which finds no plate, so the row opens CreatePlateActivity.
        MainActivity.resCarno = null;
        ParkAppDetailActivity first = open(1, 1);
        waitFor(() -> MainActivity.resCarno != null);
        first.findViewById(R.id.parkappdetai_carno).performClick();
        CreatePlateActivity create = next(first, CreatePlateActivity.class);
        EditText number = create.findViewById(R.id.numberField);
        number.setText("C123");
        create.findViewById(R.id.createcar_sure).performClick();
        // C123 is refused as a plate number, while C1234 is accepted.
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        number.setText("C1234");
        create.findViewById(R.id.createcar_sure).performClick();
        waitFor(create::isFinishing);
        shadowOf(first).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // endsWith is used because the row's text has more before the typed C1234.
        assertTrue(text(first, R.id.parkappdetai_carno).endsWith("C1234"));
    }
}
