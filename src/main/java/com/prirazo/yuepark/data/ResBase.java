package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

/**
 * The reply envelope every request gets: status "1" is success, msg is the server's text, and data
 * is parsed as T (the subclasses pass themselves as T).
 */
public class ResBase<T> {
    @SerializedName("status") public String status;
    @SerializedName("msg") public String msg;
    @SerializedName("data") public T data;
}
