/*
 * Gson binding for a nested response object, reading its one value from the JSON key "Content".
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class AliResponse {
    @SerializedName("Content")
    public String Content;
}
