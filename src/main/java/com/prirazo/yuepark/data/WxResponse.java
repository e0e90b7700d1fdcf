package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat prepay fields of a recharge; the JSON key "package" maps to Package.
 */
public class WxResponse {
    @SerializedName("appId") public String appId;
    @SerializedName("partnerId") public String partnerId;
    @SerializedName("prepayid") public String prepayid;
    @SerializedName("package") public String Package;
    @SerializedName("nonceStr") public String nonceStr;
    @SerializedName("timestamp") public String timestamp;
    @SerializedName("sign") public String sign;
}
