/*
 * A list of ShareInfo entries with a count. It does not extend ResBase, and items defaults to an
 * empty list when the key is missing.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShareList {
    @SerializedName("count") public int count;
    @SerializedName("items") public List<ShareInfo> items = new ArrayList<>();
}
