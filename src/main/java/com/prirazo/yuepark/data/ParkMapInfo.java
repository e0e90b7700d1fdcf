/*
 * One floor map in ResMapInfo.items. It holds the image path and scale values as strings, and Gson
 * parses the nested point array into PointInfo objects.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParkMapInfo {
    @SerializedName("floor") public String floor;
    @SerializedName("PathUrl") public String PathUrl;
    @SerializedName("scale") public String scale;
    @SerializedName("distanceParam") public String distanceParam;
    @SerializedName("point") public List<PointInfo> point;
}
