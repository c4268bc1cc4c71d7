/*
 * Lets activities and MyLocationService share one screen reference through a static field. The
 * screen is held only weakly, so a destroyed activity can be collected, and getActivityCommon then
 * returns null. Before any screen registers, it also returns null.
 */
package com.appinfosdk.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the screen currently in front (set in its onResume) that MyLocationService reports to.
 */
public class CommonObjects {

    private static WeakReference<Activity> activityCommon = new WeakReference<>(null);

    public static void setActivityCommon(Activity activity) {
        activityCommon = new WeakReference<>(activity);
    }

    public static Activity getActivityCommon() {
        return activityCommon.get();
    }
}
