/*
 * Holds a nested WxResponse read from the JSON key "WxResponse". The field is null if that key is
 * missing.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResRechargeWx extends ResBase<ResRechargeWx> {
    @SerializedName("WxResponse") public WxResponse WxResponse;
}
