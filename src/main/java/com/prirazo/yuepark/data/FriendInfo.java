/*
 * One element of ResFriendList.items, bound by Gson from the nickname and friendmobilenumber keys.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class FriendInfo {
    @SerializedName("nickname")
    public String nickname;

    @SerializedName("friendmobilenumber")
    public String friendmobilenumber;
}
