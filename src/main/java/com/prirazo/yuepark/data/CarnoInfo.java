/*
 * One element of ResCarno.items. The JSON key "default" is stored in defaultnum because default is
 * a reserved word in Java.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class CarnoInfo {

    @SerializedName("plateNO")
    public String plateNO;

    @SerializedName("default")
    public String defaultnum;

}
