/*
 * The result of cancelling an order. cost and paystatus are Strings, while parkduration is an int,
 * so Gson needs a whole number for that key.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResCancelOrder extends ResBase<ResCancelOrder> {
    @SerializedName("cost") public String cost;
    @SerializedName("paystatus") public String paystatus;
    @SerializedName("paymsg") public String paymsg;
    @SerializedName("parkduration") public int parkduration;
}
