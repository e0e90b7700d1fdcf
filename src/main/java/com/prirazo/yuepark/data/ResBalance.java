/*
 * A response type that declares ResBase with itself as the type argument and adds a double
 * balance.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResBalance extends ResBase<ResBalance> {
    @SerializedName("balance") public double balance;
}
