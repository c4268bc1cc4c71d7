/*
 * Application subclass whose onCreate runs before any screen, so the static preferences helper
 * exists by the time activities read the stored user id. It also holds the route being recorded as
 * a static JSONArray shared by the route screens, the backend URL and request constants, and
 * helpers for logging, snackbars, screen transitions, connectivity and GPS checks, distance and
 * time formatting, and bitmap scaling. All of this state is static and lasts as long as the
 * process.
 */
package com.renlara;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.utils.SharePrefrences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Application: keeps the preferences helper and the route being recorded, and holds the
 * constants and small helpers the screens share.
 */
public class App extends Application {

    public static final String TAG = "==Renlara==";
    public static final String PREF_NAME = "renlara_pref";
    public static final String APP_FOLDERNAME = "Renlara";

    /** The backend the app talks to; the upload URLs derive from it. */
    public static String strBaseHostUrl = System.getProperty("renlara.host", "http://127.0.0.1:8080/");
    /**
     * Computed once when the class loads, so a later change to strBaseHostUrl does not update
     * these two URLs.
     */
    public static String strBaseUploadedPicUrl = strBaseHostUrl + "pics/";
    public static String strBaseUploadedPicRouteUrl = strBaseHostUrl + "pics/";

    /**
     * Values for ApiService's op query parameter.
     */
    public static final String OP_ADD_ROUTE = "addRoute";
    public static final String OP_GETROUTE = "getRoute";
    public static final String OP_START_ROUTE = "startRoute";
    public static final String OP_CHALLENGE = "challengeResult";
    public static final String OP_GET_ROUTE_LIST = "getRouteList";

    public static final String APP_PLATFORM = "1";
    public static final String APP_MODE = "1";
    public static final String APP_USERTYPE = "1";
    /**
     * Not final, unlike its neighbours, so code elsewhere can reassign it at runtime.
     */
    public static String APP_ROUTE_TYPE = "3";

    /**
     * Intent extra keys; ActMyRoute reads ITAG_DATA and ITAG_OTHER_UID.
     */
    public static final String ITAG_FROM = "from";
    public static final String ITAG_RID = "rid";
    public static final String ITAG_DATA = "data";
    public static final String ITAG_OTHER_UID = "other_uid";

    public static final String GAI_CreateRoute_Screen = "CreateRoute Screen";
    public static final String GAI_Navigation_Screen = "Navigation Screen";
    public static final String GAI_ChallangeStart_Screen = "ChallangeStart Screen";

    public static boolean isBaseUpdateSetting = false;
    public static boolean isDashboardUpdateSetting = false;
    public static boolean isMoreFragmentUpdateSetting = false;

    /**
     * Assigned in onCreate, and null until the Application has started.
     */
    public static SharePrefrences sharePrefrences;
    /**
     * setJsonArrayRoute appends to it, and nothing in App ever empties it.
     */
    public static JSONArray jsonArrayRoute = new JSONArray();

