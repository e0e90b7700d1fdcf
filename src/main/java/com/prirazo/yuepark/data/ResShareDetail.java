/*
 * A list of ShareDetailInfo entries with a count. items has no initializer and stays null when the
 * key is missing.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResShareDetail extends ResBase<ResShareDetail>  {

    @SerializedName("count") public int count;
    @SerializedName("items") public List<ShareDetailInfo> items;
}
