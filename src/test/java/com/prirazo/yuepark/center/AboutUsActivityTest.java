/*
 * Drives the about screen: its version label, the rating row's market link, the two hotline rows
 * and the protocol row. The call permission is denied before the screen is built. The first tap on
 * a phone row therefore goes through an AcpActivity permission request, which rowAnswered answers.
 * Granting lets that row dial, and later taps dial straight away. Refusing closes the screen.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mylhyl.acp.AcpActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The about screen's rows and the user protocol. */
public class AboutUsActivityTest extends ServerTestBase {
    /**
     * The one permission the hotline rows need. rowAnswered checks that it is the one requested
     * and then passes it back with the answer.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};
    private AboutUsActivity about;

    @Before
    public void open() {
        // Denied before the screen is built, so the first phone-row tap has to ask for it rather
        // than dial at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL);
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    private Intent started() {
        // Pops the next started intent off the about screen's queue, so each call consumes one.
        // Null means nothing more was started.
        return shadowOf(about).getNextStartedActivity();
    }

    /** Taps a phone row and answers the permission request that it makes. */
    private void rowAnswered(int row, int grant) {
        about.findViewById(row).performClick();
        AcpActivity acp = next(about, AcpActivity.class);
        assertEquals(CALL[0], shadowOf(acp).getLastRequestedPermission().requestedPermissions[0]);
        // The permission prompt is queued as a started activity. Popping it and then finding the
        // queue empty shows that the tap did not dial before it got an answer.
        started(); // the system's permission prompt
        assertNull(started());
        // Granting on the application as well keeps the permission in place after this answer.
        // That is why the later tap on the other row dials without asking.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL);
        }
        // Delivers the answer to the permission screen as the system would once the prompt closes.
        acp.onRequestPermissionsResult(1, CALL, new int[]{grant});
    }

    @Test
    public void versionRateAndHotlinesDialOnceAllowed() {
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.aboutus_version)).getText().toString());
        about.findViewById(R.id.aboutus_grade).performClick();
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.prirazo.yuepark", rate.getDataString());

        rowAnswered(R.id.aboutus_tel, PackageManager.PERMISSION_GRANTED);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // No rowAnswered here: the permission granted above is still held, so this tap dials at
        // once.
        about.findViewById(R.id.aboutus_usrtel).performClick();
        assertEquals("tel:075500000000", started().getDataString());
    }

    @Test
    public void secondRowDialsItsOwnNumberOnceAllowed() {
        rowAnswered(R.id.aboutus_usrtel, PackageManager.PERMISSION_GRANTED);
        assertEquals("tel:075500000000", started().getDataString());
    }

    @Test
    public void refusedCallPermissionClosesTheScreen() {
        rowAnswered(R.id.aboutus_tel, PackageManager.PERMISSION_DENIED);
        assertNull(started());
        // A refusal dials nothing and finishes the screen itself.
        assertTrue(about.isFinishing());
    }

    @Test
    public void protocolRowShowsTheAgreement() {
        about.findViewById(R.id.aboutus_protocol).performClick();
        ProtocolActivity protocol = next(about, ProtocolActivity.class);
        assertEquals("用户协议", ((TextView) protocol.findViewById(R.id.common_tiltle)).getText().toString());
        protocol.findViewById(R.id.common_backview).performClick();
        assertTrue(protocol.isFinishing());
    }
}
