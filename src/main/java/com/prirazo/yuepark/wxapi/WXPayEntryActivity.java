package com.prirazo.yuepark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prirazo.yuepark.MainActivity;
import com.prirazo.yuepark.common.ActivityManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands the outcome of a payment to this screen. It passes it on as the "paystate" extra
 * ("success" or "fail") to the screen that asked for the payment, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResponse();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleResponse();
    }

    private void handleResponse() {
        if (MainActivity.api == null) {
            MainActivity.api = WXAPIFactory.createWXAPI(this, null);
        }
        if (!MainActivity.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The screen that asked for the payment is the app's last one: this screen is not in
        // ActivityManager's list.
        Activity asker = ActivityManager.sharedManager().currentActivity();
        if (asker != null) {
            // Both paying screens read "paystate" only in onCreate. CLEAR_TOP without SINGLE_TOP
            // closes the waiting screen and creates it anew with the extra.
            Intent intent = new Intent(this, asker.getClass());
            intent.putExtra("paystate", resp.errCode == 0 ? "success" : "fail");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
