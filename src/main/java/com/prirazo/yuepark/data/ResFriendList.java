/*
 * A list of FriendInfo entries with a count. It does not extend ResBase, and items defaults to an
 * empty list when the key is missing.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResFriendList {

    @SerializedName("count") public int count;
    @SerializedName("items") public List<FriendInfo> items = new ArrayList<FriendInfo>();
}
