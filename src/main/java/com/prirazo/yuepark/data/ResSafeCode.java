/*
 * A response type that declares ResBase with itself as the type argument and adds the safecode
 * string.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResSafeCode extends ResBase<ResSafeCode> {
    @SerializedName("safecode") public String safecode;
}
