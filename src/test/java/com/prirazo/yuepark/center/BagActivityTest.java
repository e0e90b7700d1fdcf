/*
 * Opens the wallet through the user center at a balance of 200.00, then checks that the recharge,
 * withdrawal and "明细查询" entries each start their own screen.
 */
package com.prirazo.yuepark.center;

import static org.junit.Assert.assertEquals;

import com.prirazo.yuepark.R;

import org.junit.Test;

/** The wallet from the user center shows the balance and opens its three screens. */
public class BagActivityTest extends CenterTestBase {
    @Test
    public void balanceAndTheRechargeWithdrawalAndDetailsEntries() throws Exception {
        // signedIn zeroes only the local balance, so showing "200.00" means the value was fetched
        // from the server.
        BagActivity bag = openWallet("200.00");
        bag.findViewById(R.id.bag_recharge).performClick();
        next(bag, RechargeMoneyActivity.class);
        bag.findViewById(R.id.bag_tixian).performClick();
        next(bag, WithdrawalActivity.class);
        assertEquals("明细查询", text(bag.findViewById(R.id.common_text)));
        bag.findViewById(R.id.common_text).performClick();
        next(bag, BagDetailActivity.class);
    }
}
