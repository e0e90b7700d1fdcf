package com.prirazo.yuepark.service;

/**
 * The lock's GATT attribute: the characteristic it notifies its replies on and takes commands at.
 */
public class SampleGattAttributes {
    public static final String NOTIFY = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
