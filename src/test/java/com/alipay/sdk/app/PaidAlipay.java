package com.alipay.sdk.app;

/** Test-only switch: the Alipay stand-in answers paid while it is on. */
public class PaidAlipay {
    public static void set(boolean paid) {
        PayTask.paid = paid;
    }
}
