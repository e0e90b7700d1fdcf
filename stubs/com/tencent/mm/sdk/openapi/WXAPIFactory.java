// Stand-in for the WeChat SDK's WXAPIFactory (billing): payments come back cancelled by the user, unless
// a test in this package sets paidNotifyUrl, when the payment is reported there first and succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
    /** Set only by tests: the merchant's notify address; while it is set, the user pays. */
    static String paidNotifyUrl = null;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            /** Answers the way WeChat does: by starting the app's wxapi.WXPayEntryActivity with the response. */
            @Override
            public boolean sendReq(BaseReq req) {
                String prepayId = req instanceof PayReq ? ((PayReq) req).prepayId : null;
                int errCode = paidNotifyUrl == null ? -2 : notifyPaid(prepayId) ? 0 : -1;
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_resp_errcode", errCode)
                        .putExtra("wx_resp_prepayid", prepayId);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_resp_errcode")) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("wx_resp_errcode", -1);
                resp.prepayId = intent.getStringExtra("wx_resp_prepayid");
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Reports the payment to paidNotifyUrl on a worker thread, waiting for the answer. */
    private static boolean notifyPaid(final String prepayId) {
        final boolean[] ok = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = paidNotifyUrl;
                    url += url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "prepayid="
                            + URLEncoder.encode(String.valueOf(prepayId), "UTF-8") + "&result_code=SUCCESS").openConnection();
                    ok[0] = connection.getResponseCode() < 400;
                    InputStream in = ok[0] ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        while (in.read() != -1) {
                        }
                        in.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ok[0];
    }
}
