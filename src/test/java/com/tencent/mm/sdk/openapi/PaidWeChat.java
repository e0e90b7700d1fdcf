package com.tencent.mm.sdk.openapi;

/** Test-only switch: the WeChat stand-in pays and reports to this notify address; null answers unpaid. */
public class PaidWeChat {
    public static void set(String notifyUrl) {
        WXAPIFactory.paidNotifyUrl = notifyUrl;
    }
}
