/*
 * Keeps one process-wide list of open activities in the order they were added, so the last entry
 * is the current screen. BaseActivity adds each screen on create and removes it on destroy. When
 * the list becomes empty, the process ends.
 */
package com.prirazo.yuepark.common;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityManager {
    static ActivityManager activityManager = new ActivityManager();
    ArrayList<Activity> _activities = new ArrayList<Activity>();
    
    public static ActivityManager sharedManager() {
        return activityManager;
    }
    
    public void addActivity(Activity activity) {
        _activities.add(activity);
    }
    
    /** The screen opened last, or null when none is open. */
    public Activity currentActivity() {
        return _activities.isEmpty() ? null : _activities.get(_activities.size() - 1);
    }

    public void removeActivity(Activity activity) {
        _activities.remove(activity);
        if (_activities.size() == 0) {
            exitApp();
        }
    }

    public void exitApp() {
        for (Activity activity : _activities) {
            activity.finish();
        }
        // Ends the whole process after finishing every listed screen, so code after a call to
        // exitApp does not run.
        System.exit(0);
    }
}
