/*
 * One push message in ResPushMsg.items, bound by Gson and Serializable for Java serialization.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MsgInfo implements Serializable {
    @SerializedName("text") public String text;
    @SerializedName("title") public String title;
    @SerializedName("ticker") public String ticker;
    @SerializedName("inserttime") public String inserttime;
    @SerializedName("display_type") public int display_type;
    @SerializedName("send_type") public int send_type;
    /**
     * The message has two separate identifiers: messageid is read into an int, and msg_id is read
     * as a String. Gson matches keys exactly, so the two are not interchangeable.
     */
    @SerializedName("messageid") public int messageid;
    @SerializedName("msg_id") public String msg_id;
}
