/*
 * Exercises the plates screen, opened from the user center, against the server's plate list.
 * plates() reads the server's side through GetPlate and rows() reads the screen, so each step can
 * check that both agree. MainActivity.resCarno is a static that the screen fills once its list
 * fetch returns. It is cleared before each test, so waiting for it to be non-null means a fresh
 * list came in.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The plates from the user center, the default marked; set the default, delete. */
public class CarManagerActivityTest extends CenterTestBase {
    /** The server's plates, as GetPlate sends them. */
    public static class Plates extends ResBase<Plates> {
        /**
         * Each plate as a raw map. The numeric fields must arrive as floating-point values, since
         * plates() formats them with %.0f.
         */
        List<Map<String, Object>> items;
    }

    /** The server's plates: number, default "1"/"0", car type and new-energy flag. */
    static String plates() throws Exception {
        String s = "";
        for (Map<String, Object> p : call(HttpUrl.GetPlate_Url, new Plates()).data.items) {
            // The seeded default 粤B12345 with car type 1 and flag 0 prints as "粤B123451/1/0".
            s += String.format(" %s%s/%.0f/%.0f", p.get("plateNO"), p.get("default"), p.get("cartype"), p.get("greencarflag"));
        }
        return s.trim();
    }

    /** The rows as shown: plate, then 1 where it has the default mark, else 0. */
    static String rows(CarManagerActivity activity) {
        ListView list = activity.findViewById(R.id.carmanage_list);
        // Runs pending main-thread work, so the list's children show the adapter's latest state.
        shadowOf(Looper.getMainLooper()).idle();
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.item_carlist_bindstate);
            s += " " + text(list.getChildAt(i).findViewById(R.id.item_carlist_carno))
                    + (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_carbind ? 1 : 0);
        }
        return s.trim();
    }

    @Before
    public void noCachedPlates() {
        MainActivity.resCarno = null;
    }

    @Test
    public void listSetDefaultAndDeleteAfterConfirm() throws Exception {
        // A second plate is added on the server before the screen opens. The list then starts with
        // the seeded 粤B12345 as default and 粤B88888 without the mark.
        call(HttpUrl.PlateNo_Url + "&plateNO=粤B88888&type=1&cartype=1&greencarflag=0", new ResBase());
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.usercenter_carmanageview).performClick();
        CarManagerActivity activity = next(center, CarManagerActivity.class);
        waitFor(() -> MainActivity.resCarno != null);
        assertEquals("粤B123451 粤B888880", rows(activity));

        ListView list = activity.findViewById(R.id.carmanage_list);
        // Binding the second row makes it the default, and the first loses its mark both on screen
        // and on the server.
        list.getChildAt(1).findViewById(R.id.item_carlist_bind).performClick();
        waitFor(() -> "修改绑定车牌成功！".equals(dialog(R.id.dialog_promat_content)));
        assertEquals("粤B123450 粤B888881", rows(activity));
        assertEquals("粤B123450/1/0 粤B888881/1/0", plates());

        list.getChildAt(0).findViewById(R.id.item_carlist_del).performClick();
        assertEquals("确认删除车牌粤B12345?", dialog(R.id.dialog_pay_content));
        // The first confirm dialog is left through its other button. The delete happens only after
        // the second dialog's sure button.
        inDialog(R.id.dialog_pay_order).performClick();
        list.getChildAt(0).findViewById(R.id.item_carlist_del).performClick();
        inDialog(R.id.dialog_pay_sure).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("粤B888881", rows(activity));
        assertEquals("粤B888881/1/0", plates());
    }

    @Test
    public void aPlateAddedWhenTheListFailedFetchesTheList() throws Throwable {
        CarManagerActivity[] activity = new CarManagerActivity[1];
        // While offline the list fetch times out with a toast and resCarno stays null.
        offline(() -> {
            activity[0] = Robolectric.buildActivity(CarManagerActivity.class).setup().get();
            waitFor(() -> "请求超时".equals(ShadowToast.getTextOfLatestToast()));
        });
        activity[0].findViewById(R.id.carmanage_addcar).performClick();
        // The plate is added on the server directly; the screen learns of it only through the
        // result below.
        call(HttpUrl.PlateNo_Url + "&plateNO=粤B88888&type=1&cartype=1&greencarflag=0", new ResBase());
        // An OK from the add screen makes the plates screen fetch its whole list again, and that
        // list now holds both plates.
        shadowOf(activity[0]).receiveResult(shadowOf(activity[0]).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("carno", "粤B88888"));
        waitFor(() -> MainActivity.resCarno != null);
        assertEquals("粤B123451 粤B888880", rows(activity[0]));
    }
}
