/*
 * One shared berth entry in ShareList.items. Its keys "startTime" and "endTime" are camel case,
 * while BerthInfo reads "starttime" and "endtime"; Gson matches keys exactly, so the two classes
 * cannot read each other's JSON for these times.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {
    @SerializedName("berthid") public int berthid;
    @SerializedName("address") public String address;
    @SerializedName("parkingname") public String parkingname;
    @SerializedName("berthcode") public String berthcode;
    @SerializedName("startTime") public String startTime;
    @SerializedName("endTime") public String endTime;
    @SerializedName("repeat") public String repeat;
    @SerializedName("deviceno") public String deviceno;
}
