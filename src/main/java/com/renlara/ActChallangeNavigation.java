/*
 * Runs a timed route challenge: it unpacks the map resources, initializes the skobbler maps SDK,
 * fetches a stored route from the server, turns the route's JSON points into an SDK route and
 * starts real GPS navigation along it while a stopwatch counts up. Startup is a chain of
 * callbacks: onCreate starts the texture thread, onMapTexturesPrepared initializes the SDK,
 * inflates the layout and requests the route, and onSurfaceCreated supplies the map view that
 * later routing draws on. A successful route response runs through setRoutData and
 * calculateApiCustomeRoute to onAllRoutesCompleted, which starts navigation. Reaching the
 * destination stops the stopwatch, compares elapsed seconds with the route's stored time and posts
 * a won or lost result.
 */
package com.renlara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.api.ApiService;
import com.api.model.CustomMarkerModel;
import com.api.response.CommonResponse;
import com.api.response.RouteDetailResponse;
import com.appinfosdk.utils.AppInfoListener;
import com.appinfosdk.utils.CommonObjects;
import com.appinfosdk.utils.ErrorModel;
import com.appinfosdk.utils.MyLocationService;
import com.appinfosdk.utils.SucessModel;
import com.google.android.gms.maps.model.LatLng;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitSettings;
import com.skobbler.ngx.SKPrepareMapTextureListener;
import com.skobbler.ngx.SKPrepareMapTextureThread;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapInternationalizationSettings;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.navigation.SKCrossingDescriptor;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.navigation.SKVisualAdviceColor;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.skobbler.ngx.util.SKLogging;
import com.skobbler.ngx.versioning.SKMapUpdateListener;
import com.skobbler.ngx.versioning.SKVersioningManager;
import com.renlara.demo.NetworkMarker;
import com.utils.CLocation;
import com.utils.CustomProgressDialog;
import com.utils.PreferencesKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity registers itself for texture preparation, map update, map surface, routing,
 * navigation and positioning events, and also receives locations from MyLocationService through
 * AppInfoListener.onSuccess; many of these callbacks are empty overrides. State moves between
 * steps through fields rather than arguments, so the order in which the callbacks fire decides
 * which fields are already set when a later step reads them.
 */
public class ActChallangeNavigation extends BaseActivity implements SKPrepareMapTextureListener, SKMapUpdateListener, SKMapSurfaceListener, SKRouteListener, SKNavigationListener, SKCurrentPositionListener, AppInfoListener {

    /**
     * Looked up in initialization, which only runs once the map textures are prepared, so it is
     * null before that; onPause and onResume check for this.
     */
    private SKMapViewHolder mapHolder;
    /**
     * Assigned in startNavigation; navigationStop calls stopNavigation on it.
     */
    SKNavigationManager navigationManager;
    /**
     * Set in onSurfaceCreated from mapHolder; every routing and annotation method draws through
     * it, and onCurrentPositionUpdate treats a null value as "map not ready yet".
     */
    private SKMapSurfaceView mapView;
    private SKCurrentPositionProvider currentPositionProvider;
    private SKPosition currentPosition;
    /**
     * Directory that SKMaps.zip is unpacked into, chosen in onCreate; the map style, preinstalled
     * maps, advisor files and the rendered advice image are all located relative to it.
     */
    private String mapResDirPath;
    /**
     * Set by the first position that arrives after the map view exists; from then on positions
     * take the reporting branch of onCurrentPositionUpdate.
     */
    private boolean gotFirstCurrentLocation;
    private Button returnButton;
    private TextView waitForLocationTextBox;
    /**
     * Created once in onSurfaceCreated and used to speak navigation instructions; shut down in
     * exitActivity or by the return button.
     */
    private TextToSpeech textToSpeechEngine = null;
    /**
     * Created in startNavigation, so it exists only after navigation has started once;
     * navigationStop removes the pending delay check from it.
     */
    private Handler gpsPositionsDelayChecker;

    /**
     * Wall-clock time of the last position callback, which the delay checker compares against to
     * detect a gap of five seconds or more.
     */
    private long currentPositionTime;
    private ImageView nextAdviceImageView;
    private TextView nextAdviceTextBox;
    /**
     * True from startNavigation until navigationStop; it gates the return button, the bad-accuracy
     * counting and the rescheduling of the delay checker.
     */
    private boolean skToolsNavigationInProgress;
    /**
     * Count of consecutive positions with horizontal accuracy of 150 or worse during navigation;
     * any better position resets it to zero.
     */
    private int numberOfConsecutiveBadPositionReceivedDuringNavi;
    /**
     * Set only when the destination is reached; afterwards the back key exits directly instead of
     * asking for confirmation.
     */
    private boolean skToolsNavigatioEnded;
    private Button btnCustomeRoute;
    private Button btnCustomeRouteNavigation;
    private Button btnCalculateRoute;
    private boolean skToolsRouteCalculated;
    /**
     * Latest location delivered by MyLocationService through onSuccess; navigationCustomeRoute
     * does nothing while it is null.
     */
    private Location currentLocation = null;

    String TAG = "=ActChallangeNavigation=";
    /**
     * Route id sent with every API call; stays "0" unless the intent carries a non-empty value.
     */
    String strRid = "0";
    String strFrom = "";
    String strData = "SimpleNavigation";

    /**
     * Route detail from the last response, or null when the body was empty; the delayed runnables
     * in setRoutData read it after the response handler has returned.
     */
    RouteDetailResponse model;

    /**
     * The route's stored time in seconds, parsed from routeDetailModel.time; it stays 0 when the
     * server sends no time, so any run then counts as lost.
     */
    int userRouteSecond = 0;
    /**
     * Set when the destination is reached; exitActivity uses it to skip removing timer callbacks
     * that onDestinationReached already removed.
     */
    boolean isReachedDestination = false;
    /**
     * Becomes true on the first re-routing and is never reset in this class, so one detour marks
     * the whole run as lost.
     */
    boolean isReRouting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The wake lock taken here is released in exitActivity and by the return button; other
            // exits do not release it in this class.
            mWakeLock.acquire();
            // The Retrofit service must exist before asyncGetRouteDetail runs from
            // onMapTexturesPrepared, so it is built first.
            setApiData();
            getIntentData();
            setOrientation();

