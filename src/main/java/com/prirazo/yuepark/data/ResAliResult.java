/*
 * A response type that declares ResBase with itself as the type argument and adds the trade_status
 * string.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResAliResult extends ResBase<ResAliResult> {
    @SerializedName("trade_status") public String trade_status;
}
