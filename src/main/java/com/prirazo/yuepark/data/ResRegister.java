/*
 * The registration response, echoing the user's id, mobile number, status, add time, device number
 * and login password, all as strings.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResRegister extends ResBase<ResRegister> {
    @SerializedName("parkuserid") public String parkuserid;
    @SerializedName("mobilenumber") public String mobilenumber;
    /**
     * userstatus is a String here, while UserInfo.userstatus is an int, so copying it across needs
     * parsing.
     */
    @SerializedName("userstatus") public String userstatus;
    @SerializedName("addtime") public String addtime;
    @SerializedName("imeinumber") public String imeinumber;
    @SerializedName("loginpwd") public String loginpwd;
}
