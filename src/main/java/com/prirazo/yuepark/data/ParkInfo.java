/*
 * One parking lot entry in ResParking.items, filled by Gson and Serializable. The coordinates and
 * statuses arrive as strings that callers must parse.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ParkInfo implements Serializable {

    @SerializedName("parkingID") public int parkingID;
    @SerializedName("Prakingname") public String Prakingname;
    /**
     * The JSON key "feescale" is stored in a field with a different name, feescales.
     */
    @SerializedName("feescale") public String feescales;
    @SerializedName("Latitude") public String Latitude;
    @SerializedName("Longitude") public String Longitude;
    @SerializedName("addr") public String addr;
    @SerializedName("parkstatus") public String parkstatus;
    @SerializedName("berthstatus") public String berthstatus;

    /**
     * This field is static, so neither Gson's default field mapping nor Java serialization
     * includes it in a ParkInfo's data.
     */
    private static List<ParkInfo> gParkInfo = null;
}
