/*
 * Holds a nested AliResponse read from the JSON key "AliResponse". The field is null if that key
 * is missing.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResRechargeAli extends ResBase<ResRechargeAli> {
    @SerializedName("AliResponse")
    public AliResponse AliResponse;
}
