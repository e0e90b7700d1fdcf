// Stand-in for the Alipay SDK's PayTask (billing): every payment comes back unpaid, unless a test in
// this package sets paid, when it reports the payment to the order's notify_url first.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Set only by tests: the user completes the payment. */
    static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call, so it must not run on the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        if (!paid) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
            }
        }
        try {
            String url = order.get("notify_url");
            url += url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
            get(url + "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(order.get("total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS");
        } catch (Exception e) {
            e.printStackTrace();
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    private static void get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            while (in.read() != -1) {
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
