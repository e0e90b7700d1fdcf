/*
 * One named point on a ParkMapInfo. Its coordinates are strings that callers must parse into
 * numbers.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class PointInfo {
    @SerializedName("pointName") public String pointName;
    @SerializedName("pointX") public String pointX;
    @SerializedName("pointY") public String pointY;
}
