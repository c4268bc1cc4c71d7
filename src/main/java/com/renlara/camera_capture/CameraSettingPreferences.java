/*
 * Saves and restores the camera flash mode in the app's private App.PREF_NAME preferences, so
 * CameraFragment can reopen with the flash setting the user last chose.
 */
package com.renlara.camera_capture;

import android.content.Context;
import android.hardware.Camera;

import com.renlara.App;

/**
 * Camera settings kept between visits of CameraFragment, in the App.PREF_NAME preferences.
 */
public class CameraSettingPreferences {

    private static final String FLASH_MODE = "camera_flash_mode";

    public static void saveCameraFlashMode(Context context, String cameraFlashMode) {
        // A null context skips the save without an error, and the mode already stored stays as it
        // is.
        if (context != null) {
            // apply() writes the change to disk in the background, but getCameraFlashMode sees the
            // new value at once.
            context.getSharedPreferences(App.PREF_NAME, Context.MODE_PRIVATE).edit().putString(FLASH_MODE, cameraFlashMode).apply();
        }
    }

    /**
     * The saved flash mode, or auto when none was saved.
     */
    public static String getCameraFlashMode(Context context) {
        return context.getSharedPreferences(App.PREF_NAME, Context.MODE_PRIVATE).getString(FLASH_MODE, Camera.Parameters.FLASH_MODE_AUTO);
    }
}
