/*
 * A list of OrderInfo records with a count. items has no initializer, so a missing key leaves it
 * null.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResOrder extends ResBase<ResOrder> {
    @SerializedName("items") public List<OrderInfo> items;
    @SerializedName("count") public int count;
}
