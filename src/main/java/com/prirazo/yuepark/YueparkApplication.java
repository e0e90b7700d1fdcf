package com.prirazo.yuepark;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.prirazo.yuepark.data.UserInfo;
import com.prirazo.yuepark.util.GeoAddr;
import com.prirazo.yuepark.util.PrefUtils;

import java.util.Calendar;

/**
 * Keeps the screen's size and density and today's date for the screens, and at start restores
 * the saved login and builds the shared GeoAddr.
 */
public class YueparkApplication extends Application {
    private static int WIDTH;
    private static int HEIGHT;
    private static float DENSITY;
    public static int StatusHeight;
    /** Today: the year, the month from 0 and the day of the month from 1, as Calendar gives them. */
    public static int year, month, day;

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.init(this);
        init(this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        UserInfo.sharedUserInfo().getAccountInfo();
        GeoAddr.buildGeo(this);
    }

    /**
     * Reads the screen's size, density and status-bar height.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        DENSITY = metrics.density;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            StatusHeight = context.getResources().getDimensionPixelSize(id);
        }
    }

    public static int getWIDTH() {
        return WIDTH;
    }

    public static int getHEIGHT() {
        return HEIGHT;
    }

    public static float getDENSITY() {
        return DENSITY;
    }
}
