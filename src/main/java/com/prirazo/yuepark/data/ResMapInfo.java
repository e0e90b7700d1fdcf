/*
 * Per-floor map data: a list of ParkMapInfo entries with a count. items is null when the key is
 * absent.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResMapInfo extends ResBase<ResMapInfo> {
    @SerializedName("items") public List<ParkMapInfo> items;
    @SerializedName("count") public int count;
};
