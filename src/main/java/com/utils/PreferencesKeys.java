/*
 * Names the preference keys shared by all readers and writers of App.sharePrefrences, so every
 * screen reads and writes the same stored values; all values are strings except the array size.
 */
package com.utils;

/**
 * Keys of the values kept in the App.PREF_NAME preferences through App.sharePrefrences.
 */
public class PreferencesKeys {

    public static final String strLid = "lid";
    public static final String strUserId = "uid";
    public static final String strAccessToken = "accessToken";
    public static final String strDeviceId = "device_id";
    public static final String strRouteJson = "route_json";
    /**
     * Alert texts saved with saveArray: the size under this key, item i under key + "_" + i.
     */
    public static final String arrayAert = "array_alert";
}
