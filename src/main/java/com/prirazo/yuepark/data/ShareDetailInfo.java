/*
 * One share record in ResShareDetail.items, bound by Gson from camel-case keys such as "berthCode"
 * and "startTime".
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ShareDetailInfo {
    @SerializedName("mobileno") public String mobileno;
    @SerializedName("deviceno") public String deviceno;
    /**
     * amount is a float here, unlike the doubles in OrderInfo and BagDetailInfo, so it keeps only
     * about seven significant digits.
     */
    @SerializedName("amount") public float amount;
    @SerializedName("berthCode") public String berthCode;
    @SerializedName("startTime") public String startTime;
    @SerializedName("endTime") public String endTime;
    @SerializedName("bargainordercode") public String bargainordercode;
}
