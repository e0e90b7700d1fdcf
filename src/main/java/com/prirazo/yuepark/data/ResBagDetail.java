/*
 * A paged response of BagDetailInfo entries. items starts as an empty list, so it stays non-null
 * when the JSON has no such key.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResBagDetail extends ResBase<ResBagDetail> {
    @SerializedName("count")
    public int count;

    @SerializedName("items")
    public List<BagDetailInfo> items = new ArrayList<BagDetailInfo>();
}
