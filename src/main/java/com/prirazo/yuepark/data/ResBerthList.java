/*
 * A list of berths with a count. It does not extend ResBase, and it appears nested in ResFriend.
 * items defaults to empty when the key is missing.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResBerthList {
    @SerializedName("count") public int count;
    @SerializedName("items") public List<BerthInfo> items = new ArrayList<>();
}
