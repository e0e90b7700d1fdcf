/*
 * Walks the add-a-berth flow that starts from the user's lock list. "添加" starts SeachLockActivity
 * for a result, a lock number found there starts AddLockActivity, and the form's submit adds the
 * berth on the server. Results are not routed between screens here, so closed() hands the list the
 * one result it would get: the search's own, or the form's when the search passed
 * FLAG_ACTIVITY_FORWARD_RESULT on. A DataSetObserver counts adapter changes, so after an OK the
 * test waits for the reload before comparing rows.
 */
package com.prirazo.yuepark.center;

import static com.prirazo.yuepark.center.UserLockActivityTest.locks;
import static com.prirazo.yuepark.center.UserLockActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.EditText;

import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;
import com.prirazo.yuepark.data.LockInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** "添加" on the user's berths looks a lock number up, and the form adds its berth. */
public class AddLockActivityTest extends ServerTestBase {
    private UserLockActivity list;
    /**
     * The intent the list started for a result. receiveResult needs it to match the pending
     * request.
     */
    private Intent toSearch;
    /**
     * Whether the search handed its result over to the form. form() sets it from the form's intent
     * flags.
     */
    private boolean forwarded;
    /**
     * Counts change notifications from the list's adapter. closed() compares against it to tell
     * when a reload has landed.
     */
    private int reloads;

    @Before
    public void openTheList() throws Exception {
        signIn();
        list = Robolectric.buildActivity(UserLockActivity.class).setup().get();
        // The seeded user starts with the single lock 30300006, which the add tests expect to stay
        // first.
        waitFor(() -> locks(list).equals(Arrays.asList("30300006")));
        // Registered only after the first load, so the count covers just the reloads that results
        // cause.
        rows(list).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                reloads++;
            }
        });
    }

    /** Taps "添加". */
    private SeachLockActivity openSearch() {
        list.findViewById(R.id.common_text).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so next() can still open the
        // search from it.
        toSearch = shadowOf(list).peekNextStartedActivityForResult().intent;
        return next(list, SeachLockActivity.class);
    }

    /** Types the lock number and sends it. */
    private static SeachLockActivity find(SeachLockActivity search, String lock) {
        ((EditText) search.findViewById(R.id.seachlock_ed)).setText(lock);
        search.findViewById(R.id.seachlock_next).performClick();
        return search;
    }

    /** The form the search opens, once it has closed itself. */
    private AddLockActivity form(SeachLockActivity search) throws Exception {
        // The search finishes itself after it starts the form, so once it is finishing the form's
        // intent is queued.
        waitFor(search::isFinishing);
        Intent toForm = shadowOf(search).peekNextStartedActivity();
        forwarded = (toForm.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
        AddLockActivity form = next(search, AddLockActivity.class);
        // With forwarding on, this call delivers nothing. Otherwise it gives the list the search's
        // own result.
        closed(search);
        return form;
    }

    /** Hands the list what the system would as a screen closes (the search's result, or the form's when
     *  the search forwarded it), and lets the reload that an OK starts land. */
    private void closed(Activity screen) throws Exception {
        // Exactly one screen's result reaches the list. Forwarded is true: the search's call
        // compares false with true and skips, and the form's call delivers. Forwarded is false:
        // only the search's call delivers.
        if ((screen instanceof AddLockActivity) == forwarded) {
            int before = reloads;
            shadowOf(list).receiveResult(toSearch, shadowOf(screen).getResultCode(), null);
            // Only an OK is expected to reload the list, so only then does it wait for the count
            // to rise.
            if (shadowOf(screen).getResultCode() == Activity.RESULT_OK) {
                waitFor(() -> reloads > before);
            }
        }
    }

    private static EditText field(Activity form, int id) {
        return form.findViewById(id);
    }

    private static void assertLocked(String text, EditText field) {
        assertEquals(text, field.getText().toString());
        assertFalse(field.isEnabled());
    }

    @Test
    public void addTheFreeRegistryLock() throws Exception {
        SeachLockActivity search = openSearch();
        assertFalse("no number, no search", search.findViewById(R.id.seachlock_next).isEnabled());
        AddLockActivity form = form(find(search, "30300007"));
        // The registry knows 30300007, so all four fields arrive filled in and disabled.
        assertLocked("000010030002", field(form, R.id.addlock_berthcode));
        assertLocked("30300007", field(form, R.id.addlock_lockcode));
        assertLocked("阳光小区", field(form, R.id.addlock_parkname));
        assertLocked("南山区科苑北路阳光小区", field(form, R.id.addlock_address));
        form.findViewById(R.id.addlock_btnadd).performClick();
        waitFor(form::isFinishing);
        assertEquals("添加车位成功", ShadowToast.getTextOfLatestToast());
        closed(form);
        assertEquals(Arrays.asList("30300006", "30300007"), locks(list));
    }

    @Test
    public void anUnknownLockLeavesTheFieldsToType() throws Exception {
        AddLockActivity form = form(find(openSearch(), "40400001"));
        // An unknown lock fills in only its own number and leaves the berth, park and address
        // fields to type.
        assertLocked("40400001", field(form, R.id.addlock_lockcode));
        EditText berth = field(form, R.id.addlock_berthcode);
        assertTrue(berth.isEnabled() && field(form, R.id.addlock_parkname).isEnabled());
        form.findViewById(R.id.addlock_btnadd).performClick();
        assertEquals("车位编号不能为空", berth.getError().toString());
        assertFalse(form.isFinishing());

        // "88" is stored padded to twelve digits, "000000000088", and the & and = typed in the
        // names come back unchanged.
        berth.setText("88");
        field(form, R.id.addlock_parkname).setText("自家&车库");
        field(form, R.id.addlock_address).setText("福田区 1=1号");
        form.findViewById(R.id.addlock_btnadd).performClick();
        waitFor(form::isFinishing);
        closed(form);
        assertEquals(2, locks(list).size());
        LockInfo added = (LockInfo) rows(list).getAdapter().getItem(2);
        assertEquals(Arrays.asList("40400001", "000000000088", "自家&车库", "福田区 1=1号"),
                Arrays.asList(added.deviceno, added.berthcode, added.parkingname, added.address));
    }

    @Test
    public void refusalsAreToastedAndKeepTheScreen() throws Exception {
        // 30300006 is already bound to this user, so the search refuses it with a toast, stays
        // open and starts no form.
        SeachLockActivity bound = find(openSearch(), "30300006");
        waitFor(() -> "该地锁已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bound.isFinishing());
        assertNull(shadowOf(bound).getNextStartedActivity());

        AddLockActivity form = form(find(openSearch(), "40400002"));
        // A berth code that already exists is refused on submit with a toast, and the form stays
        // open.
        field(form, R.id.addlock_berthcode).setText("000010010001");
        field(form, R.id.addlock_parkname).setText("自家车库");
        field(form, R.id.addlock_address).setText("福田区一号");
        form.findViewById(R.id.addlock_btnadd).performClick();
        waitFor(() -> "该车位编号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }
}