            // Positions start arriving before the map exists; onCurrentPositionUpdate keeps track
            // of whether the map view is ready.
            currentPositionProvider = new SKCurrentPositionProvider(this);
            currentPositionProvider.setCurrentPositionListener(this);
            currentPositionProvider.requestLocationUpdates(true, true, false);

            File filesDir = getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, so internal
            // storage is used as the fallback location for the unpacked map resources.
            if (filesDir != null) {
                mapResDirPath = filesDir + "/SKMaps_zip/";
            } else {
                mapResDirPath = getFilesDir() + "/SKMaps_zip/";
            }

            // The thread unpacks SKMaps.zip into mapResDirPath and then calls
            // onMapTexturesPrepared; the layout, views and SDK are not set up until that callback
            // runs.
            new SKPrepareMapTextureThread(this, mapResDirPath, "SKMaps.zip", this).start();

            // Started again in onMapTexturesPrepared; on Android a second startService for a
            // running service delivers another start command rather than creating a second
            // instance.
            startService(new Intent(this, MyLocationService.class));

            App.getInstance().trackScreenView(App.GAI_ChallangeStart_Screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Call callApiMethod;
    Retrofit retrofitApiCall;
    ApiService apiService;
    CustomProgressDialog customProgressDialog;

    /**
     * Builds the Retrofit client on App.strBaseHostUrl with a Gson converter, the ApiService proxy
     * used by all three server calls, and the progress dialog shown while route detail loads.
     */
    private void setApiData() {
        try {
            retrofitApiCall = new Retrofit.Builder().baseUrl(App.strBaseHostUrl).addConverterFactory(GsonConverterFactory.create()).build();
            apiService = retrofitApiCall.create(ApiService.class);
            customProgressDialog = new CustomProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RelativeLayout rlBackRouteDetail, rlStop, rlRouteResult;
    ImageView ivStop, ivShare;
    TextView tvMyTime, tvKMPerHr, tvKMPerHrTag, tvTimeFromStartPoint, tvYeahTag, tvResultTag, tvTime, tvChallangeTime;

    /**
     * Looks up views from the layout that onMapTexturesPrepared inflates, so it must run after
     * that inflation or every lookup returns null.
     */
    private void initialization() {
        try {
            rlBaseMainHeader.setVisibility(View.GONE);
            setEnableDrawer(false);

            returnButton = (Button) findViewById(R.id.back_to_res_btn);
            btnCustomeRoute = (Button) findViewById(R.id.btnCustomeRoute);
            btnCustomeRouteNavigation = (Button) findViewById(R.id.btnCustomeRouteNavigation);
            btnCalculateRoute = (Button) findViewById(R.id.btnCalculateRoute);
            waitForLocationTextBox = (TextView) findViewById(R.id.wait_for_location_message);
            nextAdviceTextBox = (TextView) findViewById(R.id.next_advice);
            mapHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);

            rlStop = findViewById(R.id.rlStop);
            ivStop = findViewById(R.id.ivStop);
            tvMyTime = findViewById(R.id.tvMyTime);
            tvKMPerHr = findViewById(R.id.tvKMPerHr);
            tvKMPerHrTag = findViewById(R.id.tvKMPerHrTag);
            tvTimeFromStartPoint = findViewById(R.id.tvTimeFromStartPoint);

            rlBackRouteDetail = (RelativeLayout) findViewById(R.id.rlBackRouteDetail);

            rlRouteResult = findViewById(R.id.rlRouteResult);
            ivShare = findViewById(R.id.ivShare);
            tvYeahTag = findViewById(R.id.tvYeahTag);
            tvResultTag = findViewById(R.id.tvResultTag);
            tvTime = findViewById(R.id.tvTime);
            tvChallangeTime = findViewById(R.id.tvChallangeTime);

            // Starting state: the stop panel is shown and the result panel stays hidden until
            // onDestinationReached swaps them.
            rlStop.setVisibility(View.VISIBLE);
            rlRouteResult.setVisibility(View.GONE);

            tvMyTime.setTypeface(App.getFont_Bold());
            tvKMPerHr.setTypeface(App.getFont_Bold());
            tvKMPerHrTag.setTypeface(App.getFont_Regular());
            tvTimeFromStartPoint.setTypeface(App.getFont_Regular());
            tvYeahTag.setTypeface(App.getFont_Bold());
            tvResultTag.setTypeface(App.getFont_Regular());
            tvTime.setTypeface(App.getFont_Bold());
            tvChallangeTime.setTypeface(App.getFont_Regular());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each extra replaces its default only when present and non-empty; for example, an intent
     * without a route id keeps strRid at "0".
     */
    private void getIntentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString(App.ITAG_FROM) != null &&
                        bundle.getString(App.ITAG_FROM).length() > 0) {
                    strFrom = bundle.getString(App.ITAG_FROM);
                }
                if (bundle.getString(App.ITAG_RID) != null &&
                        bundle.getString(App.ITAG_RID).length() > 0) {
                    strRid = bundle.getString(App.ITAG_RID);
                }

                if (bundle.getString(App.ITAG_DATA) != null &&
                        bundle.getString(App.ITAG_DATA).length() > 0) {
                    strData = bundle.getString(App.ITAG_DATA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the header back area and the stop icon end in onBackPressed, so stopping a run mid-way
     * always goes through the confirmation dialog.
     */
    private void setClickEvents() {
        try {
            rlBackRouteDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.w("===rlBackRouteDetail==", "======click===");
                    onBackPressed();
                }
            });

            ivStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.w("===ivStop==", "======click===");
                    rlBackRouteDetail.performClick();
                }
            });

            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.w("===ivShare==", "======click===");
                    App.showLog("===share click==");

                    // The share text embeds whatever the stopwatch label shows at the moment of
                    // the tap, which after arrival is the final time.
                    String strShareUrl = "I completed this Route in " + tvMyTime.getText().toString().trim() + ", I am the King of this Route. Do you want to challenge me?\nhttp://app.example/";
                    App.openBottomSheetShare(ActChallangeNavigation.this, strShareUrl);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            App.showSnackBar(tvTitle, getString(R.string.strSomethingWentwrong));
        }
    }

    /**
     * The progress dialog shown here is dismissed in both callbacks, so success, server error and
     * network failure all clear it.
     */
    public void asyncGetRouteDetail() {
        try {
            customProgressDialog.show();

            // Request parameters are the route operation code, stored user id, route id, platform,
            // app mode and stored access token.
            callApiMethod = apiService.getRouteDetai(
                    App.OP_GETROUTE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strUserId),
                    strRid,
                    App.APP_PLATFORM,
                    App.APP_MODE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken)
            );
            // The logged query omits the access token.
            App.showLogApi("OP_GETROUTE--" + App.OP_GETROUTE +
                    "&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId) +
                    "&rid=" + strRid +
                    "&platform=" + App.APP_PLATFORM +
                    "&app_mode=" + App.APP_MODE
            );
            callApiMethod.enqueue(new Callback<RouteDetailResponse>() {
                @Override
                public void onResponse(Call<RouteDetailResponse> call, Response<RouteDetailResponse> response) {
                    customProgressDialog.dismiss();
                    // The field is overwritten even when the body is null, so a failed reload
                    // clears any earlier route.
                    model = response.body();
                    if (model == null) {
                        App.showLog("Test---null response--", "==Something wrong=");
                        ResponseBody responseBody = response.errorBody();
                        if (responseBody != null) {
                            try {
                                App.showLog("Test---error-", responseBody.string() + "");
                                App.showSnackBar(tvTitle, getString(R.string.strSomethingWentwrong));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        App.showLogApiRespose(TAG + App.OP_GETROUTE, response);

                        if (model.msg != null) {
                            App.showLog("====MSG===", model.msg + "");
                        }

                        // Only status "1" moves on to setRoutData; any other status with a message
                        // shows that message, and a status without a message shows nothing.
                        if (model != null && model.status != null && model.status.equalsIgnoreCase("1")) {
                            setRoutData();
                        } else if (model.msg != null) {
                            App.showSnackBar(tvTitle, model.msg);
                            App.showLog("====MSG===", model.msg + "");
                        }
                    }
                }

                @Override
                public void onFailure(Call<RouteDetailResponse> call, Throwable t) {
                    t.printStackTrace();
                    customProgressDialog.dismiss();
                    App.showSnackBar(tvTitle, getString(R.string.strSomethingWentwrong));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two markers, START from the start point and picture and END from the end point and
     * picture, with data in the form label, separator, picture URL; a coordinate that fails to
     * parse stops the method, so the list can hold one marker or none.
     */
    private ArrayList<NetworkMarker> createNetworkMarkers(RouteDetailResponse commanModelObj) {
        ArrayList<NetworkMarker> markerList = new ArrayList<NetworkMarker>();

        try {
            CustomMarkerModel mCustomMarker1 = new CustomMarkerModel();
            mCustomMarker1.uid = commanModelObj.routeDetailModel.uid;
            double lat = Double.parseDouble(commanModelObj.routeDetailModel.st_lat);
            double lon = Double.parseDouble(commanModelObj.routeDetailModel.st_long);
            mCustomMarker1.latLng = new LatLng(lat, lon);
            mCustomMarker1.imgUrl = App.strBaseUploadedPicRouteUrl + commanModelObj.routeDetailModel.str_pic;
            mCustomMarker1.data = "START" + "@!@#@" + App.strBaseUploadedPicRouteUrl + commanModelObj.routeDetailModel.str_pic;


            NetworkMarker marker1 = new NetworkMarker(this, mCustomMarker1);
            markerList.add(marker1);

            CustomMarkerModel mCustomMarker2 = new CustomMarkerModel();
            mCustomMarker2.uid = commanModelObj.routeDetailModel.uid;
            double lat2 = Double.parseDouble(commanModelObj.routeDetailModel.ed_lat);
            double lon2 = Double.parseDouble(commanModelObj.routeDetailModel.ed_long);
            mCustomMarker2.latLng = new LatLng(lat2, lon2);
            mCustomMarker2.imgUrl = App.strBaseUploadedPicRouteUrl + commanModelObj.routeDetailModel.end_pic;
            mCustomMarker2.data = "END" + "@!@#@" + App.strBaseUploadedPicRouteUrl + commanModelObj.routeDetailModel.end_pic;

            NetworkMarker marker2 = new NetworkMarker(this, mCustomMarker2);
            markerList.add(marker2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markerList;
    }

    /**
     * Schedules the run relative to the response: at about 1 s the challenge start is reported, at
     * about 2 s the coordinates are parsed and calculateApiCustomeRoute is called (which routes
     * after another 2 s, at about 4 s), and at about 3 s the stopwatch starts, so timing begins
     * before the route is drawn.
     */
    private void setRoutData() {
        try {

            // The delayed route setup is scheduled only when all four coordinate strings are
            // present; otherwise start and finish stay at 0.0 and no route or stopwatch is
            // started.
            if (model.routeDetailModel != null && model.routeDetailModel.st_lat != null &&
                    model.routeDetailModel.st_long != null &&
                    model.routeDetailModel.ed_lat != null &&
                    model.routeDetailModel.ed_long != null) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLatitude = Double.parseDouble(model.routeDetailModel.st_lat);
                        startLongitude = Double.parseDouble(model.routeDetailModel.st_long);
                        finishLatitude = Double.parseDouble(model.routeDetailModel.ed_lat);
                        finishLongitude = Double.parseDouble(model.routeDetailModel.ed_long);
                        calculateApiCustomeRoute();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // startTime is an uptime value and timeSwapBuff stays 0, so the
                                // stopwatch measures uptime since this moment.
                                startTime = SystemClock.uptimeMillis();
                                customHandler.postDelayed(updateTimerThread, 0);
                            }
                        }, 1000);
                    }
                }, 2000);

            }
            // The challenge time is read in whole seconds, for example "754", and shown converted
            // by App.convertSecondToHHMMString.
            if (model.routeDetailModel.time != null) {
                userRouteSecond = Integer.parseInt(model.routeDetailModel.time);

                tvTimeFromStartPoint.setText(Html.fromHtml("Challange time <b><font color=\"#FFFFFF\">" + App.convertSecondToHHMMString(userRouteSecond) + "</font></b>"));
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Logs the route owner and route id when present.
                    if (model != null && model.routeDetailModel != null &&
                            model.routeDetailModel.uid != null) {
                        App.showLog("============Route user id=====" + model.routeDetailModel.uid);
                        App.showLog("============Route id=====" + model.routeDetailModel.rid);
                    }

                    // The challenge start is only reported when the route belongs to another user
                    if (model != null && model.routeDetailModel != null &&
                            model.routeDetailModel.uid != null &&
                            App.sharePrefrences.getStringPref(PreferencesKeys.strUserId).equalsIgnoreCase(model.routeDetailModel.uid)) {

                    } else {
                        asyncChallangeStartRoute();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the pause to the map view holder so the map surface pauses with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mapHolder != null)
                mapHolder.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Hands this activity to CommonObjects each time it comes to the foreground.
            CommonObjects.setActivityCommon(this);

            if (mapHolder != null)
                mapHolder.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Route endpoints in degrees; they are 0.0 until setRoutData's delayed runnable parses the
     * server values, so btnCalculateRoute before then routes between zero coordinates.
     */
    double startLatitude;
    double startLongitude;
    double finishLatitude;
    double finishLongitude;

    @Override
    public void onMapTexturesPrepared(boolean success) {
        try {
            SKVersioningManager.getInstance().setMapUpdateListener(this);
            SKMapsInitSettings mapsInitSettings = new SKMapsInitSettings();
            // Map resources and the day style are read from the unpacked folder, with preinstalled
            // maps in a subfolder.
            mapsInitSettings.setMapResourcesPaths(
                    mapResDirPath,
                    new SKMapViewStyle(mapResDirPath + "/daystyle/", "daystyle.json"));
            mapsInitSettings.setPreinstalledMapsPath(mapResDirPath + "/PreinstalledMaps");
            SKMaps.getInstance().initializeSKMaps(this, mapsInitSettings);

            // The advisor settings are taken from the init settings and handed to the route
            // manager; with the text-to-speech type, instructions reach
            // onSignalNewAdviceWithInstruction as text, and this class speaks them with its own
            // engine.
            SKAdvisorSettings advisorSettings = mapsInitSettings.getAdvisorSettings();
            advisorSettings.setAdvisorConfigPath(mapResDirPath + "/Advisor");
            advisorSettings.setResourcePath(mapResDirPath + "/Advisor/Languages");
            advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
            advisorSettings.setAdvisorVoice("en");
            advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.TEXT_TO_SPEECH);
            SKRouteManager.getInstance().setAudioAdvisorSettings(advisorSettings);

            // The challenge layout is inflated into the base activity's container; initialization
            // depends on this having happened.
            ViewGroup.inflate(this, R.layout.act_sk_challange_navigation, llContainerSub);

            initialization();
            setClickEvents();
            // Without a connection no route is requested, so no navigation or stopwatch starts on
            // this screen.
            if (App.isInternetAvail(ActChallangeNavigation.this)) {
                asyncGetRouteDetail();
            } else {
                App.showSnackBar(tvTitle, getString(R.string.strNetError));
            }

            startService(new Intent(this, MyLocationService.class));

            returnButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // While navigation is running the return button does nothing; the run has to
                    // end first.
                    if (skToolsNavigationInProgress) {
                        return;
                    }

                    mWakeLock.release();
                    stopService(new Intent(ActChallangeNavigation.this, MyLocationService.class));
                    textToSpeechEngine.shutdown();
                    finish();
                }
            });

            btnCustomeRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calculateCustomeRoute();
                }
            });

            btnCustomeRouteNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationCustomeRoute();
                }
            });

            btnCalculateRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SKCoordinate takes longitude first, then latitude, here and throughout this
                    // class.
                    SKCoordinate sourceCoor = new SKCoordinate(startLongitude, startLatitude);
                    SKCoordinate destinationCoor = new SKCoordinate(finishLongitude, finishLatitude);

                    calculateRoute(sourceCoor, destinationCoor);
                }
            });

            // The surface listener is attached after all views are wired, so onSurfaceCreated can
            // set mapView and create the speech engine.
            mapHolder.setMapSurfaceListener(ActChallangeNavigation.this);
            mapHolder.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes through five fixed positions given as longitude, latitude pairs; because this
     * activity is the route listener, completion reaches onAllRoutesCompleted and starts
     * navigation as well.
     */
    private void calculateCustomeRoute() {
        try {
            App.showLog("==click --calculateCustomeRoute--===");
            List<SKPosition> rightTurn = new ArrayList<SKPosition>();
            rightTurn.add(new SKPosition(72.503293, 23.002711));
            rightTurn.add(new SKPosition(72.503794, 23.003554));
            rightTurn.add(new SKPosition(72.507945, 23.008171));
            rightTurn.add(new SKPosition(72.511165, 23.009427));
            rightTurn.add(new SKPosition(72.512104, 23.012319));

            SKRouteManager.getInstance().setRouteListener(this);
            SKRouteSettings route = new SKRouteSettings();
            route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            SKRouteManager.getInstance().calculateRouteWithPoints(rightTurn, route);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes from the last location delivered by MyLocationService to the challenge start point,
     * letting the rider navigate to the start; it does nothing until onSuccess has supplied a
     * location.
     */
    private void navigationCustomeRoute() {
        try {
            App.showLog("==click --navigationCustomeRoute--===");
            if (currentLocation != null) {
                SKCoordinate sourceCoor = new SKCoordinate(currentLocation.getLongitude(), currentLocation.getLatitude());
                SKCoordinate destinationCoor = new SKCoordinate(startLongitude, startLatitude);

                calculateRoute(sourceCoor, destinationCoor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        try {
            Log.i("INFO: ", "onSurfaceCreated");
            // The initial centre is a fixed coordinate; the route later recentres the map on its
            // first point.
            SKCoordinate startCoord = new SKCoordinate(72.509886, 23.011938);

            mapView = mapHolder.getMapSurfaceView();
            mapView.centerMapOnPosition(startCoord);
            // The compass sits at screen point (0, 150).
            mapView.getMapSettings().setCompassPosition(new SKScreenPoint(0.0f, 150.0f));
            mapView.getMapSettings().setCompassShown(true);

            // Labels use English first and German as fallback, and both the international and the
            // local name are shown.
            SKMapInternationalizationSettings mapInternationalizationSettings = new SKMapInternationalizationSettings();
            mapInternationalizationSettings.setPrimaryLanguage(SKMaps.SKLanguage.LANGUAGE_EN);
            mapInternationalizationSettings.setFallbackLanguage(SKMaps.SKLanguage.LANGUAGE_DE);
            mapInternationalizationSettings.setFirstLabelOption(
                    SKMapInternationalizationSettings.SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL);
            mapInternationalizationSettings.setSecondLabelOption(
                    SKMapInternationalizationSettings.SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL);
            mapInternationalizationSettings.setShowBothLabels(true);
            mapView.getMapSettings().setMapInternationalizationSettings(mapInternationalizationSettings);


            // The engine is created only once, even if the surface is created again; language
            // setup happens asynchronously in onInit.
            if (textToSpeechEngine == null) {
                textToSpeechEngine = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            Toast.makeText(ActChallangeNavigation.this, "Initialized Text-To-Speech", Toast.LENGTH_LONG).show();
                            int ttsLang = textToSpeechEngine.setLanguage(Locale.ENGLISH);
                            // Either result code means English cannot be spoken, which is reported
                            // with a toast; initialization is not retried.
                            if (ttsLang == TextToSpeech.LANG_MISSING_DATA || ttsLang == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Toast.makeText(ActChallangeNavigation.this, "This Language is not supported", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ActChallangeNavigation.this, "Failed to initialized Text-To-Speech", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every route calculated through this listener starts real navigation. This includes the
     * stored route, btnCalculateRoute and navigationCustomeRoute.
     */
    @Override
    public void onAllRoutesCompleted() {
        try {
            startNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the map view exists, positions go through the first branch and are only reported to
     * the positioner; the first position after the map is ready takes the else branch, which
     * records it and hides the waiting message without reporting it. Later positions are reported
     * and, during navigation, counted as good or bad by horizontal accuracy.
     */
    @Override
    public void onCurrentPositionUpdate(SKPosition position) {
        try {
            currentPositionTime = System.currentTimeMillis();
            if (position == null || gotFirstCurrentLocation || mapView == null) {
                this.currentPosition = position;
                if (this.currentPosition != null) {
                    SKPositionerManager.getInstance().reportNewGPSPosition(this.currentPosition);
                    if (skToolsNavigationInProgress) {
                        // Example: accuracies of 200, 180 and 40 raise the counter to 1, then 2,
                        // then reset it to 0 and hide the waiting message; only 1000 bad readings
                        // in a row call onGPSSignalLost.
                        if (this.currentPosition.getHorizontalAccuracy() >= 150) {
                            this.numberOfConsecutiveBadPositionReceivedDuringNavi++;
                            if (this.numberOfConsecutiveBadPositionReceivedDuringNavi >= 1000) {
                                this.numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
                                onGPSSignalLost();
                            }
                        } else {
                            this.numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
                            onGPSSignalRecovered();
                        }
                    }
                }
            } else {
                Log.i("INFO:", "Got first current location");
                this.currentPosition = position;
                gotFirstCurrentLocation = true;
                waitForLocationTextBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres on and reports the given position, marks the last entry of the local position list
     * as destination, then requests one exposed pedestrian route through the list with this
     * activity as listener.
     */
    private void positionAndCalcRoute(SKPosition firstPosition) {
        try {
            Log.i("INFO: ", "position and calc route");
            mapView.centerMapOnPosition(firstPosition.getCoordinate());
            SKPositionerManager.getInstance().reportNewGPSPosition(firstPosition);
            List<SKPosition> skPositions = new ArrayList<>();
            SKCoordinate destination = skPositions.get(skPositions.size() - 1).getCoordinate();
            showDestinationOnMap(destination);

            SKRouteSettings route = new SKRouteSettings();
            route.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
            route.setRouteExposed(true);
            route.setNoOfRoutes(1);
            Log.i("INFO:", "before calculating route");
            SKRouteManager.getInstance().setRouteListener(this);
            SKRouteManager.getInstance().calculateRouteWithPoints(skPositions, route);
            Log.i("INFO:", "after calculating route");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the waiting banner and restores its text to the current-location message for the next
     * time it is shown.
     */
    private void onGPSSignalRecovered() {
        try {
            waitForLocationTextBox.setVisibility(View.GONE);
            waitForLocationTextBox.setText(getString(R.string.wait_curr_location));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGPSSignalLost() {

    }

    /**
     * Schedules the gap check five seconds from now on the handler created in startNavigation.
     */
    private void startPositionDelayChecker() {
        try {
            Log.i("INFO:", "startPositionDelayChecker");
            gpsPositionsDelayChecker.postDelayed(gpsPositionDelayCheckerRunnable, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every five seconds during navigation whether a position arrived in that window, for
     * example last position at 10 000 ms and now at 15 200 ms gives a gap of 5 200 and calls
     * onGPSSignalLost; it reschedules itself only while navigation is in progress, so it stops
     * once navigationStop clears the flag.
     */
    private Runnable gpsPositionDelayCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("INFO:", "gpsPositionDelayCheckerRunnable ");
                if (skToolsNavigationInProgress) {
                    if (System.currentTimeMillis() - currentPositionTime >= 5000) {
                        onGPSSignalLost();
                    }
                    startPositionDelayChecker();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestinationReached() {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    isReachedDestination = true;
                    // Removing the stopwatch callback freezes secs and tagStartTime at their
                    // arrival values, which the comparison and result call below use.
                    customHandler.removeCallbacks(updateTimerThread);

                    Toast.makeText(ActChallangeNavigation.this, "Destination reached", Toast.LENGTH_SHORT).show();
                    App.showSnackBar(tvTitle, "=onDestinationReached--ROUTE_SUCCESS--=");

                    rlStop.setVisibility(View.GONE);
                    rlRouteResult.setVisibility(View.VISIBLE);

                    // Finishing faster than the stored time wins: stored 900 s against 840 s
                    // elapsed sends "1", while 900 s elapsed, a tie, sends "2".
                    if (userRouteSecond > secs) {
                        tvResultTag.setText(Html.fromHtml("You  <b>Won</b>  the Challange."));
                        asyncChallangeResult("1");
                    } else {
                        tvResultTag.setText(Html.fromHtml("You  <b>Loss</b>  the Challange."));
                        asyncChallangeResult("2");
                    }
                    tvChallangeTime.setText(Html.fromHtml("Challange time <b><font color=\"#FFFFFF\">" + App.convertSecondToHHMMString(userRouteSecond) + "</font></b>"));
                    // Shows the final stopwatch value as HH:MM:SS.
                    tvTime.setText(Html.fromHtml(tagStartTime));
                }
            });

            // Marks the run as ended so the back key now exits without the dialog.
            skToolsNavigatioEnded = true;
            if (nextAdviceImageView != null)
                nextAdviceImageView.setVisibility(View.GONE);
            nextAdviceTextBox.setText("Destination reached!");
            Toast.makeText(this, "Destination reached...!", Toast.LENGTH_SHORT).show();
            nextAdviceTextBox.setGravity(Gravity.CENTER_HORIZONTAL);
            navigationStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the part of the instruction before the first "onto", capitalizes its first
     * letter, shows it and queues it for speech after anything already speaking; for example "turn
     * left onto High Street" becomes "Turn left ". An empty instruction makes substring throw, the
     * catch swallows it, and nothing is shown or spoken.
     */
    @Override
    public void onSignalNewAdviceWithInstruction(String instruction) {
        try {
            String[] toneStreetName = instruction.split("onto");
            toneStreetName[0] = toneStreetName[0].substring(0, 1).toUpperCase() + toneStreetName[0].substring(1);
            SKLogging.writeLog("TTS", "onSignalNewAdviceWithInstruction " + toneStreetName[0], 3);
            nextAdviceTextBox.setText(toneStreetName[0]);

            // From API 21 the speak overload with a parameter bundle and utterance id is used;
            // older versions use the three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeechEngine.speak(toneStreetName[0], TextToSpeech.QUEUE_ADD, null, null);
            } else {
                textToSpeechEngine.speak(toneStreetName[0], TextToSpeech.QUEUE_ADD, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFilePlaying) {

    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction, boolean alreadyPlayed) {

    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean alreadyPlayed) {

    }

    @Override
    public void onTunnelEvent(boolean isTunnel) {

    }

    @Override
    public void onViaPointReached(int index) {

    }

    @Override
    public void onVersionFileDownloadTimeout() {

    }

    @Override
    public void onMapVersionSet(final int version) {

    }

    @Override
    public void onNoNewVersionDetected() {

    }

    @Override
    public void onNewVersionDetected(int version) {

    }

    @Override
    public void onInternetConnectionNeeded() {

    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onCompassSelected() {

    }

    @Override
    public void onCurrentPositionSelected() {

    }

    @Override
    public void onObjectSelected(int i) {

    }

    @Override
    public void onInternationalisationCalled(int i) {

    }

    @Override
    public void onBoundingBoxImageRendered(int i) {

    }

    @Override
    public void onGLInitializationError(String s) {

    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster skpoiCluster) {

    }

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI) {

    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI skMapCustomPOI) {

    }

    @Override
    public void onRotateMap() {

    }

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onSingleTap(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapActionDown(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onMapActionUp(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState skNavigationState) {

    }

    /**
     * Navigation callbacks may arrive off the UI thread, so the flag and snackbar are posted with
     * runOnUiThread; the flag makes asyncChallangeResult report a loss.
     */
    @Override
    public void onReRoutingStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isReRouting = true;
                App.showSnackBar(tvTitle, getResources().getString(R.string.toast_challange_re_routing));
            }
        });
    }

    @Override
    public void onFreeDriveUpdated(String s, String s1, String s2, SKNavigationState.SKStreetType skStreetType, double v, double v1) {

    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        try {
            Log.i("INFO:", "route calc completed!");
            SKRouteManager.getInstance().getAdviceList(skRouteInfo.getRouteID(), SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS);
            skToolsRouteCalculated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {
        try {
            Log.i("Route CALC failed: ", String.format("%d", skRoutingErrorCode.getValue()));
            Toast.makeText(this, String.format("Route calculation failed %d", skRoutingErrorCode.getValue()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {

    }

    /**
     * The destination annotation always uses id 555, which addMarkerOnMap deletes each time it
     * adds a marker.
     */
    private void showDestinationOnMap(SKCoordinate finishCoordinate) {
        try {
            SKAnnotation annotation = new SKAnnotation(47);
            annotation.setAnnotationType(39);
            annotation.setLocation(finishCoordinate);
            annotation.setUniqueID(555);
            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an annotation with the caller's id and then deletes annotation 555, so a destination
     * drawn by showDestinationOnMap disappears once route markers are added.
     */
    private void addMarkerOnMap(SKCoordinate coordinate, int markerId) {
        try {
            SKAnnotation annotation = new SKAnnotation(47);
            annotation.setAnnotationType(38);
            annotation.setLocation(coordinate);
            annotation.setUniqueID(markerId);
            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
            mapView.deleteAnnotation(555);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("INFO:", "Back button pressed");
        if (!skToolsNavigatioEnded) {
            showAlertDialog();
        } else {
            exitActivity();
        }
    }

    @Override
    protected void onDestroy() {
        currentPositionProvider.stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Common exit path: stops the stopwatch unless arrival already did, releases the wake lock,
     * stops the location service, shuts down speech and returns to the dashboard with CLEAR_TOP
     * and NEW_TASK so this screen is not kept behind it.
     */
    void exitActivity() {
        try {
            if (customHandler != null) {
                if (updateTimerThread != null) {
                    if (!isReachedDestination)
                        customHandler.removeCallbacks(updateTimerThread);
                }
            }

            mWakeLock.release();
            stopService(new Intent(this, MyLocationService.class));
            if (textToSpeechEngine != null)
                textToSpeechEngine.shutdown();

            Intent intent = new Intent(ActChallangeNavigation.this, ActDashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside; Yes runs the default back handling,
     * stops navigation if it is running and then exits, No just closes the dialog.
     */
    void showAlertDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.exit_challange_title));
            builder.setMessage(getString(R.string.alert_challange_back)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ActChallangeNavigation.super.onBackPressed();
                    if (skToolsNavigationInProgress) {
                        navigationStop();
                    }
                    exitActivity();
                }

            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the flag first so the delay checker and bad-accuracy counting stop, silences any
     * speech in progress, removes the pending gap check, clears the route and stops SDK
     * navigation; it expects startNavigation to have run, since the handler and manager are
     * created there.
     */
    private void navigationStop() {
        try {
            skToolsNavigationInProgress = false;
            if (textToSpeechEngine != null && textToSpeechEngine.isSpeaking())
                textToSpeechEngine.stop();
            gpsPositionsDelayChecker.removeCallbacks(gpsPositionDelayCheckerRunnable);
            SKRouteManager.getInstance().clearCurrentRoute();
            navigationManager.stopNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onVisualAdviceChanged(boolean b, boolean b1, SKNavigationState skNavigationState) {
        try {
            SKCrossingDescriptor crossing = skNavigationState.getFirstCrossingDescriptor();
            String imagePath = mapResDirPath + "/current_advice_image.png";
            SKVisualAdviceColor color = new SKVisualAdviceColor();
            color.setAllowedStreetColor(new float[]{0.2f, 0.2f, 0.2f, 0.4f});
            color.setForbiddenStreetColor(new float[]{0.2f, 0.2f, 0.2f, 0.7f});
            color.setRouteStreetColor(new float[]{0.2f, 0.2f, 0.2f, 1.0f});
            SKNavigationManager.getInstance().renderVisualAdviceImage(crossing, imagePath, color);
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                // The image view is first looked up here, which is why onDestinationReached checks
                // it for null.
                nextAdviceImageView = (ImageView) findViewById(R.id.next_advice_image);
                nextAdviceImageView.setImageBitmap(myBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(SucessModel model) {
        try {
            if (model != null && model.getLocationLatLong() != null) {
                currentLocation = model.getLocationLatLong();
                updateSpeed(new CLocation(currentLocation));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(ErrorModel error) {

    }

    /**
     * Formats the speed with one decimal in US locale, for example 12.34 becomes "12.3", shows it,
     * and warns with a snackbar at 40 or more; a null location shows "0.0".
     */
    private void updateSpeed(CLocation location) {
        float mCurrentSpeed = 0.0f;
        try {
            if (location != null) {
                location.setUseMetricunits(true);
                mCurrentSpeed = location.getSpeed();
                App.showLog(TAG + "==mCurrentSpeed==> " + mCurrentSpeed);
            }

            Formatter fmt = new Formatter(new StringBuilder());
            fmt.format(Locale.US, "%2.1f", mCurrentSpeed);
            String strCurrentSpeed = fmt.toString();
            // Any space from the width padding is replaced by a zero.
            strCurrentSpeed = strCurrentSpeed.replace(' ', '0');
            String strUnits = "km/h";
            App.showLog("=======updateSpeed====" + strCurrentSpeed + " " + strUnits);

            if (tvKMPerHr != null)
                tvKMPerHr.setText(strCurrentSpeed);

            if (mCurrentSpeed >= 40) {
                App.showSnackBar(rlBackRouteDetail, "You are going too fast at speed 40km/hr, are you sure you are on cycle ?");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LatLng variant: converts both points to longitude-first SKCoordinates and requests one
     * exposed CAR_FASTEST route, without clearing earlier routes or adding markers.
     */
    private void calculateRoute(LatLng startPWDPoint, LatLng destinationPWDPoint) {
        try {
            SKRouteSettings route = new SKRouteSettings();
            route.setStartCoordinate(new SKCoordinate(startPWDPoint.longitude, startPWDPoint.latitude));
            route.setDestinationCoordinate(new SKCoordinate(destinationPWDPoint.longitude, destinationPWDPoint.latitude));
            route.setNoOfRoutes(1);
            route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            route.setRouteExposed(true);
            SKRouteManager.getInstance().setRouteListener(this);
            SKRouteManager.getInstance().calculateRoute(route);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SKCoordinate variant: clears earlier routes and overlays, zooms to 17 centred on the start,
     * then requests one exposed CAR_FASTEST route and marks both ends.
     */
    private void calculateRoute(SKCoordinate startPWDPoint, SKCoordinate destinationPWDPoint) {
        try {
            SKRouteManager.getInstance().clearRouteAlternatives();
            SKRouteManager.getInstance().clearCurrentRoute();
            mapView.clearAllOverlays();
            float zoom = 17.0f;
            mapView.setZoom(zoom);
            mapView.centerMapOnPosition(startPWDPoint);
            SKRouteSettings route = new SKRouteSettings();
            route.setStartCoordinate(startPWDPoint);
            route.setDestinationCoordinate(destinationPWDPoint);
            route.setNoOfRoutes(1);
            route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            route.setRouteExposed(true);
            SKRouteManager.getInstance().setRouteListener(this);
            SKRouteManager.getInstance().calculateRoute(route);
            // Start and end markers use ids 111 and 222.
            addMarkerOnMap(startPWDPoint, 111);
            addMarkerOnMap(destinationPWDPoint, 222);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onAllRoutesCompleted, so every completed route calculation starts real
     * navigation with actual GPS positions shown and the positioner set 0.25 below centre;
     * afterwards the flag, bad-position counter and five-second gap checker are armed.
     */
    private void startNavigation() {
        try {
            Log.i("INFO:", "inside all routes completed");
            SKNavigationSettings navigationSettings = new SKNavigationSettings();
            navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
            navigationSettings.setPositionerVerticalAlignment(-0.25f);
            navigationSettings.setShowRealGPSPositions(true);
            navigationSettings.setEnableReferenceStreetNames(false);
            navigationManager = SKNavigationManager.getInstance();
            navigationManager.setMapView(mapView);
            navigationManager.setNavigationListener(this);
            Log.i("INFO:", "start navigation");
            navigationManager.startNavigation(navigationSettings);
            skToolsNavigationInProgress = true;
            numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
            gpsPositionsDelayChecker = new Handler();
            startPositionDelayChecker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the route's stored JSON into positions and, two seconds later, clears the map, zooms
     * to 17, centres on the first point, requests a CAR_FASTEST route through all points and marks
     * the first and last; completion flows to onAllRoutesCompleted.
     */
    private void calculateApiCustomeRoute() {
        try {
            App.showLog("==click --calculateCustomeRoute--===");

            if (model.routeDetailModel.json != null) {
                // A trailing comma before the closing bracket is removed, so "[{...},{...},]"
                // parses as a two-element array.
                String getJsonUrls = model.routeDetailModel.json.replaceAll(",]", "]");

                // Wrap the points in an array when the server sent them without brackets
                if (!model.routeDetailModel.json.contains("[") || !model.routeDetailModel.json.contains("]")) {
                    getJsonUrls = "[" + getJsonUrls + "]";
                }

                try {
                    // A fresh list is created before parsing, so a second call replaces the
                    // earlier points instead of adding to them; a parse error keeps the points
                    // read so far.
                    arrayListJSONPontSKPosition = new ArrayList<SKPosition>();
                    JSONArray jsonArray_Root = new JSONArray(getJsonUrls);
                    for (int j = 0; j < jsonArray_Root.length(); j++) {
                        JSONObject mJsonObjCustomResponse = jsonArray_Root.getJSONObject(j);
                        // Each element must carry a "latlon" string; an element without it ends
                        // parsing at that point.
                        String strLatLon = mJsonObjCustomResponse.getString("latlon");
                        App.showLog("===i==" + j + "===latlon==" + strLatLon);
                        setStringToPointList(strLatLon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        SKRouteManager.getInstance().clearRouteAlternatives();
                        SKRouteManager.getInstance().clearCurrentRoute();
                        mapView.clearAllOverlays();
                        float zoom = 17.0f;
                        mapView.setZoom(zoom);
                        // Nothing is routed when no point was parsed.
                        if (arrayListJSONPontSKPosition.isEmpty()) return;
                        mapView.centerMapOnPosition(arrayListJSONPontSKPosition.get(0).getCoordinate());
                        SKRouteManager.getInstance().setRouteListener(ActChallangeNavigation.this);

                        SKRouteSettings route = new SKRouteSettings();
                        route.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
                        SKRouteManager.getInstance().calculateRouteWithPoints(arrayListJSONPontSKPosition, route);

                        addMarkerOnMap(arrayListJSONPontSKPosition.get(0).getCoordinate(), 111);
                        addMarkerOnMap(arrayListJSONPontSKPosition.get(arrayListJSONPontSKPosition.size() - 1).getCoordinate(), 222);
                    }
                }, 2000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points of the server route, filled by setStringToPointList and read by the delayed routing
     * runnable in calculateApiCustomeRoute.
     */
    ArrayList<SKPosition> arrayListJSONPontSKPosition = new ArrayList();

    /**
     * Reads a "latitude,longitude" string and stores it longitude first, for example "12.5,45.25"
     * becomes SKPosition(45.25, 12.5); strings without a comma or with an empty part are skipped,
     * and extra fields after the second are ignored.
     */
    private void setStringToPointList(String strLatLon) {
        try {
            if (strLatLon != null && strLatLon.contains(",")) {
                String strlatLonArray[] = strLatLon.split(",");
                if (strlatLonArray[0] != null && strlatLonArray[0].length() > 0 &&
                        strlatLonArray[1] != null && strlatLonArray[1].length() > 0) {

                    double lng = Double.parseDouble(strlatLonArray[1]);
                    double lat = Double.parseDouble(strlatLonArray[0]);

                    arrayListJSONPontSKPosition.add(new SKPosition(lng, lat));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopwatch state: startTime is set when timing begins, secs holds whole elapsed seconds for
     * the result and tagStartTime the formatted text for the labels.
     */
    long timeInMilliseconds = 0L;
    long updatedTime = 0L;
    private long startTime = 0L;
    long timeSwapBuff = 0L;
    int secs = 0;
    private Handler customHandler = new Handler();

    String strLat = "10.0";
    String strLong = "20.0";

    String tagStartTime = "00:00";
    String tagKMS = "0.0";
    String tagKMPerHr = "0";

    /**
     * Recomputes elapsed time and reposts itself with no delay, so it runs again as soon as the
     * main looper is free until arrival or exit removes it. Example: 3 725 500 ms gives secs 3725,
     * hours 1, minutes 62 mod 60 = 2, seconds 5, shown as "01:02:05".
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            try {
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                secs = (int) (updatedTime / 1000);
                int hours = secs / 3600;
                int mins = (secs / 60);
                int secs1 = secs % 60;

                mins = mins % 60;
                int milliseconds = (int) (updatedTime % 1000);

                tagStartTime = "" + String.format("%02d", hours)
                        + ":"
                        + String.format("%02d", mins)
                        + ":"
                        + String.format("%02d", secs1);
                App.showLog("===tagStartTime==" + tagStartTime);

                tvMyTime.setText(Html.fromHtml(tagStartTime));

                customHandler.postDelayed(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Tells the server that a challenge on this route started; the response is only logged and
     * does not affect navigation.
     */
    public void asyncChallangeStartRoute() {
        try {
            callApiMethod = apiService.challangeStartRoute(
                    App.OP_START_ROUTE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strUserId),
                    strRid,
                    App.APP_PLATFORM,
                    App.APP_MODE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken)
            );
            App.showLogApi("OP_START_ROUTE--" + App.OP_START_ROUTE +
                    "&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId) +
                    "&rid=" + strRid +
                    "&platform=" + App.APP_PLATFORM +
                    "&app_mode=" + App.APP_MODE
            );
            callApiMethod.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    CommonResponse model = response.body();
                    if (model == null) {
                        App.showLog("Test---null response--", "==Something wrong=");
                        ResponseBody responseBody = response.errorBody();
                        if (responseBody != null) {
                            try {
                                App.showLog("Test---error-", responseBody.string() + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (model.status != null && model.status.length() > 0 && model.status != null && model.status.length() > 0) {
                            if (model.status.equalsIgnoreCase("1")) {
                                App.showLog("====OP_START_ROUTE==challange==SUCESSS==");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the elapsed seconds and the outcome ("1" won, "2" lost) for this route; the response
     * is only logged, and a failure is not retried or shown.
     */
    public void asyncChallangeResult(String strType) {
        try {
            App.showLog("====asyncChallangeResult==isWon==" + strType);
            // A route that needed re-routing always counts as lost
            if (isReRouting) {
                strType = "2";
                App.showLog("====asyncChallangeResult===Loss==ReRouting===isWon==" + "2");
            }

            callApiMethod = apiService.challangeResult(
                    App.OP_CHALLENGE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strUserId),
                    strRid,
                    secs + "",
                    strType,
                    App.APP_PLATFORM,
                    App.APP_MODE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken)
            );
            App.showLogApi("OP_CHALLENGE--" + App.OP_CHALLENGE +
                    "&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId) +
                    "&rid=" + strRid +
                    "&time=" + secs +
                    "&type=" + strType +
                    "&platform=" + App.APP_PLATFORM +
                    "&app_mode=" + App.APP_MODE
            );
            callApiMethod.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    try {
                        CommonResponse model = response.body();
                        if (model == null) {
                            App.showLog("Test---null response--", "==Something wrong=");
                            ResponseBody responseBody = response.errorBody();
                            if (responseBody != null) {
                                try {
                                    App.showLog("Test---error-", responseBody.string() + "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (model.status != null && model.status.length() > 0 && model.status != null && model.status.length() > 0) {
                                if (model.status.equalsIgnoreCase("1")) {
                                    App.showLog("====OP_CHALLENGE==isWon==SUCESSS==");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