    private static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        sharePrefrences = new SharePrefrences(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized App getInstance() {
        return mInstance;
    }

    /** Stand-in for the analytics service: the screen view is only logged. */
    public void trackScreenView(String screenName) {
        showLog("==trackScreenView==" + screenName);
    }

    public static void showLog(String strMessage) {
        Log.d(TAG, strMessage);
    }

    public static void showLog(String strTag, String strMessage) {
        Log.d(strTag, strMessage);
    }

    public static void showLogApi(String strMessage) {
        Log.d("==API==", strMessage);
    }

    public static void showLogApi(String strOp, String strMessage) {
        Log.d("==API==" + strOp, strMessage);
    }

    /**
     * String.valueOf accepts a null response and logs it as "null".
     */
    public static void showLogApiRespose(String strOp, Object response) {
        Log.d("==API RESPONSE==" + strOp, String.valueOf(response));
    }

    public static void showLogResponce(String strOp, String strResponse) {
        Log.d("==API RESPONSE==" + strOp, strResponse);
    }

    public static Typeface getFont_Regular() {
        return Typeface.DEFAULT;
    }

    public static Typeface getFont_Bold() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * Snackbar.make throws when the view has no suitable parent; the exception is caught and the
     * message is dropped.
     */
    public static void showSnackBar(View view, String strMessage) {
        try {
            Snackbar.make(view, strMessage, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stored text when there is one, else the English default. */
    public static String setLabelText(String strLabel, String strDefault) {
        return (strLabel != null && strLabel.trim().length() > 0) ? strLabel : strDefault;
    }

    /**
     * Uses the same fallback rule as setLabelText: whitespace-only counts as missing, but a text
     * that is kept comes back untrimmed.
     */
    public static String setAlertText(String strAlert, String strDefault) {
        return (strAlert != null && strAlert.trim().length() > 0) ? strAlert : strDefault;
    }

    public static void myStartActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must come right after startActivity to replace that launch's animation.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void myFinishActivity(Activity activity) {
        activity.finish();
        // Called after finish so the fade applies to the closing transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void myFinishActivityRefresh(Activity activity, Intent intent) {
        // Starts the replacement screen before finishing this one; only myStartActivity's fade is
        // applied.
        myStartActivity(activity, intent);
        activity.finish();
    }

    public static boolean isInternetAvail(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline; being connected
        // does not mean the backend answers.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so network location alone reports false.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void createAppFolder() {
        // The result of mkdirs is ignored, so an existing folder and a failure both pass silently.
        new File(Environment.getExternalStorageDirectory(), APP_FOLDERNAME).mkdirs();
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void expandWRAP_CONTENT(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Opens the system share sheet with the text. */
    public static void openBottomSheetShare(Activity activity, String strText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, strText);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static RequestBody createPartFromString(String strValue) {
        return RequestBody.create(MediaType.parse("text/plain"), strValue);
    }

    /** Scales the bitmap so that its longer side is maxSize. */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        // The aspect ratio decides which side gets maxSize. For 1200x800 with maxSize 600, the
        // ratio is 1.5, giving width 600 and height round(600/1.5)=400; a square becomes maxSize
        // by maxSize.
        float ratio = (float) image.getWidth() / (float) image.getHeight();
        int width = ratio > 1 ? maxSize : Math.round(maxSize * ratio);
        int height = ratio > 1 ? Math.round(maxSize / ratio) : maxSize;
        // Each side is at least 1 pixel, because createScaledBitmap rejects a zero size, which a
        // very thin image could otherwise round to.
        return Bitmap.createScaledBitmap(image, Math.max(width, 1), Math.max(height, 1), true);
    }

    /** Adds a route point as {"latlon":"lat,lng","degree":...}, the form the navigation screens read. */
    public static void setJsonArrayRoute(float degree, double lat, double lng) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Joins lat and lng with a comma using double's default text, so 12.5 and 77.25 give
            // "12.5,77.25".
            jsonObject.put("latlon", lat + "," + lng);
            jsonObject.put("degree", degree);
            jsonArrayRoute.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float distanceInMeter(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // Only the first result slot is requested, and it holds the distance in metres.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /** True when the new fix lies within intRange metres of the previous one. */
    public static boolean isCheckReachLocation(int intRange, double lat1, double lng1, double lat2, double lng2) {
        // The boundary counts as reached: a distance of exactly intRange metres returns true.
        return distanceInMeter(lat1, lng1, lat2, lng2) <= intRange;
    }

    public static String getDistanceInMeter(double lat1, double lng1, double lat2, double lng2) {
        // Rounded to whole metres, so 152.6 gives "153".
        return String.valueOf(Math.round(distanceInMeter(lat1, lng1, lat2, lng2)));
    }

    public static String getDistanceInKM(double lat1, double lng1, double lat2, double lng2) {
        return convertMeterToKMString(distanceInMeter(lat1, lng1, lat2, lng2));
    }

    public static String convertMeterToKMString(float meter) {
        // Locale.US keeps a dot as the decimal separator; 1500 metres gives "1.50".
        return String.format(Locale.US, "%.2f", meter / 1000f);
    }

    public static String convertSecondToHHMMString(int seconds) {
        // Hours are not capped at 24, so 90000 seconds gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** "yyyy-MM-dd HH:mm:ss" from the backend to "HH:mm dd MMM yy"; unreadable text stays as it is. */
    public static String getHHmmddMMMyy(String strDate) {
        try {
            // Both formats use Locale.US, so month names stay in English. A null input makes parse
            // throw, and null is returned unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strDate);
            return new SimpleDateFormat("HH:mm dd MMM yy", Locale.US).format(date);
        } catch (Exception e) {
            // Any text that does not match the input pattern comes back as it was.
            return strDate;
        }
    }
}
