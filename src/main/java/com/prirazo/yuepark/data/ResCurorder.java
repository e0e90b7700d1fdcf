/*
 * The current-order response. Gson fills the ParkOrder field from the JSON object "parkorder",
 * which is null when that key is absent. Both classes are Serializable, so the whole response can
 * be written with Java serialization.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResCurorder extends ResBase<ResCurorder> implements Serializable {
    @SerializedName("parkorder") public ParkOrder ParkOrder;

    /**
     * ParkOrder is a non-static inner class, so each instance holds a hidden reference to its
     * enclosing ResCurorder. Java serialization of a ParkOrder therefore writes that outer object
     * too.
     */
    public class ParkOrder implements Serializable {
        @SerializedName("applytype") public int applytype;
        @SerializedName("qrcodemsg") public String qrcodemsg;
        @SerializedName("latitude") public String latitude;
        @SerializedName("longitude") public String longitude;
        @SerializedName("berthcode") public String berthcode;
        @SerializedName("seationaddress") public String seationaddress;
        @SerializedName("applytime") public String applytime;
        @SerializedName("parkingid") public String parkingid;
        @SerializedName("parkingname") public String parkingname;
        @SerializedName("startparkingtime") public String startparkingtime;
        @SerializedName("endparkingtime") public String endparkingtime;
        /**
         * Several fields here, such as parkTime, parkDuration, deductedPrice and arrearsPrice, use
         * camel-case names, but their JSON keys stay all lowercase, as each annotation shows.
         */
        @SerializedName("parktime") public String parkTime;
        @SerializedName("addtime") public String addtime;
        @SerializedName("amount") public double amount;
        @SerializedName("parkduration") public int parkDuration;
        @SerializedName("deductedprice") public double deductedPrice;
        @SerializedName("arrearsprice") public double arrearsPrice;
        @SerializedName("parkpwd") public String parkPwd;
        @SerializedName("bargainordercode") public String bargainordercode;
        /**
         * The key "enterstatus" is lowercase here, unlike "enterStatus" in OrderInfo. Gson treats
         * the two as different keys.
         */
        @SerializedName("enterstatus") public int enterStatus;
        @SerializedName("worktype") public int worktype;
    }
}
