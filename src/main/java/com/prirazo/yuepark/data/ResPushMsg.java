/*
 * A list of MsgInfo push messages with a count. items is null when the key is absent.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResPushMsg extends ResBase<ResPushMsg> {
    @SerializedName("items") public List<MsgInfo> items;
    @SerializedName("count") public int count;
}
