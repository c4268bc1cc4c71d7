// Stand-in for the Skobbler SDK's SKLogging: writes a message to the Android log at the given
// priority (3 = debug).
package com.skobbler.ngx.util;

import android.util.Log;

public class SKLogging {
    public static void writeLog(String tag, String message, int priority) {
        Log.println(priority, tag, message);
    }
}
