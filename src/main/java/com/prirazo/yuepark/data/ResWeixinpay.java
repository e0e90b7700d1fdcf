package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat prepay fields for paying an order, in the lower-case keys of the order pay reply.
 */
public class ResWeixinpay extends ResBase<ResWeixinpay> {
    @SerializedName("appid") public String appid;
    @SerializedName("partnerid") public String partnerid;
    @SerializedName("prepayid") public String prepayid;
    @SerializedName("package") public String Package;
    @SerializedName("noncestr") public String noncestr;
    @SerializedName("timestamp") public String timestamp;
    @SerializedName("sign") public String sign;
}
