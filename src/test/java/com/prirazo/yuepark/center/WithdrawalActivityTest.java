/*
 * Drives the withdrawal screen, reached through the wallet's withdrawal button from a wallet
 * opened with a balance of 200.00. The withdraw helper types an amount and taps confirm. One test
 * checks the cap at the balance, the fill-all button, the notice after submitting and the pending
 * row in the wallet's details. The other has the server answer the apply call with a bare ResBase,
 * and its refusal message must reach the dialog.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.R;
import com.prirazo.yuepark.data.ResBase;
import com.prirazo.yuepark.http.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A withdrawal from the wallet, not above the balance, shows up in the details. */
public class WithdrawalActivityTest extends CenterTestBase {
    private BagActivity bag;
    private WithdrawalActivity activity;

    @Before
    public void open() throws Exception {
        bag = openWallet("200.00");
        bag.findViewById(R.id.bag_tixian).performClick();
        activity = next(bag, WithdrawalActivity.class);
    }

    private void withdraw(String amount) {
        ((EditText) activity.findViewById(R.id.withdrawal_price)).setText(amount);
        activity.findViewById(R.id.withdrawal_sure).performClick();
    }

    @Test
    public void amountUpToTheBalanceIsAskedForAndListedAsPending() throws Exception {
        // The balance shows as 200.0, the text of a double rather than the 200.00 the wallet was
        // opened with, and confirm starts disabled before any amount is typed.
        assertEquals("200.0", text(activity.findViewById(R.id.withdrawal_balance)));
        assertFalse(activity.findViewById(R.id.withdrawal_sure).isEnabled());
        // 200.01 is one cent above 200.0, so the screen turns it down with a toast.
        withdraw("200.01");
        assertEquals("可转出余额不足", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.withdrawal_all).performClick();
        assertEquals("200.0", text(activity.findViewById(R.id.withdrawal_price)));

        withdraw("50.5");
        waitFor(() -> "提现申请已提交，请等待审核".equals(dialog(R.id.dialog_remind_content)));
        inDialog(R.id.dialog_remind_sure).performClick();
        next(activity, MainActivity.class);

        // The wallet's queued start of the withdrawal screen is cleared, so next finds the detail
        // screen opened by the following tap rather than the older start.
        shadowOf(bag).clearNextStartedActivities();
        bag.findViewById(R.id.common_text).performClick();
        BagDetailActivity details = next(bag, BagDetailActivity.class);
        waitFor(() -> BagDetailActivityTest.rows(details).equals("提现-50.5申请中"));
    }

    @Test
    public void theServersRefusalShowsInTheDialog() throws Exception {
        call(HttpUrl.ApplyCashOut_Url + "&amount=150", new ResBase());
        withdraw("100");
        waitFor(() -> "余额不足".equals(dialog(R.id.dialog_remind_content)));
    }
}
