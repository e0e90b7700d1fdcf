/*
 * One berth record, filled by Gson from a response and Serializable, so it can also be written
 * with Java serialization. ResBerthList holds these as items, and ResFriend carries that list as
 * BerthList.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BerthInfo implements Serializable {

    /**
     * These two flags have no annotation, so Gson fills them only from keys spelled exactly like
     * them. Because the class has a no-argument constructor, Gson runs these initializers first,
     * and a missing key leaves the value true.
     */
    public boolean ispaysel = true;
    public boolean issel = true;
	
	@SerializedName("parkingname") public String parkingname;
	@SerializedName("berthid") public int berthid;
	@SerializedName("address") public String address;
    @SerializedName("ownership") public int ownership;
    @SerializedName("useway") public int useway;
    @SerializedName("starttime") public String startTime;
    @SerializedName("endtime") public String endTime;
    @SerializedName("repeat") public String repeat;
    @SerializedName("ischeck") public int ischeck;
    @SerializedName("berthcode") public String berthcode;
    /**
     * The JSON key "plockcode" lands in deviceno, while LockInfo and ShareInfo read deviceno from
     * a key with that same name.
     */
    @SerializedName("plockcode") public String deviceno;

}
