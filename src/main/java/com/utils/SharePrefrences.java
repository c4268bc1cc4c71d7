/*
 * Wraps the App.PREF_NAME SharedPreferences with string getters and setters and a simple
 * string-array store. Arrays are kept as a count under the key plus one entry per index. saveArray
 * writes the count and the entries, and loadArrayValue reads one entry back, checking the index
 * against the stored count.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlara.App;

/**
 * Preferences helper behind App.sharePrefrences; everything lives in the App.PREF_NAME file.
 */
public class SharePrefrences {

    private Context context;

    public SharePrefrences(Context context) {
        this.context = context;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(App.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored string, or "" when the key was never set.
     */
    public String getStringPref(String key) {
        return getPref(context).getString(key, "");
    }

    public void setPref(String key, String value) {
        // commit() writes to disk before returning, so the value is saved once setPref returns.
        getPref(context).edit().putString(key, value).commit();
    }

    /**
     * Size of an array stored with saveArray, 0 if none.
     */
    public int getArraySize(Context context, String key) {
        // This uses the context passed in, not the one given to the constructor, and both lead to
        // the same preference file.
        return getPref(context).getInt(key, 0);
    }

    /**
     * Stores the size under key and item i under key + "_" + i.
     */
    public void saveArray(Context context, String[] array, String key) {
        // All entries go through one editor and one commit, so the count and the items are saved
        // together.
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt(key, array.length);
        for (int i = 0; i < array.length; i++) {
            editor.putString(key + "_" + i, array[i]);
        }
        editor.commit();
        App.showLog("==saveArray==" + key + "==size==" + array.length);
    }

    /**
     * Item index of the array stored under key, or "" when index is out of range.
     */
    public String loadArrayValue(String key, int index) {
        SharedPreferences pref = getPref(context);
        // Checking the stored count stops old items from being returned. For example, after saving
        // 3 items and then 2, key_2 is still stored, but index 2 returns "".
        if (index < 0 || index >= pref.getInt(key, 0)) {
            return "";
        }
        return pref.getString(key + "_" + index, "");
    }
}
