/*
 * A list of ParkInfo lots with a count. items is null when the key is absent.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResParking extends ResBase<ResParking> {
    @SerializedName("items") public List<ParkInfo> items;
    @SerializedName("count") public int count;
}
