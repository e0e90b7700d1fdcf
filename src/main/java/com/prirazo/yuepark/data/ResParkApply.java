/*
 * The order created by a parking application. It carries both the numeric bargainorderid and the
 * string bargainordercode; OrderInfo and ResCurorder.ParkOrder carry only the code.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResParkApply extends ResBase<ResParkApply> {

    @SerializedName("bargainorderid") public int bargainorderid;
    @SerializedName("bargainordercode") public String bargainordercode;
    @SerializedName("parkingname") public String parkingname;
    @SerializedName("berthcode") public String berthcode;
    @SerializedName("addtime") public String addtime;
    @SerializedName("applytype") public int applytype;
    @SerializedName("orderstatus") public int orderstatus;
    /**
     * paystatus and actualprice are Strings while orderstatus and applytype are ints. These types
     * match how OrderInfo reads the same keys, so values can be copied between the two without
     * conversion.
     */
    @SerializedName("paystatus") public String paystatus;
    @SerializedName("citycode") public String citycode;
    @SerializedName("parkingid") public String parkingid;
    @SerializedName("mobilenumber") public String mobilenumber;

    @SerializedName("paymenttime") public String paymenttime;
    @SerializedName("platenumber") public String platenumber;
    @SerializedName("longitude") public String longitude;
    /**
     * latitude and longitude arrive as strings and must be parsed before they are used as
     * coordinates.
     */
    @SerializedName("latitude") public String latitude;
    @SerializedName("seationaddress") public String seationaddress;
    @SerializedName("endparkingtime") public String endparkingtime;
    @SerializedName("qrcodemsg") public String qrcodemsg;

    @SerializedName("canceltime") public String canceltime;
    @SerializedName("actualprice") public String actualprice;
    @SerializedName("startparkingtime") public String startparkingtime;
}
