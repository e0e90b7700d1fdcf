/*
 * A list of LockInfo devices with a count. items is null when the key is absent.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResUserLock extends ResBase<ResUserLock> {
    @SerializedName("items") public List<LockInfo> items;
    @SerializedName("count") public int count;
}
