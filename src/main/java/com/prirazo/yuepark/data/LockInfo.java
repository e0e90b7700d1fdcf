/*
 * One element of ResUserLock.items, bound by Gson and Serializable. Java serialization works here
 * because every field is a String or an int.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LockInfo implements Serializable {
    @SerializedName("deviceno") public String deviceno;
    @SerializedName("berthcode") public String berthcode;
    @SerializedName("address") public String address;
    @SerializedName("parkingname") public String parkingname;
    @SerializedName("review") public int review;
}
