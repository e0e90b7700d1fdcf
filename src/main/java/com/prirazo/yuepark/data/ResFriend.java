/*
 * The friends response: an income string, plus a nested ResFriendList under "FriendsList" and a
 * ResBerthList under "BerthList". Either nested list is null when its key is absent.
 */
package com.prirazo.yuepark.data;

import com.google.gson.annotations.SerializedName;

public class ResFriend extends ResBase<ResFriend> {
    @SerializedName("income") public String income;
    @SerializedName("FriendsList") public ResFriendList FriendsList;
    @SerializedName("BerthList") public ResBerthList BerthList;
}
