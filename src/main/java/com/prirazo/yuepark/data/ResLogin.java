/*
 * The login response, giving the login name, a numeric user type and the server's system time as a
 * string.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResLogin extends ResBase<ResLogin> {
    @SerializedName("loginname") public String loginname;
    @SerializedName("usertype") public int usertype;
    @SerializedName("systemtime") public String systemtime;
}
