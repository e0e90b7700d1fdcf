/*
 * A list of CarnoInfo entries with a count. items has no initializer, so it is null when the key
 * is absent.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResCarno extends ResBase<ResCarno> {
    @SerializedName("count") public int count;
    @SerializedName("items") public List<CarnoInfo> items;
}
