/*
 * One order record in ResOrder.items, filled by Gson and Serializable. It mixes String timestamps,
 * double money amounts, and int duration and status codes.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    @SerializedName("bargainordercode") public String bargainordercode;
    @SerializedName("parkingname") public String parkingname;
    @SerializedName("berthcode") public String berthcode;
    @SerializedName("applytime") public String applytime;
    @SerializedName("addtime") public String addtime;
    @SerializedName("startparkingtime") public String startparkingtime;
    @SerializedName("endparkingtime") public String endparkingtime;
    @SerializedName("canceltime") public String canceltime;
    /**
     * The money values are doubles, so sums of them can carry binary rounding. actualprice,
     * further down, arrives as a String, and callers must parse it before doing any arithmetic.
     */
    @SerializedName("amount") public double amount;
    @SerializedName("deductedprice") public double deductedprice;
    @SerializedName("arrearsprice") public double arrearsprice;
    @SerializedName("parkduration") public int parkduration;
    @SerializedName("applytype") public int applytype;
    @SerializedName("orderstatus") public int orderstatus;
    /**
     * paystatus is a String while orderstatus and applytype are ints. ResParkApply types these
     * keys the same way.
     */
    @SerializedName("paystatus") public String paystatus;
    /**
     * Gson matches keys case-sensitively, so "enterStatus" here is a different key from the
     * "enterstatus" that ResCurorder.ParkOrder reads.
     */
    @SerializedName("enterStatus") public int enterStatus;
    @SerializedName("qrcodemsg") public String qrcodemsg;
    @SerializedName("platenumber") public String platenumber;
    @SerializedName("actualprice") public String actualprice;

}
