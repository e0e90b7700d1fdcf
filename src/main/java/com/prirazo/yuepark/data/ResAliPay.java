/*
 * A response type that declares ResBase with itself as the type argument and adds the orderstr
 * string.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResAliPay extends ResBase<ResAliPay> {
    @SerializedName("orderstr") public String orderstr;
}
