/*
 * Adds a plate from the plates screen. Province and letter are picked on two wheels in a dialog
 * sheet, the car type from a popup list, and the number is typed. Submit posts the plate and
 * finishes with RESULT_OK. That result is handed back to the plates screen by hand, and the
 * outcome is read both from its list and from the server through the CarManagerActivityTest
 * helpers.
 */
package com.prirazo.yuepark.center;

import static com.prirazo.yuepark.center.CarManagerActivityTest.plates;
import static com.prirazo.yuepark.center.CarManagerActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A plate added from the plates screen comes back to its list. */
public class CreatePlateActivityTest extends CenterTestBase {
    private CarManagerActivity plates;
    private CreatePlateActivity activity;

    @Before
    public void open() throws Exception {
        // Cleared so that waiting for it shows the list has loaded before "add" is tapped.
        MainActivity.resCarno = null;
        plates = Robolectric.buildActivity(CarManagerActivity.class).setup().get();
        waitFor(() -> MainActivity.resCarno != null);
        plates.findViewById(R.id.carmanage_addcar).performClick();
        activity = next(plates, CreatePlateActivity.class);
    }

    /** Scrolls the wheel as a finger does until the given item stands in its middle row. */
    private static void turn(WheelView wheel, int index) {
        // Scrolls by whole items, taking one item as a third of the wheel's height, as the
        // middle-row placement implies. For example, index 3 on a 300 px wheel scrolls 300 px.
        wheel.scrollTo(0, index * wheel.getHeight() / 3);
        // Runs the work the scroll queued before the sure button reads the wheels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String number) {
        ((EditText) activity.findViewById(R.id.numberField)).setText(number);
        activity.findViewById(R.id.createcar_sure).performClick();
    }

    @Test
    public void wheelsNumberAndTypeMakeANewEnergyPlateThatComesBack() throws Exception {
        // Four characters is too short, and the plate is refused with a toast.
        add("1234");
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.createcar_abc).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Lets the sheet lay out first; turn() divides the wheel's height, which is zero until
        // then.
        shadowOf(Looper.getMainLooper()).idle();
        // Province item 0 and letter item 3 give "京D", as checked below.
        turn(sheet.findViewById(R.id.wheel_province), 0);
        turn(sheet.findViewById(R.id.wheel_abc), 3);
        sheet.findViewById(R.id.dialog_abc_sure).performClick();
        assertEquals("京D", text(activity.findViewById(R.id.createcar_abc)));

        activity.findViewById(R.id.createcar_cartype).performClick();
        PopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) drop.getContentView()).performItemClick(null, 2, 2);
        assertFalse(drop.isShowing());
        assertEquals("大型车", text(activity.findViewById(R.id.createcar_cartype)));

        // Six characters make a new-energy plate, flag 1 below. The five-character plate in the
        // other test gets 0.
        add("12345D");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(plates).receiveResult(shadowOf(plates).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("粤B123451 京D12345D0", rows(plates));
        assertEquals("粤B123451/1/0 京D12345D0/3/1", plates());
    }

    @Test
    public void aPlateThatExistsIsRefusedAndFiveCharactersAreNoNewEnergy() throws Exception {
        // The prefix shown by default is 粤B, so 12345 repeats the seeded plate and is refused with
        // a toast.
        add("12345");
        waitFor(() -> "该车牌已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        add("54321");
        waitFor(activity::isFinishing);
        assertEquals("粤B123451/1/0 粤B543210/1/0", plates());
    }
}
