/*
 * The result of a code application. The password, the QR message and the share time are strings,
 * and isfree is an int flag.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResCodeApply extends ResBase<ResCodeApply> {

    @SerializedName("parkPwd") public String parkPwd;
    @SerializedName("qrcodemsg") public String qrcodemsg;
    @SerializedName("berthCode") public String berthCode;
    @SerializedName("sharetime") public String sharetime;
    @SerializedName("isfree") public int isfree;
}
