/*
 * One element of ResBagDetail.items, filled by Gson from the amount, audit status, creation date
 * and type keys.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class BagDetailInfo {
    @SerializedName("amount")
    public double amount;

    @SerializedName("auditStatus")
    public int auditStatus;

    @SerializedName("createDate")
    public String createDate;

    @SerializedName("type")
    public int type;
}
