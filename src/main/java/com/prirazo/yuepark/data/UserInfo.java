/*
 * Keeps one process-wide UserInfo, created lazily by sharedUserInfo. A user counts as signed in
 * exactly when mobilenumber is non-null. saveAccountInfo writes that number to preferences under
 * "mobilenumber", getAccountInfo reads it back into the shared instance, and clearAll nulls the
 * number and removes the key.
 */
package com.prirazo.yuepark.data;

import com.prirazo.yuepark.util.PrefUtils;

public class UserInfo {
    private static UserInfo gUserInfo = null;

    public static UserInfo sharedUserInfo() {
        if(gUserInfo == null) {
            gUserInfo = new UserInfo();
        }
        return gUserInfo;
    }

    public static UserInfo buildLoginInfo(String phone) {
        gUserInfo = sharedUserInfo();
        gUserInfo.mobilenumber = phone;
        return gUserInfo;
    }

    /**
     * If getAccountInfo finds no stored number, the default null leaves mobilenumber null, so this
     * returns false.
     */
    public static boolean isSignIned() {
        boolean isSign = false;
        UserInfo info = UserInfo.sharedUserInfo();
        if(info.mobilenumber != null) {
            isSign = true;
        }
        return isSign;
    }

    /**
     * This method uses gUserInfo directly without creating it, so the instance must already exist
     * through sharedUserInfo or buildLoginInfo.
     */
    public static void clearAll() {
        gUserInfo.mobilenumber = null;
        PrefUtils.removeString("mobilenumber");
    }

    public void saveAccountInfo() {
        PrefUtils.putString("mobilenumber", mobilenumber);
    }

    /**
     * This is an instance method, but it writes to the shared instance, not necessarily to this
     * object.
     */
    public void getAccountInfo() {
        String num = PrefUtils.getString("mobilenumber", null);
        buildLoginInfo(num);
    }

    // data
    public String device_token;
    public String mobilenumber;
    public String loginpwd;
    public int userstatus;
    public String addtime;
    public double balance = 0;
    public String selcarno;

    public String ordercode;

    public String parkuserid;
}
