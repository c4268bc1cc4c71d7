/*
 * Records a ride on a map. A 3-2-1 countdown starts an elapsed-time clock. Location fixes arrive
 * in onLocationChanged from both the platform GPS provider and the fused location client, are
 * filtered against the last accepted point, drawn as a polyline and shown as speed and as distance
 * from the starting point. The first accepted fix after "Go" becomes the start point; the last
 * accepted fix when stop is confirmed becomes the end point, and both are appended to the shared
 * App.jsonArrayRoute, which is then written to preferences. The stop step reverse-geocodes both
 * points and hands coordinates, addresses, distance and time to ActCapture. The flags
 * isStartRouteDrawing and isStartRoute, set by the countdown and cleared by the stop dialog or the
 * first fix, decide what each incoming fix does.
 */
package com.renlara;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.api.ApiService;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renlara.demo.MarkerManager;
import com.renlara.demo.NetworkMarker;
import com.utils.AppFlags;
import com.utils.CLocation;
import com.utils.CustomProgressDialog;
import com.utils.GPSTracker;
import com.utils.IBaseGpsListener;
import com.utils.PreferencesKeys;

import java.io.IOException;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ActCreateRoute: Used for TREK Create New routes
 */
public class ActCreateRoute extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener, IBaseGpsListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code handed to the Play services error dialog when the problem can be resolved by
     * the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static String TAG = "==ActCreateRoute==";
    GPSTracker gps;
    GPSTracker gpsTracker;
    Context mContext;
    Call callApiMethod;
    Retrofit retrofitApiCall;
    ApiService apiService;
    /*
    *@DeclareView
    */
    CustomProgressDialog customProgressDialog;
    RelativeLayout rlFooter;
    /**
     * Footer labels; they live inside footerView and exist only after setFooterLayout has run.
     */
    TextView tvKMS, tvKMTag, tvKMPerHr, tvKMPerHrTag, tvTimeFromStartPoint;
    ImageView ivStop;
    RelativeLayout rlCounter, rlBackRoute;
    TextView tvConter;
    TextView tvLog;
    CheckBox chbLog;
    /**
     * Number still to show in the countdown; reset to mStartCount by startCounting and decremented
     * by each run of mCountDown.
     */
    int mCurrentCount;
    /**
     * Footer panel inflated without a parent; it is attached to rlFooter only when the countdown
     * reaches "Go".
     */
    View footerView;
    private GoogleMap googleMaps;
    private Dialog dialogBack;
    /*
   *@TraceRoute Variables
   */
    String strRouteJson = "", strLat = "10.0", strLong = "20.0";
    /**
     * Elapsed ride time as HH:MM:SS once the timer runs; frozen as the total when stop is
     * confirmed.
     */
    String tagStartTime = "00:00";
    String tagKMS = "0.0";
    String tagKMPerHr = "0";
    /**
     * Distance from the starting point as text from App.getDistanceInKM; keeps its last value when
     * a fix arrives before a start point exists.
     */
    String strRideKms = "0.0";
    /**
     * Last accepted fix, null until the first one; later fixes are checked against it, and on stop
     * it becomes the end point.
     */
    LatLng previousLatLong = null;
    /**
     * True from "Go" until stop is confirmed; only while true do fixes move the camera, extend the
     * polyline and update the distance.
     */
    boolean isStartRouteDrawing = false;
    /*
    *===============Start Points============
    */
    boolean isStartRoute = false;
    Location startLocation = null;
    LatLng startLatLong = null;
    MarkerOptions markerOptions_start = null;
    /*
    *===============End Points===========
    */
    boolean isStopRoute = false;
    Location stopLocation = null;
    LatLng stopLatLong = null;
    MarkerOptions markerOptions_end = null;
    /**
     * Holds whichever marker was added last after a map refresh.
     */
    Marker marker;
    /**
     * Latest accepted fix, the point updatePolyline appends and updateCamera centres on.
     */
    private LatLng mLatLng;
    /**
     * Points of the drawn route; recreated empty by initializePolyline on each client connection,
     * so a reconnect starts a fresh line.
     */
    private PolylineOptions mPolylineOptions;
    /**
     * Uptime at which the ride clock started, set one second after "Go" so the countdown is not
     * counted.
     */
    private long startTime = 0L;
    /**
     * Drives only the ride clock; the countdown uses mHandler, so removing callbacks on one leaves
     * the other untouched.
     */
    private Handler customHandler = new Handler();
    long timeInMilliseconds = 0L;
    /**
     * Stays 0 in this class, so elapsed time equals uptime minus startTime.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Handler that runs the countdown posts.
     */
    Handler mHandler = new Handler();
    private MarkerManager<NetworkMarker> networkMarkerManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Countdown starts at this number and shows each value for one second.
     */
    int mStartCount = 3; // this will start the count down
    int speed_counter = 0;
    /**
     * Whole seconds elapsed, sent to ActCapture as the total route time.
     */
    int secs = 0;
    /**
     * Values gathered by stopTREKride and passed as ActCapture extras.
     */
    String tagStPtLat = "";
    String tagStPtLng = "";
    String tagEnPtLat = "";
    String tagEnPtLng = "";
    String tagEnPtLocality = "";
    String tagTotalRouteKM = "";
    String tagTotalRouteTime = "";
    /*
    *===============Used in Create route Final METHODS================
    */
    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {

            // Positive counts show the number and step down; at zero the else branch shows "Go".
            if (mCurrentCount > 0) {

                App.showLog(TAG + "==mCurrentCount==" + mCurrentCount);

                if (mCurrentCount == 3) {
                    YoYo.with(Techniques.FlipInX)
                            .duration(950)
                            .playOn(rlCounter);
                    rlCounter.setBackground(getResources().getDrawable(R.drawable.round_red_btn));

                } else if (mCurrentCount == 2) {

                    YoYo.with(Techniques.FlipOutY)
                            .duration(950)
                            .playOn(rlCounter);
                    rlCounter.setBackground(getResources().getDrawable(R.drawable.round_blue_btn));

                } else if (mCurrentCount == 1) {
                    YoYo.with(Techniques.FlipInX)
                            .duration(950)
                            .playOn(rlCounter);
                    rlCounter.setBackground(getResources().getDrawable(R.drawable.round_saffron_btn));
                }
                tvConter.setText("" + mCurrentCount);
                // The decrement makes the next queued post show the next lower number.
                mCurrentCount--;

                // As long as the count is greater than 0 keep scheduling the countdown
            } else {

                YoYo.with(Techniques.FlipOutY)
                        .duration(950)
                        .playOn(rlCounter);
                rlCounter.setBackground(getResources().getDrawable(R.drawable.round_green_btn));
                tvConter.setText("Go");

                // Leaves "Go" on screen for one second before the ride starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        rlCounter.setVisibility(View.GONE);

                        // Starts the clock now, after the countdown, so countdown seconds are
                        // excluded from the ride time.
                        startTime = SystemClock.uptimeMillis();
                        customHandler.postDelayed(updateTimerThread, 0);
                        // Drops any countdown post still queued so "Go" cannot be replayed.
                        cancelCounting();

                        ivStop.setVisibility(View.VISIBLE);
                        // Footer and stop button appear only once the ride is running.
                        rlFooter.addView(footerView);

                        // Both flags are set together: the next accepted fix becomes the starting
                        // point, and from then on fixes extend the route.
                        isStartRouteDrawing = true;
                        isStartRoute = true;

                    }
                }, 1000);
            }
        }
    };
    /**
     * Recomputes the elapsed time and repaints the footer label. Example: 3,725,000 ms gives secs
     * 3725, hours 1, minutes 62 % 60 = 2, seconds 5, shown as 01:02:05.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            secs = (int) (updatedTime / 1000);
            int mHours = secs / 3600;
            int mins = secs / 60;
            int mSec = secs % 60;
            mins = mins % 60;
            int milliseconds = (int) (updatedTime % 1000);
            tagStartTime = ("" + String.format("%02d", mHours) + ":"
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", mSec));

            tvTimeFromStartPoint.setText(Html.fromHtml("Time from Starting point <b><font color=\"#FFFFFF\">" + tagStartTime + "</font></b>"));

            // Re-posts itself with no delay, so the label refreshes on each pass of the main
            // looper until stop removes this callback.
            customHandler.postDelayed(this, 0);
        }

    };
    /**
     * Counts accepted fixes only; rejected ones do not increment it.
     */
    int intOnLocationChanged = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: setApiData first, then initialization, which sets mContext for the
        // dialogs below, then setFooterLayout, which must run before updateSpeed because that
        // writes to tvKMPerHr.
        super.onCreate(savedInstanceState);

        // Inflates this screen into the base activity's container.
        ViewGroup.inflate(this, R.layout.act_create_route, llContainerSub);

        // An exception in any step skips the remaining setup steps; it is only printed.
        try {

            // Wake lock held for the life of the screen and released in onDestroy.
            mWakeLock.acquire();

            setApiData();
            initialization();
            setOrientation();
            setClickEvents();
            setFooterLayout();

            // Fresh route array so points from an earlier ride are not carried into this one.
            App.jsonArrayRoute = new JSONArray();

            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Platform GPS updates with a minimum time and distance of 0; these arrive in the same
            // onLocationChanged as the fused updates and run until onDestroy.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            gpsTracker = new GPSTracker(this);

            // Null location shows "0.0 km/h" before any fix arrives.
            updateSpeed(null);

            //TODO Check Permission:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permission is requested only on Android 6.0 and later; the result
                // arrives in onRequestPermissionsResult.
                checkLocationPermission();
            }

            // Without Play services no fused client is built, and onMapReady may build it later.
            if (checkPlayServices()) {
                // Offers the system location settings screen when location is off; Cancel just
                // closes the dialog.
                if (!App.isLocationEnabled(mContext)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Location not enabled!");
                    builder.setPositiveButton("Open location settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The client is built whether or not location is enabled.
                    builder.show();
                }
                // Building the GoogleApi client
                buildGoogleApiClient();
            } else {
                // Play services are missing, so no fused client is built here.
                Toast.makeText(mContext, "Location not supported in this device", Toast.LENGTH_SHORT).show();
            }

            // Clears any saved route JSON from an earlier ride; the stop handler writes the new
            // one.
            App.sharePrefrences.setPref(PreferencesKeys.strRouteJson, "");

            // Starts the countdown 800 ms after setup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    startCounting();
                }
            }, 800);


            // ================= GA Screen Calling==============
            App.getInstance().trackScreenView(App.GAI_CreateRoute_Screen);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Finds the views used by the countdown, back button and log toggle, and asks for the map;
     * onMapReady runs later.
     */
    private void initialization() {
        try {
            // Hides the base activity header on this screen.
            rlBaseMainHeader.setVisibility(View.GONE);
            setEnableDrawer(true);
            // Must be set before onCreate shows the location dialog or toasts with mContext.
            mContext = this;
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapCreateRoute);
            // Map arrives asynchronously in onMapReady; until then googleMaps stays null.
            mapFragment.getMapAsync(this);

            tvConter = (TextView) findViewById(R.id.tvConter);
            rlCounter = (RelativeLayout) findViewById(R.id.rlCounter);
            rlBackRoute = (RelativeLayout) findViewById(R.id.rlBackRoute);
            rlFooter = (RelativeLayout) findViewById(R.id.rlFooter);

            chbLog = (CheckBox) findViewById(R.id.chbLog);
            tvLog = (TextView) findViewById(R.id.tvLog);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Wires the back button to the same confirm dialog as the hardware back key, and the checkbox
     * to show or hide the log text.
     */
    private void setClickEvents() {
        try {

            rlBackRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through onBackPressed so the confirmation dialog always appears.
                    onBackPressed();
                }
            });

            /*
            * TODO logs of data of the CountDownTimer & Distance covered
            */
            chbLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The log text is visible only while the box is checked.
                    if (isChecked) {
                        tvLog.setVisibility(View.VISIBLE);
                    } else {
                        tvLog.setVisibility(View.GONE);
                    }
                }
            });

            tvLog.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Builds the Retrofit client for App.strBaseHostUrl with a Gson converter, and the progress
     * dialog that stop handling dismisses.
     */
    private void setApiData() {
        try {

            // then we created a Retrofit Instance
            retrofitApiCall = new Retrofit.Builder()
                    .baseUrl(App.strBaseHostUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Retrofit generates an ApiService implementation from the interface's annotations.
            apiService = retrofitApiCall.create(ApiService.class);
            customProgressDialog = new CustomProgressDialog(this);

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Inflates the footer, fonts and first values for distance and speed, and wires the stop
     * button; the footer is attached at "Go".
     */
    public void setFooterLayout() {
        try {

            // Null root: the view is attached only later, by the countdown.
            footerView = getLayoutInflater().inflate(R.layout.footer_create_route, null, false);

            tvKMS = (TextView) footerView.findViewById(R.id.tvKMS);
            tvKMTag = (TextView) footerView.findViewById(R.id.tvKMTag);
            tvKMPerHr = (TextView) footerView.findViewById(R.id.tvKMPerHr);
            tvKMPerHrTag = (TextView) footerView.findViewById(R.id.tvKMPerHrTag);
            tvTimeFromStartPoint = (TextView) footerView.findViewById(R.id.tvTimeFromStartPoint);

            ivStop = (ImageView) footerView.findViewById(R.id.ivStop);
            // Stop stays hidden until the countdown finishes.
            ivStop.setVisibility(View.GONE);

            //TODO firsTime setting of distance and Speed
            tvKMS.setTypeface(App.getFont_Bold());
            tvKMTag.setTypeface(App.getFont_Regular());
            tvKMPerHr.setTypeface(App.getFont_Bold());
            tvKMPerHrTag.setTypeface(App.getFont_Regular());
            tvTimeFromStartPoint.setTypeface(App.getFont_Regular());

            // Shows the initial "0.0" distance and "0" speed.
            tvKMS.setText(tagKMS);
            tvKMPerHr.setText(tagKMPerHr);

            //========stop button=========
            ivStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Stop asks for confirmation first; the ride ends only on "Yes".
                        showStopDialog();
                    } catch (Exception je) {
                        je.printStackTrace();
                        // Dismisses the progress dialog if building the stop dialog throws.
                        customProgressDialog.dismiss();
                    }
                }
            });
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for ending the ride. "No" closes it after 500 ms; "Yes" ends the ride
     * unless no starting point exists yet.
     */
    public void showStopDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_exit);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);

        String strAlertMessageExit = getResources().getString(R.string.alert_create_route_stop);
        App.showLog("==al-msg====strAlertMessageExit====" + strAlertMessageExit);


        // These strings are only logged; the buttons get literal text below.
        String strYes = "Yes";
        App.showLog("==al-0=====strYes===" + strYes);

        String strNo = "No";
        App.showLog("==al-1====strNo====" + strNo);


        tvMessage.setText(strAlertMessageExit);
        tvCancel.setText("No");
        tvOk.setText("Yes");

        tvMessage.setTypeface(App.getFont_Regular());
        tvCancel.setTypeface(App.getFont_Regular());
        tvOk.setTypeface(App.getFont_Regular());

        dialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the dialog after a 500 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The dialog closes before the checks so the early return below leaves nothing
                    // open.
                    dialog.dismiss();
                    // Until a fix after "Go" gives the starting point, the ride goes on.
                    if (startLatLong == null) {
                        // Returning here keeps the timer, flags and location updates unchanged.
                        Toast.makeText(mContext, getString(R.string.wait_curr_location), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //TODO get stop time lat lng in json array
                    isStartRouteDrawing = false;
                    isStopRoute = true;

                    App.showLog("--Final stop time for Ride--==tagStartTime==" + tagStartTime);
                    // Removing the clock callback freezes tagStartTime at the final ride time.
                    customHandler.removeCallbacks(updateTimerThread);
                    // stopLatLong is the last accepted fix; the starting point above is one.
                    stopLatLong = previousLatLong;

                    // Appends the end point with the same 10f first argument used for the starting
                    // point.
                    App.setJsonArrayRoute(10f, stopLatLong.latitude, stopLatLong.longitude);

                    //Collect route points from the array
                    strRouteJson = "";
                    for (int intJCount = 0; intJCount < App.jsonArrayRoute.length(); intJCount++) {
                        strRouteJson += App.jsonArrayRoute.get(intJCount).toString() + ",";
                    }

                    // Saved route text that stopTREKride logs back from preferences.
                    App.sharePrefrences.setPref(PreferencesKeys.strRouteJson, strRouteJson);

                    //TODO Move Camera To stop Location
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(stopLatLong.latitude, stopLatLong.longitude)).zoom(14).build();
                    // Zoom 14 shows the area around the end point.
                    googleMaps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // End marker options are built here, but the marker is drawn only when
                    // updateLocation next accepts a fix and adds it after clearing the map.
                    markerOptions_end = new MarkerOptions();
                    markerOptions_end.position(new LatLng(stopLatLong.latitude, stopLatLong.longitude));
                    markerOptions_end.title("Ending point");
                    markerOptions_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_pin));

                    // Builds the summary and opens ActCapture.
                    stopTREKride();

                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
        });
    }

    /**
     * Restarts the countdown: it clears queued posts, shows mStartCount, runs mCountDown at once
     * and again at 1 s, 2 s and 3 s. With mStartCount 3 that is four runs, showing 3, 2, 1 and
     * "Go".
     */
    public void startCounting() {
        // Clears earlier posts so a repeated call does not run the countdown twice.
        mHandler.removeCallbacks(mCountDown);
        tvConter.setText("" + mStartCount);
        tvConter.setVisibility(View.VISIBLE);
        // Resetting the count here lets the queued runs step down from the start value.
        mCurrentCount = mStartCount;
        // Start the initial runnable task by posting through the handler
        mHandler.post(mCountDown);
        // Posts run i seconds after now, for i from 1 to mStartCount.
        for (int i = 1; i <= mStartCount; i++) {
            mHandler.postDelayed(mCountDown, i * 1000);
        }
    }

    /**
     * Removes every pending countdown post from mHandler.
     */
    public void cancelCounting() {
        mHandler.removeCallbacks(mCountDown);
    }

    //TODO get cLocation in Meter
    //TODO update : nCurrentSpeed to textView
    private void updateSpeed(CLocation location) {

        // Counts calls for logging only.
        speed_counter++;
        App.showLog("====updateSpeed=====speed_counter===" + speed_counter);
        float nCurrentSpeed = 0;
        // Null input leaves the speed at 0 and shows "0.0 km/h".
        if (location != null) {
            location.setUseMetricunits(true);
            nCurrentSpeed = location.getSpeed();
            App.showLog(TAG + "==nCurrentSpeed==> " + nCurrentSpeed);
        }
        Formatter fmt = new Formatter(new StringBuilder());
        // US locale keeps the decimal point a dot; 12.345 becomes "12.3".
        fmt.format(Locale.US, "%2.1f", nCurrentSpeed);
        String strCurrentSpeed = fmt.toString();
        strCurrentSpeed = strCurrentSpeed.replace(' ', '0');
        tvKMPerHr.setText(strCurrentSpeed + " km/h");
    }

    /**
     * Collects start and end coordinates, their addresses, distance and time, starts ActCapture
     * with them, and then stops fused updates. Any exception is printed and the progress dialog
     * dismissed.
     */
    private void stopTREKride() {
        try {

            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            // startLatLong is non-null here because the stop handler returns earlier when it is
            // null.
            tagStPtLat = String.valueOf(startLatLong.latitude);
            tagStPtLng = String.valueOf(startLatLong.longitude);

            tagEnPtLat = String.valueOf(stopLatLong.latitude);
            tagEnPtLng = String.valueOf(stopLatLong.longitude);


            // Stores the frozen HH:MM:SS text as the total time.
            tagTotalRouteTime = tagStartTime;

            // Reverse geocoding runs on this thread for both points; each yields "" when the
            // lookup fails or finds nothing.
            String tagStPtLocality = getAddressFromLatLong(Double.valueOf(tagStPtLat), Double.valueOf(tagStPtLng));
            tagEnPtLocality = getAddressFromLatLong(Double.valueOf(tagEnPtLat), Double.valueOf(tagEnPtLng));

            double meter = distance(Double.valueOf(tagStPtLat), Double.valueOf(tagStPtLng), Double.valueOf(tagEnPtLat), Double.valueOf(tagEnPtLng));
            // Computed from the two endpoints alone, so the points in between do not affect it.
            tagTotalRouteKM = App.getDistanceInMeter(startLatLong.latitude, startLatLong.longitude, stopLatLong.latitude, stopLatLong.longitude);

            App.showLog("============================");
            App.showLog("=1==tagStPtLat==" + tagStPtLat);
            App.showLog("=2==tagStPtLng==" + tagStPtLng);
            App.showLog("============================");
            App.showLog("=3==tagEnPtLat==" + tagEnPtLat);
            App.showLog("=4==tagEnPtLng==" + tagEnPtLng);
            App.showLog("============================");
            App.showLog("=5==tagTotalRouteTime==" + secs);
            App.showLog("=6.1==tagStPtLocality==" + tagStPtLocality);
            App.showLog("=6.2==tagEnPtLocality==" + tagEnPtLocality);
            App.showLog("=7===METER===tagTotalRouteKM==" + tagTotalRouteKM);
            App.showLog("============================");
            App.showLog("====json_array=" + App.sharePrefrences.getStringPref(PreferencesKeys.strRouteJson));
            App.showLog("============================");

            // ActCapture receives the coordinates, localities, distance, total seconds as text
            // (for example "3725") and the HH:MM:SS text.
            Intent intent = new Intent(ActCreateRoute.this, ActCapture.class);
            intent.putExtra(App.ITAG_FROM, "ActCreateRoute");
            intent.putExtra(AppFlags.tagCreateRouteSavePhotoName, "Stop");

            intent.putExtra(AppFlags.tagStPtLat, tagStPtLat);
            intent.putExtra(AppFlags.tagStPtLng, tagStPtLng);

            intent.putExtra(AppFlags.tagEnPtLat, tagEnPtLat);
            intent.putExtra(AppFlags.tagEnPtLng, tagEnPtLng);

            intent.putExtra(AppFlags.tagStPtLocality, tagStPtLocality);
            intent.putExtra(AppFlags.tagEnPtLocality, tagEnPtLocality);

            intent.putExtra(AppFlags.tagTotalRouteKM, tagTotalRouteKM);
            intent.putExtra(AppFlags.tagTotalRouteTime, "" + secs);
            intent.putExtra(AppFlags.tagTotalRouteTimeTextHMS, tagStartTime);
            App.myStartActivity(this, intent);

            // Only fused updates stop here; platform GPS updates continue until onDestroy.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }

        } catch (Exception je) {
            je.printStackTrace();
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }
    }

    //TODO get address from Lat Long
    private String getAddressFromLatLong(double LATITUDE, double LONGITUDE) {
        // Stays "" when the lookup throws IOException or finds no address.
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one result and uses the first.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);

                String strAddress1 = returnedAddress.getAddressLine(0);
                String strAddress2 = returnedAddress.getLocality();//City
                String strAddress3 = returnedAddress.getAdminArea();//state
                String strAddress4 = returnedAddress.getCountryName();
                String strAddress5 = returnedAddress.getPostalCode();
                String strAddress6 = returnedAddress.getFeatureName();

                String strAddress = strAddress1 + "\n" + strAddress2 + "\n" + strAddress3 + "\n" + strAddress4 + "\n" + strAddress5 + "\n" + strAddress6;
                App.showLog("==getAddressFromLatLong==address==" + strAddress);

                // Joins address line, locality, admin area, country and postal code with ", "; a
                // null field appears as the text "null" through string concatenation.
                strAdd = "" + strAddress1 + ", " + strAddress2 + ", " + strAddress3 + ", " + strAddress4 + ", " + strAddress5;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    // Returns Distance in miles
    private double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Spherical law of cosines: the cosine of the central angle gives the arc in degrees,
        // times 60 nautical miles per degree, times 1.1515 miles per nautical mile. Example: two
        // points on the same meridian 1 degree apart give 60 × 1.1515 ≈ 69.09 miles.
        double theta = longitude1 - longitude2;
        double dist = Math.sin(deg2rad(latitude1)) * Math.sin(deg2rad(latitude2)) + Math.cos(deg2rad(latitude1)) * Math.cos(deg2rad(latitude2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = radians2degrees(dist);
        dist = dist * 60 * 1.1515;
        return dist;
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    /**
     * Without either location permission the client stays connected but never receives fused
     * updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Once connected with google api, get the location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {

            App.showLog("=====onConnected====");
            // Each connection, including reconnects from onResume and onConnectionSuspended,
            // requests updates again and resets the drawn line.
            LocationRequest locationRequest = createLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

            initializePolyline();
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Asks for high-accuracy fixes about every 10 seconds and accepts them as often as every 5
     * seconds.
     */
    private LocationRequest createLocationRequest() {
        App.showLog(TAG + "===createLocationRequest====Building request==");

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }

    /**
     * Does nothing while the map is not ready, so the route line then stays null and
     * updatePolyline skips its work.
     */
    private void initializePolyline() {

        if (googleMaps != null) {
            //Clear any markers,Polyline and Polygon overlays
            googleMaps.clear();
            mPolylineOptions = new PolylineOptions();
            // Orange line with width 6.
            mPolylineOptions.color(0xFFF67F00).width(6);
            googleMaps.addPolyline(mPolylineOptions);
        }
    }

    /**
     * Appends the latest fix and redraws the whole line on a cleared map.
     */
    private void updatePolyline() {
        if (googleMaps != null && mPolylineOptions != null && mLatLng != null) {
            mPolylineOptions.add(mLatLng);
            googleMaps.clear();
            googleMaps.addPolyline(mPolylineOptions);
        }
    }

    /**
     * Zoom 19 keeps the camera close on the current fix while drawing.
     */
    private void updateCamera() {
        googleMaps.animateCamera(CameraUpdateFactory.newLatLngZoom(
                mLatLng, 19));
    }

    @Override
    public void onConnectionSuspended(int i) {
        App.showLog(TAG, "==Connection suspended==");
        // Reconnects at once; onConnected then requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        App.showLog(TAG, "==onConnectionFailed==");
    }

    /**
     * Shared by the fused client and the platform GPS provider, so fixes from both arrive here.
     * Speed comes from the location itself, and position handling goes to updateLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

        try {
            App.showLog(TAG + "====onLocationChanged===call======");

            if (location != null) {
                updateSpeed(new CLocation(location));
            }

            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            updateLocation(currentLatLng);
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        // Connection results arrive in onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting stops fused updates while the screen is hidden; onResume reconnects the
        // client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Centres on the map's own location dot and records its coordinates. Returning true consumes
     * the click, so the map's default camera move does not also run.
     */
    @Override
    public boolean onMyLocationButtonClick() {

        if (googleMaps != null) {
            googleMaps.stopAnimation();
            Location my_Location = googleMaps.getMyLocation();
            if (my_Location != null) {
                googleMaps.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(my_Location.getLatitude(), my_Location.getLongitude())));
                strLat = "" + my_Location.getLatitude();
                strLong = "" + my_Location.getLongitude();
                App.showLog(TAG + "11111111====Lat : " + strLat + ",Long : " + strLong);
            }
        }
        return true;
    }

    //TODO update map, route line, markers and distance for the new location
    private void updateLocation(LatLng currentLatLng) {

        // "this.startLatLong" is the ride's starting point and is set once; currentLatLng is the
        // current fix.
        try {

            App.showLog(TAG, "======= updateLocation ========");

            // Silently ignores fixes while neither location permission is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (currentLatLng != null) {
                strLat = "" + currentLatLng.latitude;
                strLong = "" + currentLatLng.longitude;
                App.showLog(TAG + "===updateLocation===-Lat : " + strLat + ",Long : " + strLong);
            } else {
                App.showLog(TAG + "==updateLocation===centerLatLng=null==");
            }

            // previousLatLong is null only for the first fix, which always takes the else branch
            // and is accepted.
            if (previousLatLong != null && !App.isCheckReachLocation(AppFlags.intOutRange, currentLatLng.latitude, currentLatLng.longitude, previousLatLong.latitude, previousLatLong.longitude)) {
                App.showLog(TAG + "===========OUT from RANGE=====#####===========");
            } else {
                if (googleMaps != null) {
                    // Clearing removes the line and markers; updatePolyline and the marker code
                    // below put them back.
                    googleMaps.clear();
                }
                if (marker != null) {
                    marker.remove();
                }
                App.showLog(TAG + "===========In to RANGE======#####==========");

                intOnLocationChanged++;

                mLatLng = new LatLng(currentLatLng.latitude, currentLatLng.longitude);
                // The accepted fix becomes the reference for the next range check and the end
                // point at stop.
                previousLatLong = mLatLng;

                if (currentLatLng != null) {
                    if (isStartRouteDrawing) {
                        // Runs before the starting point is set, so on the first fix after "Go"
                        // the distance keeps its previous value.
                        updateCamera();
                        updatePolyline();

                        if (this.startLatLong != null) {
                            strRideKms = App.getDistanceInKM(this.startLatLong.latitude, this.startLatLong.longitude, currentLatLng.latitude, currentLatLng.longitude);
                        }
                        tvKMS.setText(strRideKms);
                    }

                    if (isStartRoute) {
                        // Cleared at once so only the first accepted fix after "Go" becomes the
                        // starting point.
                        isStartRoute = false;

                        this.startLatLong = currentLatLng;
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(this.startLatLong.latitude, this.startLatLong.longitude)).zoom(14).build();
                        googleMaps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        markerOptions_start = new MarkerOptions();
                        markerOptions_start.position(new LatLng(this.startLatLong.latitude, this.startLatLong.longitude));
                        markerOptions_start.title("Starting point");
                        markerOptions_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_pin));

                        //+++++++++ Double JSONArray +++++++++++++++++++++
                        float mDegree = 10;
                        // Starting point becomes the first entry of the route array, which the
                        // stop handler later serializes.
                        App.setJsonArrayRoute(mDegree, this.startLatLong.latitude, this.startLatLong.longitude);
                    }

                    if (isStopRoute) {
                        // Reset for the next ride.
                        isStopRoute = false;
                    }

                    if (markerOptions_end != null) {
                        // The end marker is added first and the start marker second, so marker
                        // ends up holding the start marker.
                        marker = googleMaps.addMarker(markerOptions_end);
                    }
                    if (markerOptions_start != null) {
                        marker = googleMaps.addMarker(markerOptions_start);
                    }

                } else {
                    App.showLog(TAG + "==onLocationChanged==null--location=");
                }
            }

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    @SuppressWarnings( "MissingPermission" )
    @Override
    public void onMapReady(final GoogleMap googleMaps) {
        App.showLog(TAG, "==OnMapReady==");

        networkMarkerManager = new MarkerManager<>(googleMaps);

        this.googleMaps = googleMaps;
        this.googleMaps.getUiSettings().setCompassEnabled(false);

        try {
            // Reads a one-off position from GPSTracker or shows its settings alert.
            getLatLong();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // onCreate has built and connected a client already, unless Play services
                    // were missing then.
                    if (mGoogleApiClient == null) {
                        // Builds the client only if onCreate did not, so no second client is
                        // created.
                        buildGoogleApiClient();
                    }
                    this.googleMaps.setMyLocationEnabled(true);
                }
            } else {
                if (mGoogleApiClient == null) {
                    buildGoogleApiClient();
                }
                this.googleMaps.setMyLocationEnabled(true);
            }
            this.googleMaps.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    // Map taps are only logged.
                    App.showLog("==googleMaps==", "googleMaps==========Click is wokingggggg");

                }
            });
            App.showLog("==googleMaps==", "googleMaps================Loadeddd");
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        // A non-success code returns false; if the user can resolve it, the Play services error
        // dialog is shown first.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Logs the tracker's current position when it can get one; otherwise shows the tracker's
     * settings alert.
     */
    public void getLatLong() throws IOException {
        gps = new GPSTracker(this);
        // check if GPS enabled
        if (gps.canGetLocation() && gps != null) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            App.showLog("== Lat/Long:==", "/* " + latitude + " */ /*" + longitude + "*/");
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    //================Check Permission
    public boolean checkLocationPermission() {
        // Returns true only when fine location is already granted; otherwise it requests it and
        // returns false, with the answer arriving in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Both branches make the same request, so no explanation is shown before asking.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled; other codes fall through and do nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, enable location on the map.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // A client already built in onCreate is reused; a new one is built only
                        // when none exists.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        googleMaps.setMyLocationEnabled(true);
                    }
                } else {
                    // permission denied
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
                }
                // Denial only shows a toast; fixes are then ignored by the permission checks in
                // onConnected and updateLocation.
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the wake lock acquired in onCreate.
        mWakeLock.release();

        // Stop fused location updates, and the GPS updates requested in onCreate
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Base class teardown runs after both update sources are removed.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs the reconnect before the base class resume.
        App.showLog(TAG + "=====onResume=====");
        try {
            // Reconnect the Google API client if needed
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                // Reconnects after onStop; onConnected then requests updates and resets the line.
                mGoogleApiClient.connect();
            }
        } catch (Exception je) {
            je.printStackTrace();
        }
        super.onResume();
    }

    //----------------On Back Pressed-------------------------
    @Override
    public void onBackPressed() {
        // The back key always asks for confirmation instead of leaving directly.
        String strAlertMessageBack = getResources().getString(R.string.alert_create_route_back);
        onBackAlertMessages(strAlertMessageBack);
    }

    /**
     * Shows a yes/no dialog with the given message. If the dialog is already showing it is
     * dismissed and the same instance refilled; otherwise a new one is made. "No" closes it after
     * 500 ms; "Yes" opens the dashboard after 500 ms.
     */
    private void onBackAlertMessages(String strMessage) {

        if (dialogBack != null && dialogBack.isShowing()) {
            dialogBack.dismiss();
        } else {
            dialogBack = new Dialog(this);
        }
        dialogBack.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBack.setContentView(R.layout.popup_exit);

        TextView tvMessage = (TextView) dialogBack.findViewById(R.id.tvMessage);
        TextView tvCancel = (TextView) dialogBack.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialogBack.findViewById(R.id.tvOk);

        App.showLog("==al-msg====strMessage====" + strMessage);

        String strYes = "Yes";
        String strNo = "No";

        App.showLog("==al-0=====strYes===" + strYes);
        App.showLog("==al-1====strNo====" + strNo);

        tvMessage.setText(strMessage);
        tvCancel.setText(strNo);
        tvOk.setText(strYes);

        tvMessage.setTypeface(App.getFont_Regular());
        tvCancel.setTypeface(App.getFont_Regular());
        tvOk.setTypeface(App.getFont_Regular());

        // ***********Alert Dialog************** //
        dialogBack.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogBack.dismiss();
                    }
                }, 500);
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActCreateRoute.this, ActDashboard.class);
                        // CLEAR_TOP together with NEW_TASK returns to an existing dashboard and
                        // removes the activities above it, including this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        App.myStartActivity(ActCreateRoute.this, intent);
                    }
                }, 500);
            }
        });
    }

    /**
     * Degrees to radians; 180 gives π.
     */
    private double deg2rad(double degree) {
        return (degree * Math.PI / 180.0);
    }

    /**
     * Converts radians to degrees.
     */
    private double radians2degrees(double rad) {
        // Example: π gives 180.
        return (rad * 180.0 / Math.PI);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
