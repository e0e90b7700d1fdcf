// Stand-in for the AMap SDK's AMapLocationClientOption: how often and how a client locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000;
    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }
}
