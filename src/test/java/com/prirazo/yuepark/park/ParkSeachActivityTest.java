/*
 * Park search opens from the map's search box, queries the server as the user types, and returns
 * the picked park to the map as an activity result. The search activity is built by hand from the
 * intent the map started, and its controller is kept so each test can destroy it before opening
 * another one. The history lives in the static BaseActivity.seach_history and also in storage that
 * survives replacing that list, and tests reset the list to mimic a new process. The list adapter
 * always ends with a clear footer row, so one result plus the footer gives a count of 2.
 */
package com.prirazo.yuepark.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.common.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Searching parks by name from the map's search box, and the search history. */
public class ParkSeachActivityTest extends ParkTestBase {
    private ActivityController<ParkSeachActivity> controller;
    private ParkSeachActivity search;

    private void openSearch() {
        map.findViewById(R.id.map_seach_txt).performClick();
        // Starting an activity in Robolectric only records the intent, so the search screen is
        // created from that recorded intent.
        controller = Robolectric.buildActivity(ParkSeachActivity.class, shadowOf(map).getNextStartedActivity()).setup();
        search = controller.get();
    }

    private ListView list() {
        return search.findViewById(R.id.parkseach_list);
    }

    /** The name in a row; the clear footer is the list's last row. */
    private String name(int row) {
        // The row is made through the adapter, with no recycled view, so rows not on screen can be
        // read as well.
        return text(list().getAdapter().getView(row, null, list()), R.id.item_parkseach_parkname);
    }

    private void type(String text) throws Exception {
        ((EditText) search.findViewById(R.id.parkseach_seachtext)).setText(text);
        // A blank box shows the history instead of searching, so there is no reply to wait for.
        if (!text.trim().isEmpty()) {
            // The wait ends only when the single result row plus the footer is there and its name
            // contains the text, which also shows the reply belongs to this text.
            waitFor(() -> list().getAdapter().getCount() == 2 && name(0).contains(text));
        }
    }

    /** Types a name, picks the result and hands it back to the map. */
    private void pick(String text) throws Exception {
        openSearch();
        type(text);
        list().getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The map receives the finished search's result by hand, as it would on returning to the
        // front.
        shadowOf(map).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The search screen is torn down so that a later openSearch starts from a fresh instance.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFoundParkComesBackToTheMapCentredAndSelected() throws Exception {
        openMap();
        openSearch();
        ((EditText) search.findViewById(R.id.parkseach_seachtext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        pick("海岸");
        assertEquals("海岸城停车场", text(map, R.id.map_park_parkname));
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_parkinfo_view).getVisibility());
        assertCentredOn(PARK2);
        // The selected park's marker switches to the large icon, whose count label has this id.
        assertEquals(R.id.markerlarge_carnum, icon(marker("海岸城停车场")).getId());
        assertEquals("海岸城停车场", BaseActivity.seach_history.get(0).Prakingname);
    }

    @Test
    public void historyShowsOnAnEmptyBoxSurvivesARestartAndClears() throws Exception {
        openMap();
        pick("阳光");
        // Only the in-memory history is dropped, so whatever the next screen shows must come from
        // storage.
        BaseActivity.seach_history = new ArrayList<>(); // a new process
        openSearch();
        View clear = search.findViewById(R.id.bottom_parkseach_clear);
        // The clear footer's parent is visible, which shows that the history came back.
        assertEquals(View.VISIBLE, ((View) clear.getParent()).getVisibility());
        type("海岸");
        type(" ");
        // Blanking the box after a search brings back the one history entry plus the footer.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("阳光小区", name(0));
        ((EditText) search.findViewById(R.id.parkseach_seachtext)).setText("海岸"); // cleared before the reply comes
        type(" ");
        long replied = System.currentTimeMillis() + 1000;
        // Waiting a second of real time lets the late reply arrive, and it must not replace the
        // history.
        waitFor(() -> System.currentTimeMillis() > replied);
        assertEquals("阳光小区", name(0));

        clear.performClick();
        // Only the footer remains after clearing.
        assertEquals(1, list().getAdapter().getCount());
        controller.pause().stop().destroy();
        BaseActivity.seach_history = new ArrayList<>();
        openSearch();
        // The reopened screen still has no history, so the clear also reached storage.
        assertEquals(1, list().getAdapter().getCount());
    }

    /** The whole keyword is searched, not only what comes before its '&'. */
    @Test
    public void aKeywordWithAnAmpersandFindsOnlyItsPark() throws Exception {
        // The second stored park is renamed on the server before the map loads its parks.
        ReflectionHelpers.setField(store("parks", 1), "name", "科技园&海岸城联合停车场");
        openMap();
        openSearch();
        type("科技园&海岸城");
        assertEquals("科技园&海岸城联合停车场", name(0));
    }
}
