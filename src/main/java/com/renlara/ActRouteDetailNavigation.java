/*
 * Shows one route's details, fetched from the server, and guides the user to that route's starting
 * point with the Skobbler map SDK. onCreate reads the extras, starts position updates and unpacks
 * the map resources in the background. When the resources are ready, onMapTexturesPrepared
 * initializes the SDK, inflates the layout, wires the views and requests the route detail. The
 * response fills the profile panel and, after timed delays, draws the stored route from its JSON
 * points. In "AutoNavigation" mode it then clicks the navigation icon by itself. Routing and
 * navigation callbacks drive advice text, speech and crossing images. Reaching the destination
 * stops navigation and offers to open the challenge screen.
 */
package com.renlara;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.api.ApiService;
import com.api.model.CustomMarkerModel;
import com.api.model.RouteDetailModel;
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
import com.squareup.picasso.Picasso;
import com.renlara.demo.NetworkMarker;
import com.utils.CLocation;
import com.utils.CircularImageView;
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
 * Receives the SDK callbacks for texture preparation, map versioning, the map surface, routing,
 * navigation and raw positions, and location results through AppInfoListener. The code hands this
 * instance to each SDK manager, so every event it handles runs through the methods below. Most
 * interface methods are left empty.
 */
public class ActRouteDetailNavigation extends BaseActivity implements SKPrepareMapTextureListener, SKMapUpdateListener,SKMapSurfaceListener, SKRouteListener, SKNavigationListener, SKCurrentPositionListener, AppInfoListener {
    String TAG = "=ActRouteDetailNavigation=";

    private SKMapViewHolder mapHolder;
    private SKMapSurfaceView mapView;
    /**
     * Route id sent as the rid parameter of the detail request and forwarded to
     * ActChallangeNavigation. It stays "0" unless the launching intent supplies a non-empty
     * ITAG_RID extra.
     */
    String strRid = "0";
    String strFrom = "";
    /**
     * Launch mode. Only the value "AutoNavigation" (case-insensitive) makes setRoutData and
     * onAllRoutesCompleted click the navigation icon programmatically. The default
     * "SimpleNavigation" waits for the user.
     */
    String strData = "SimpleNavigation";
    /**
     * Last detail response body. It is null until onResponse runs and is read later by
     * setRoutData, calculateApiCustomeRoute and the START handler of the reached dialog.
     */
    RouteDetailResponse model;
    /**
     * Start and finish of the route, parsed from the response inside a runnable that setRoutData
     * delays by 2 s. They stay 0.0 until then, so a route calculated before that point uses the
     * coordinate (0, 0).
     */
    double startLatitude;
    double startLongitude;
    double finishLatitude;
    double finishLongitude;
    /**
     * Id of the route's owner, copied from the response and passed as ITAG_OTHER_UID when a
     * route-count label opens ActMyRoute.
     */
    String strOtherUid = "";
    CustomProgressDialog customProgressDialog;
    ApiService apiService;
    Retrofit retrofitApiCall;
    /**
     * Holds the most recently enqueued Retrofit call.
     */
    Call callApiMethod;
    private Button returnButton;
    private ImageView nextAdviceImageView;
    private TextView nextAdviceTextBox;
    private TextView waitForLocationTextBox;
    /**
     * Becomes true on the first position that arrives while the map view exists. That position
     * only hides the wait message; later positions take the reporting branch of
     * onCurrentPositionUpdate.
     */
    private boolean gotFirstCurrentLocation;
    private TextView tvKMPerHr;
    CircularImageView ivUserPhoto;
    LinearLayout dragView;
    RelativeLayout rlBackRouteDetail;
    ImageView ivNavigation;
    private Button btnCustomeRoute;
    private Button btnCustomeRouteNavigation;
    private Button btnCalculateRoute;
    TextView tvStreet, tvTime, tvKms, tvUserName, tvAddress, tvWeight, tvHeight, tvAge, tvCreatedRt, tvOwnedRt, tvLostRt, tvConqueredRt;

    //GPS signal values
    private SKPosition currentPosition;
    private SKCurrentPositionProvider currentPositionProvider;
    /**
     * Wall-clock time of the most recent position callback. gpsPositionDelayCheckerRunnable
     * compares it against now to detect a stalled GPS feed.
     */
    private long currentPositionTime;
    /**
     * Counts consecutive fixes with horizontal accuracy of 150 or more while navigating. Any
     * better fix resets it to 0. Reaching 1000 triggers onGPSSignalLost and restarts the count.
     */
    private int numberOfConsecutiveBadPositionReceivedDuringNavi;
    /**
     * Handler that runs the 5-second GPS watchdog. startNavigation creates a new one each time, so
     * it is null before the first navigation starts.
     */
    private Handler gpsPositionsDelayChecker;

    //SKTools data fields
    private String mapResDirPath;
    private boolean skToolsRouteCalculated;
    /**
     * True from startNavigation until navigationStop. It gates the back/return button, the
     * bad-accuracy counting and whether the watchdog reschedules itself.
     */
    private boolean skToolsNavigationInProgress;
    /**
     * Set only in onDestinationReached. Once set, the back key exits directly instead of asking
     * for confirmation.
     */
    private boolean skToolsNavigatioEnded;
    SKNavigationManager navigationManager;

    /**
     * Latest device location delivered by onSuccess from the location service. The navigation icon
     * and navigationCustomeRoute do nothing useful while it is null.
     */
    private Location currentLocation = null;
    /**
     * Created once, in onSurfaceCreated. It speaks each text advice and is stopped in
     * navigationStop and shut down on exit.
     */
    private TextToSpeech textToSpeechEngine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The wake lock is released in exitActivity or in the START action of the reached
            // dialog, whichever ends the screen.
            mWakeLock.acquire();
            // Retrofit must exist before any request is made, and the extras must be read before
            // the response handler looks at strRid and strData. Views are not set up here; that
            // waits for onMapTexturesPrepared.
            setApiData();
            getIntentData();
            setOrientation();

            //GPS signal tracking data
            this.currentPositionProvider = new SKCurrentPositionProvider(this);
            // Every fix from the provider is delivered to onCurrentPositionUpdate.
            this.currentPositionProvider.setCurrentPositionListener(this);
            this.currentPositionProvider.requestLocationUpdates(true, true, false);

            // getExternalFilesDir returns null when external storage is unavailable, so the map
            // resources then go under internal storage. Both paths end in "/SKMaps_zip/".
            final File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir != null) {
                this.mapResDirPath = externalFilesDir + "/SKMaps_zip/";
            } else {
                this.mapResDirPath = getFilesDir() + "/SKMaps_zip/";
            }

            // Unpacks SKMaps.zip into mapResDirPath on a background thread and calls
            // onMapTexturesPrepared when done. The SDK initialization, the layout and the whole UI
            // wait for that callback.
            final SKPrepareMapTextureThread prepareMapTexturesThread = new SKPrepareMapTextureThread(this, this.mapResDirPath, "SKMaps.zip", this);
            prepareMapTexturesThread.start();

            // The location service is stopped again in exitActivity and in the reached dialog's
            // START action.
            startService(new Intent(this, MyLocationService.class));
            App.getInstance().trackScreenView(App.GAI_Navigation_Screen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //##########################################
    private void setApiData() {
        // Builds the Retrofit client against App.strBaseHostUrl with Gson conversion, creates the
        // ApiService proxy and the progress dialog used by asyncGetRouteDetail.
        try {
            retrofitApiCall = new Retrofit.Builder()
                    .baseUrl(App.strBaseHostUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofitApiCall.create(ApiService.class);
            customProgressDialog = new CustomProgressDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //##########################################
    private void initialization() {
        // Binds every view of the inflated act_sk_route_detail_navigation layout and applies the
        // app fonts. It must run after that layout is inflated in onMapTexturesPrepared, otherwise
        // findViewById finds none of these views. The base header is hidden and the drawer
        // disabled for this screen.
        try {
            rlBaseMainHeader.setVisibility(View.GONE);
            setEnableDrawer(false);
            this.returnButton = (Button) findViewById(R.id.back_to_res_btn);
            btnCustomeRoute = (Button) findViewById(R.id.btnCustomeRoute);
            btnCustomeRouteNavigation = (Button) findViewById(R.id.btnCustomeRouteNavigation);
            btnCalculateRoute = (Button) findViewById(R.id.btnCalculateRoute);
            this.waitForLocationTextBox = (TextView) findViewById(R.id.wait_for_location_message);
            this.nextAdviceTextBox = (TextView) findViewById(R.id.next_advice);
            this.tvKMPerHr = (TextView) findViewById(R.id.tvKMPerHr);
            this.mapHolder = (SKMapViewHolder) findViewById(R.id.map_surface_holder);

            rlBackRouteDetail = (RelativeLayout) findViewById(R.id.rlBackRouteDetail);

            ivUserPhoto = (CircularImageView) findViewById(R.id.ivUserPhoto);
            ivNavigation = (ImageView) findViewById(R.id.ivNavigation);
            dragView = (LinearLayout) findViewById(R.id.dragView);

            tvStreet = (TextView) findViewById(R.id.tvStreet);
            tvTime = (TextView) findViewById(R.id.tvTime);
            tvKms = (TextView) findViewById(R.id.tvKms);
            tvUserName = (TextView) findViewById(R.id.tvUserName);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            tvWeight = (TextView) findViewById(R.id.tvWeight);
            tvHeight = (TextView) findViewById(R.id.tvHeight);
            tvAge = (TextView) findViewById(R.id.tvAge);
            tvCreatedRt = (TextView) findViewById(R.id.tvCreatedRt);
            tvOwnedRt = (TextView) findViewById(R.id.tvOwnedRt);
            tvLostRt = (TextView) findViewById(R.id.tvLostRt);
            tvConqueredRt = (TextView) findViewById(R.id.tvConqueredRt);

            tvStreet.setTypeface(App.getFont_Regular());
            tvTime.setTypeface(App.getFont_Bold());
            tvKms.setTypeface(App.getFont_Regular());
            tvUserName.setTypeface(App.getFont_Regular());
            tvAddress.setTypeface(App.getFont_Regular());
            tvWeight.setTypeface(App.getFont_Regular());
            tvHeight.setTypeface(App.getFont_Regular());
            tvAge.setTypeface(App.getFont_Regular());
            tvCreatedRt.setTypeface(App.getFont_Regular());
            tvOwnedRt.setTypeface(App.getFont_Regular());
            tvLostRt.setTypeface(App.getFont_Regular());
            tvConqueredRt.setTypeface(App.getFont_Regular());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //##########################################
    private void getIntentData() {
        try {
            // Each extra overrides its default only when it is present and non-empty, so a missing
            // or empty value keeps "", "0" or "SimpleNavigation".
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString(App.ITAG_FROM) != null && bundle.getString(App.ITAG_FROM).length() > 0) {
                    strFrom = bundle.getString(App.ITAG_FROM);
                }
                if (bundle.getString(App.ITAG_RID) != null && bundle.getString(App.ITAG_RID).length() > 0) {
                    strRid = bundle.getString(App.ITAG_RID);
                }
                if (bundle.getString(App.ITAG_DATA) != null && bundle.getString(App.ITAG_DATA).length() > 0) {
                    strData = bundle.getString(App.ITAG_DATA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //##########################################
    private void setClickEvents() {
        try {
            // Attaches the click handlers of the profile panel and the navigation icon. It needs
            // the views bound by initialization.
            rlBackRouteDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The four route-count labels open ActMyRoute with ITAG_DATA "0" to "3" to choose the
            // list, here "0" for created routes. Running navigation is stopped first. exitActivity
            // then releases the wake lock, stops the location service and finishes this screen
            // before the next one starts.
            tvCreatedRt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMyProfile = new Intent(ActRouteDetailNavigation.this, ActMyRoute.class);
                    intentMyProfile.putExtra(App.ITAG_FROM, "ActRouteDetail");
                    intentMyProfile.putExtra(App.ITAG_DATA, "0");
                    intentMyProfile.putExtra(App.ITAG_OTHER_UID, strOtherUid);
                    if (skToolsNavigationInProgress) {
                        navigationStop(); 
                    }
                    exitActivity();
                    startActivity(intentMyProfile);
                    animStartActivity();
                }
            });

            // Same flow as the created-routes label, with ITAG_DATA "1" for owned routes.
            tvOwnedRt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMyProfile = new Intent(ActRouteDetailNavigation.this, ActMyRoute.class);
                    intentMyProfile.putExtra(App.ITAG_FROM, "ActRouteDetail");
                    intentMyProfile.putExtra(App.ITAG_DATA, "1");
                    intentMyProfile.putExtra(App.ITAG_OTHER_UID, strOtherUid);
                    if (skToolsNavigationInProgress) {
                        navigationStop();
                    }
                    exitActivity();
                    startActivity(intentMyProfile);
                    animStartActivity();
                }
            });

            // Same flow, with ITAG_DATA "2" for lost routes.
            tvLostRt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMyProfile = new Intent(ActRouteDetailNavigation.this, ActMyRoute.class);
                    intentMyProfile.putExtra(App.ITAG_FROM, "ActRouteDetail");
                    intentMyProfile.putExtra(App.ITAG_DATA, "2");
                    intentMyProfile.putExtra(App.ITAG_OTHER_UID, strOtherUid);
                    if (skToolsNavigationInProgress) {
                        navigationStop();
                    }
                    exitActivity();
                    startActivity(intentMyProfile);
                    animStartActivity();
                }
            });

            // Same flow, with ITAG_DATA "3" for conquered routes.
            tvConqueredRt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentMyProfile = new Intent(ActRouteDetailNavigation.this, ActMyRoute.class);
                    intentMyProfile.putExtra(App.ITAG_FROM, "ActRouteDetail");
                    intentMyProfile.putExtra(App.ITAG_DATA, "3");
                    intentMyProfile.putExtra(App.ITAG_OTHER_UID, strOtherUid);
                    if (skToolsNavigationInProgress) {
                        navigationStop();
                    }
                    exitActivity();
                    startActivity(intentMyProfile);
                    animStartActivity();
                }
            });

            // The navigation icon routes from the device's current location to the challenge
            // route's start point, not to its finish. Its selected state tells
            // onAllRoutesCompleted that navigation was requested, so navigation is started here
            // and again once the route calculation completes. The detail panel is hidden one
            // second later.
            ivNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (currentLocation != null) {
                            ivNavigation.setSelected(true);
                            SKCoordinate coordinateStart = new SKCoordinate(currentLocation.getLongitude(), currentLocation.getLatitude());
                            SKCoordinate coordinateFinish = new SKCoordinate(startLongitude, startLatitude);
                            calculateRoute(coordinateStart, coordinateFinish);

                            startNavigation();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dragView.setVisibility(View.GONE);
                                }
                            }, 1000);
                        } else {
                            // Without a location fix from the service there is no origin, so only
                            // a generic error snackbar appears.
                            App.showSnackBar(tvTitle, getString(R.string.strSomethingWentwrong));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            App.showSnackBar(tvTitle, getString(R.string.strSomethingWentwrong));
        }
    }

    //#########################################
    public void asyncGetRouteDetail() {
        // Shows the progress dialog and requests the route detail asynchronously; both callbacks
        // dismiss it. The request carries the stored user id and access token from preferences,
        // and the log line repeats the query without the token.
        try {
            customProgressDialog.show();
            callApiMethod = apiService.getRouteDetai(App.OP_GETROUTE, App.sharePrefrences.getStringPref(PreferencesKeys.strUserId), strRid, App.APP_PLATFORM, App.APP_MODE, App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken));
            App.showLogApi("OP_GETROUTE--" + App.OP_GETROUTE + "&uid=" + App.sharePrefrences.getStringPref(PreferencesKeys.strUserId) + "&rid=" + strRid + "&platform=" + App.APP_PLATFORM + "&app_mode=" + App.APP_MODE);
            callApiMethod.enqueue(new Callback<RouteDetailResponse>() {
                @Override
                public void onResponse(Call<RouteDetailResponse> call, Response<RouteDetailResponse> response) {
                    customProgressDialog.dismiss();
                    // A null body covers non-success HTTP responses and bodies Gson could not map.
                    // Only the error body, if any, is logged and a generic snackbar shown.
                    model = response.body();
                    if (model == null) {
                        App.showLog("Test---null response--", "==Something wrong=");
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {
                                App.showLog("Test---error-", "" + errorBody.string());
                                App.showSnackBar(tvTitle, getString(R.string.strSomethingWentwrong));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        App.showLogApiRespose(TAG + App.OP_GETROUTE, response);
                        if (model.msg != null) {
                            App.showLog("====MSG===", "" + model.msg);
                        }
                        // Only status "1" counts as success and fills the screen. Any other status
                        // shows the server's msg when one is present.
                        if (model != null && model.status != null && model.status.equalsIgnoreCase("1")) {
                            setRoutData();
                        } else {
                            if (model.msg != null) {
                                App.showSnackBar(tvTitle, model.msg);
                                App.showLog("====MSG===", "" + model.msg);
                            }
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
     * Builds two NetworkMarker objects for the route's start and end, each with its coordinate and
     * the route picture URL. The data string is the URL prefixed with "START" or "END" and the
     * "@!@#@" separator. If parsing fails part way, the markers built so far are returned, so the
     * list holds 0, 1 or 2 entries.
     */
    private ArrayList<NetworkMarker> createNetworkMarkers(RouteDetailResponse response) {
        ArrayList<NetworkMarker> networkMarkers = new ArrayList<>();
        try {
            CustomMarkerModel customMarkerModelStart = new CustomMarkerModel();
            customMarkerModelStart.uid = response.routeDetailModel.uid;
            customMarkerModelStart.latLng = new LatLng(Double.parseDouble(response.routeDetailModel.st_lat), Double.parseDouble(response.routeDetailModel.st_long));
            customMarkerModelStart.imgUrl = App.strBaseUploadedPicRouteUrl + response.routeDetailModel.str_pic;
            customMarkerModelStart.data = "START@!@#@" + App.strBaseUploadedPicRouteUrl + response.routeDetailModel.str_pic;
            networkMarkers.add(new NetworkMarker(this, customMarkerModelStart));

            CustomMarkerModel customMarkerModelEnd = new CustomMarkerModel();
            customMarkerModelEnd.uid = response.routeDetailModel.uid;
            customMarkerModelEnd.latLng = new LatLng(Double.parseDouble(response.routeDetailModel.ed_lat), Double.parseDouble(response.routeDetailModel.ed_long));
            customMarkerModelEnd.imgUrl = App.strBaseUploadedPicRouteUrl + response.routeDetailModel.end_pic;
            customMarkerModelEnd.data = "END@!@#@" + App.strBaseUploadedPicRouteUrl + response.routeDetailModel.end_pic;
            networkMarkers.add(new NetworkMarker(this, customMarkerModelEnd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkMarkers;
    }

    //##########################################
    private void setRoutData() {
        // The route drawing waits until all four coordinates are non-null. It then parses them 2 s
        // later and calls calculateApiCustomeRoute, which waits another 2 s before drawing. In
        // AutoNavigation mode the icon is clicked 2 s after parsing. The delays are measured from
        // this call on the main looper.
        try {
            if (model.routeDetailModel != null && model.routeDetailModel.st_lat != null && model.routeDetailModel.st_long != null
                    && model.routeDetailModel.ed_lat != null && model.routeDetailModel.ed_long != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLatitude = Double.parseDouble(model.routeDetailModel.st_lat);
                        startLongitude = Double.parseDouble(model.routeDetailModel.st_long);

                        finishLatitude = Double.parseDouble(model.routeDetailModel.ed_lat);
                        finishLongitude = Double.parseDouble(model.routeDetailModel.ed_long);

                        calculateApiCustomeRoute();

                        if (strData != null && strData.equalsIgnoreCase("AutoNavigation")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivNavigation.performClick();
                                }
                            }, 2000);
                        }
                    }
                }, 2000);
            }

            // The profile panel is filled right away, independently of the delayed route drawing
            // above.
            if (model != null && model.routeDetailModel != null) {
                RouteDetailModel routeDetailModel = model.routeDetailModel;

                if (routeDetailModel.uid != null) {
                    strOtherUid = routeDetailModel.uid;
                }

                tvUserName.setText(routeDetailModel.unm);

                String str_prof = "";

                // Builds the address from the most complete non-empty set: "city , state ,
                // country" when all three are present, else "state , country", else just the
                // country, else an empty string. For example, an empty city with state "S" and
                // country "C" gives "S , C".
                if (routeDetailModel.cty != null && routeDetailModel.cty.length() > 0
                        && routeDetailModel.st != null && routeDetailModel.st.length() > 0
                        && routeDetailModel.ctr != null && routeDetailModel.ctr.length() > 0) {
                    str_prof = routeDetailModel.cty + " , " + routeDetailModel.st + " , " + routeDetailModel.ctr;
                } else if (routeDetailModel.ctr != null && routeDetailModel.ctr.length() > 0
                        && routeDetailModel.st != null && routeDetailModel.st.length() > 0
                        && routeDetailModel.ctr != null && routeDetailModel.ctr.length() > 0) {
                    str_prof = routeDetailModel.st + " , " + routeDetailModel.ctr;
                } else if (routeDetailModel.ctr != null && routeDetailModel.ctr.length() > 0) {
                    str_prof = routeDetailModel.ctr;
                }

                tvAddress.setText(str_prof);

                tvWeight.setText(routeDetailModel.weight);
                tvHeight.setText(routeDetailModel.height);
                tvAge.setText(routeDetailModel.age);

                tvCreatedRt.setText(routeDetailModel.r_cre);
                tvOwnedRt.setText(routeDetailModel.r_own);
                tvLostRt.setText(routeDetailModel.r_lost);
                tvConqueredRt.setText(routeDetailModel.r_con);

                tvStreet.setText(routeDetailModel.rnm);

                // Loads the owner's avatar by appending uimg to the uploaded-picture base URL,
                // cropped to fit the circular view with a 2-pixel white border.
                Picasso.get().load(App.strBaseUploadedPicUrl + routeDetailModel.uimg).fit().centerCrop().into(ivUserPhoto);
                ivUserPhoto.setBorderWidth(2);
                ivUserPhoto.setBorderColor(Color.WHITE);

                // time is in seconds and length in meters, both sent as strings. A non-numeric
                // value throws into the outer catch, which leaves the remaining labels unset.
                if (routeDetailModel.time != null && routeDetailModel.time.length() > 0) {
                    int tot_sec = Integer.parseInt(routeDetailModel.time);
                    tvTime.setText(App.convertSecondToHHMMString(tot_sec));
                }

                if (routeDetailModel.length != null && routeDetailModel.length.length() > 0) {
                    float tootalKm = Float.parseFloat(routeDetailModel.length);
                    tvKms.setText(App.convertMeterToKMString(tootalKm) + " kms");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------------
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The map holder is forwarded pause and resume events. It is null until the layout
            // exists, hence the checks.
            if (mapHolder != null) {
                this.mapHolder.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Hands this activity to CommonObjects on every resume, before the map resumes.
            CommonObjects.setActivityCommon(this);
            if (this.mapHolder != null) {
                this.mapHolder.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Implement these methods in order to use the version management of the map (optional process). */
    @Override
    public void onMapVersionSet(final int mapVersion) {
    }

    @Override
    public void onNewVersionDetected(int i) {

    }

    @Override
    public void onNoNewVersionDetected() {

    }

    @Override
    public void onVersionFileDownloadTimeout() {

    }

    //##########################################
    @Override
    public void onMapTexturesPrepared(final boolean success) {
        // Runs once the map resources are unpacked. The success flag is not checked. SKMaps is
        // initialized with the day style, preinstalled maps and English text-to-speech advisor
        // settings before any view or map call. After that the layout is inflated and bound, the
        // clicks are wired and the detail request is made, so every view-dependent step depends on
        // this order.
        try {
            SKVersioningManager.getInstance().setMapUpdateListener(this);
            final SKMapsInitSettings mapsInitSettings = new SKMapsInitSettings();
            mapsInitSettings.setMapResourcesPaths(this.mapResDirPath, new SKMapViewStyle(this.mapResDirPath + "/daystyle/", "daystyle.json"));
            mapsInitSettings.setPreinstalledMapsPath(this.mapResDirPath + "/PreinstalledMaps");
            SKMaps.getInstance().initializeSKMaps(this, mapsInitSettings);
            SKAdvisorSettings advSettings = mapsInitSettings.getAdvisorSettings();
            advSettings.setAdvisorConfigPath(this.mapResDirPath + "/Advisor");
            advSettings.setResourcePath(this.mapResDirPath + "/Advisor/Languages");
            advSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
            advSettings.setAdvisorVoice("en");
            advSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.TEXT_TO_SPEECH);
            SKRouteManager.getInstance().setAudioAdvisorSettings(advSettings);

            // Inflates the screen into the base activity's llContainerSub container; until this
            // point every view field is null.
            ViewGroup.inflate(this, R.layout.act_sk_route_detail_navigation, llContainerSub);

            initialization();
            setClickEvents();
            if (App.isInternetAvail(this)) {
                asyncGetRouteDetail();
            } else {
                App.showSnackBar(tvTitle, getString(R.string.strNetError));
            }

            // The return button does nothing while navigation runs. Otherwise it leaves through
            // exitActivity without the confirmation dialog.
            this.returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skToolsNavigationInProgress) {
                        return;
                    }
                    exitActivity();
                }
            });

            btnCustomeRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calculateCustomeRoute();
                }
            });

            btnCustomeRouteNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationCustomeRoute();
                }
            });

            // Routes between the challenge route's own start and finish, using the coordinates
            // parsed in setRoutData. Before those are set, both points are (0, 0).
            btnCalculateRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SKCoordinate coordinateStart = new SKCoordinate(startLongitude, startLatitude);
                    SKCoordinate coordinateFinish = new SKCoordinate(finishLongitude, finishLatitude);
                    calculateRoute(coordinateStart, coordinateFinish);
                }
            });

            // The listener is registered before resuming the holder so that onSurfaceCreated,
            // which sets mapView, reaches this activity.
            this.mapHolder.setMapSurfaceListener(this);
            this.mapHolder.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //#####################################
    private void calculateCustomeRoute() {
        // Requests a car-fastest route through five fixed positions. Each SKPosition takes
        // longitude first, as in setStringToPointList. The result arrives through
        // onRouteCalculationCompleted and onAllRoutesCompleted, because this activity is set as
        // the route listener.
        try {
            App.showLog("==click --calculateCustomeRoute--===");
            final List<SKPosition> viaPointsList = new ArrayList<>();
            viaPointsList.add(new SKPosition(72.503293, 23.002711));
            viaPointsList.add(new SKPosition(72.503794, 23.003554));
            viaPointsList.add(new SKPosition(72.507945, 23.008171));
            viaPointsList.add(new SKPosition(72.511165, 23.009427));
            viaPointsList.add(new SKPosition(72.512104, 23.012319));

            SKRouteManager.getInstance().setRouteListener(this);

            final SKRouteSettings routeSettings = new SKRouteSettings();
            routeSettings.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            SKRouteManager.getInstance().calculateRouteWithPoints(viaPointsList, routeSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //#####################################
    private void navigationCustomeRoute() {
        // Same routing and navigation start as the navigation icon, without touching the icon's
        // state or the panel. It does nothing when no location has arrived yet.
        try {
            App.showLog("==click --navigationCustomeRoute--===");
            if (currentLocation != null) {
                SKCoordinate coordinateStart = new SKCoordinate(currentLocation.getLongitude(), currentLocation.getLatitude());
                SKCoordinate coordinateFinish = new SKCoordinate(startLongitude, startLatitude);
                calculateRoute(coordinateStart, coordinateFinish);

                startNavigation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //#####################################
    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // mapView is set here, and every map call elsewhere (centering, markers, clearing
        // overlays) needs this callback to have run first. The map starts centered on a fixed
        // coordinate until a route is drawn. The compass is placed 150 pixels from the top, and
        // labels show both the international and the local name in English with German as
        // fallback.
        try {
            Log.i("INFO: ", "onSurfaceCreated");
            final SKCoordinate mapCenter = new SKCoordinate(72.509886, 23.011938);
            this.mapView = this.mapHolder.getMapSurfaceView();
            this.mapView.centerMapOnPosition(mapCenter);
            this.mapView.getMapSettings().setCompassPosition(new SKScreenPoint(0, 150));
            this.mapView.getMapSettings().setCompassShown(true);
            SKMapInternationalizationSettings mapIntSet = new SKMapInternationalizationSettings();
            mapIntSet.setPrimaryLanguage(SKMaps.SKLanguage.LANGUAGE_EN);
            mapIntSet.setFallbackLanguage(SKMaps.SKLanguage.LANGUAGE_DE);
            mapIntSet.setFirstLabelOption(SKMapInternationalizationSettings.SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL);
            mapIntSet.setSecondLabelOption(SKMapInternationalizationSettings.SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL);
            mapIntSet.setShowBothLabels(true);
            this.mapView.getMapSettings().setMapInternationalizationSettings(mapIntSet);
            // The engine is created only once, even if the surface is recreated.
            if (this.textToSpeechEngine == null) {
                this.textToSpeechEngine = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(final int status) {
                        // Initialization runs asynchronously. On success English is selected, and
                        // a toast warns when the engine lacks English data or does not support it.
                        if (status == TextToSpeech.SUCCESS) {
                            Toast.makeText(ActRouteDetailNavigation.this, "Initialized Text-To-Speech", Toast.LENGTH_LONG).show();
                            final int result = textToSpeechEngine.setLanguage(Locale.ENGLISH);
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Toast.makeText(ActRouteDetailNavigation.this, "This Language is not supported", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ActRouteDetailNavigation.this, "Failed to initialized Text-To-Speech", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAllRoutesCompleted() {
        try {
            if (strData != null && strData.equalsIgnoreCase("AutoNavigation")) {
                if (ivNavigation != null && !ivNavigation.isSelected()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ivNavigation.performClick();
                        }
                    }, 2000);
                }
            }

            if (ivNavigation != null && ivNavigation.isSelected()) {
                startNavigation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //############
    @Override
    public void onCurrentPositionUpdate(final SKPosition currentPosition) {
        // Every callback updates the timestamp the watchdog reads. The first fix that arrives
        // while the map exists is only stored and hides the wait message. Later fixes are reported
        // to the SDK positioner and, during navigation, sorted by accuracy. For example, 999 bad
        // fixes followed by one with accuracy 20 reset the count, while a 1000th consecutive bad
        // fix calls onGPSSignalLost.
        try {
            this.currentPositionTime = System.currentTimeMillis();

            if (currentPosition != null && !this.gotFirstCurrentLocation && this.mapView != null) {
                Log.i("INFO:", "Got first current location");
                this.currentPosition = currentPosition;
                this.gotFirstCurrentLocation = true;
                this.waitForLocationTextBox.setVisibility(View.GONE);
            } else {
                this.currentPosition = currentPosition;
                if (this.currentPosition != null) {
                    SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
                    if (skToolsNavigationInProgress) {
                        if (this.currentPosition.getHorizontalAccuracy() >= 150) {
                            this.numberOfConsecutiveBadPositionReceivedDuringNavi++;
                            if (this.numberOfConsecutiveBadPositionReceivedDuringNavi >= 1000) {
                                this.numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
                                this.onGPSSignalLost();
                            }
                        } else {
                            this.numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
                            this.onGPSSignalRecovered();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers the map on the given fix and reports it to the positioner. It then marks the last
     * entry of viaPointsList as the destination and requests one exposed pedestrian route through
     * that list.
     */
    private void positionAndCalcRoute(final SKPosition currentPosition) {
        Log.i("INFO: ", "position and calc route");
        this.mapView.centerMapOnPosition(currentPosition.getCoordinate());
        SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
        final List<SKPosition> viaPointsList = new ArrayList<SKPosition>();
        showDestinationOnMap(viaPointsList.get(viaPointsList.size() - 1).getCoordinate());
        final SKRouteSettings routeSettings = new SKRouteSettings();
        routeSettings.setRouteMode(SKRouteSettings.SKRouteMode.PEDESTRIAN);
        routeSettings.setRouteExposed(true);
        routeSettings.setNoOfRoutes(1);
        Log.i("INFO:", "before calculating route");
        SKRouteManager.getInstance().setRouteListener(this);
        SKRouteManager.getInstance().calculateRouteWithPoints(viaPointsList, routeSettings);
        Log.i("INFO:", "after calculating route");
    }

    /**
     * Called on each accurate fix during navigation. It hides the wait message and restores its
     * default text.
     */
    private void onGPSSignalRecovered() {
        try {
            this.waitForLocationTextBox.setVisibility(View.GONE);
            this.waitForLocationTextBox.setText(getString(R.string.wait_curr_location));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGPSSignalLost() {

    }

    //############
    private final Runnable gpsPositionDelayCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecks every 5 s while navigation is running. If no position callback came in the
            // last 5000 ms, for example the last one at t and this check at t + 6000, it calls
            // onGPSSignalLost. It reschedules itself only while navigation is in progress, so
            // clearing the flag ends the loop.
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

    /**
     * Posts the watchdog 5 s ahead on gpsPositionsDelayChecker. That handler exists only after
     * startNavigation has created it, which is the only caller here.
     */
    private void startPositionDelayChecker() {
        try {
            Log.i("INFO:", "startPositionDelayChecker");
            this.gpsPositionsDelayChecker.postDelayed(this.gpsPositionDelayCheckerRunnable, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestinationReached() {
        // Marks navigation as ended so back exits without confirmation, and shows a final message.
        // nextAdviceImageView is looked up only when a crossing image is rendered, so it may still
        // be null here. Navigation is then stopped and the start-the-challenge dialog shown.
        try {
            this.skToolsNavigatioEnded = true;
            if (this.nextAdviceImageView != null)
                this.nextAdviceImageView.setVisibility(View.GONE);
            this.nextAdviceTextBox.setText("Destination reached!");
            Toast.makeText(this, "Destination reached...!", Toast.LENGTH_SHORT).show();
            this.nextAdviceTextBox.setGravity(Gravity.CENTER_HORIZONTAL);

            this.navigationStop();
            showReachedDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSignalNewAdviceWithInstruction(final String instruction) {
        // Shows and speaks only the text before the first "onto", with its first letter
        // upper-cased. For example, "turn left onto Main St" becomes "Turn left ". QUEUE_ADD plays
        // advices one after another instead of cutting the current one off. API 21 and above use
        // the four-argument speak overload. An empty instruction makes substring throw, which is
        // caught.
        try {
            String[] splitedString = instruction.split("onto");
            String firstPart = splitedString[0];
            firstPart = firstPart.substring(0, 1).toUpperCase() + firstPart.substring(1);
            SKLogging.writeLog("TTS", "onSignalNewAdviceWithInstruction " + firstPart, 3);
            this.nextAdviceTextBox.setText(firstPart);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.textToSpeechEngine.speak(firstPart, TextToSpeech.QUEUE_ADD, null, null);
            } else {
                this.textToSpeechEngine.speak(firstPart, TextToSpeech.QUEUE_ADD, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigationStop() {
        // Clears the flag first so the watchdog stops rescheduling and fixes stop being counted.
        // It then silences speech, cancels the pending watchdog and clears the route before
        // stopping the SDK navigation. It relies on startNavigation having set
        // gpsPositionsDelayChecker and navigationManager.
        try {
            this.skToolsNavigationInProgress = false;

            if (textToSpeechEngine != null) {
                // An utterance that is currently playing is cut off.
                if (textToSpeechEngine.isSpeaking()) {
                    textToSpeechEngine.stop();
                }
            }
            this.gpsPositionsDelayChecker.removeCallbacks(this.gpsPositionDelayCheckerRunnable);
            SKRouteManager.getInstance().clearCurrentRoute();

            navigationManager.stopNavigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFreeDriveUpdated(String countryCode, String streetName, String stringWithDistance, SKNavigationState.SKStreetType type, double longitude, double latitude) {

    }

    @Override
    public void onBoundingBoxImageRendered(int status) {

    }

    /**
     * Places the destination annotation with unique id 555. addMarkerOnMap deletes that id
     * whenever it adds a marker.
     */
    private void showDestinationOnMap(final SKCoordinate destinationCoordinate) {
        try {
            final SKAnnotation mapAnnotation = new SKAnnotation(47);
            mapAnnotation.setAnnotationType(39);
            mapAnnotation.setLocation(destinationCoordinate);
            mapAnnotation.setUniqueID(555);
            this.mapView.addAnnotation(mapAnnotation, SKAnimationSettings.ANIMATION_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an annotation under the given id; callers use 111 for the start and 222 for the finish.
     * Each call also removes the id-555 destination annotation.
     */
    private void addMarkerOnMap(final SKCoordinate coordinate, int annotationID) {
        try {
            final SKAnnotation mapAnnotation = new SKAnnotation(47);
            mapAnnotation.setAnnotationType(38);
            mapAnnotation.setLocation(coordinate);
            mapAnnotation.setUniqueID(annotationID);
            this.mapView.addAnnotation(mapAnnotation, SKAnimationSettings.ANIMATION_NONE);
            this.mapView.deleteAnnotation(555);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("INFO:", "Back button pressed");
        if (!this.skToolsNavigatioEnded) {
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
     * Shared exit path: releases the wake lock, stops the location service, shuts down speech and
     * finishes. It is reached from the return button, back key, confirmation dialog and
     * route-count labels.
     */
    void exitActivity() {
        try {
            mWakeLock.release();
            Intent myIntent = new Intent(this, MyLocationService.class);
            stopService(myIntent);
            if (textToSpeechEngine != null) {
                textToSpeechEngine.shutdown();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled by outside touches or the back key. "Yes" runs the default
     * back handling, stops any running navigation, then runs exitActivity. "No" only closes the
     * dialog.
     */
    void showAlertDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.exit_nav_title));
            builder.setMessage(getString(R.string.exit_nav_q))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close current activity
                            ActRouteDetailNavigation.super.onBackPressed();
                            if (skToolsNavigationInProgress) {
                                navigationStop();
                            }

                            exitActivity();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOnlineRouteComputationHanging(int arg0) {
    }

    @Override
    public void onReRoutingStarted() {
        // Only a toast; the SDK recomputes the route itself.
        Toast.makeText(this, "Re Routing navigation!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo info) {
        // Requests the advice list for the finished route in kilometers and meters, then marks the
        // route as calculated. Navigation is started from onAllRoutesCompleted, not here.
        try {
            Log.i("INFO:", "route calc completed!");
            SKRouteManager.getInstance().getAdviceList(info.getRouteID(), SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS);
            this.skToolsRouteCalculated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode errorCode) {
        // Shows the numeric SDK error code both in the log and in a toast.
        try {
            Log.i("Route CALC failed: ", String.format("%d", errorCode.getValue()));
            Toast.makeText(this, String.format("Route calculation failed %d", errorCode.getValue()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Server-style route answers, audio-file advices, speed warnings, state updates, via points
     * and tunnels produce no UI on this screen.
     */
    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer route) {

    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] adviceList, boolean specialSoundFilePlay) {

    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] adviceList, boolean speedExceeded) {

    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState navigationState) {

    }

    @Override
    public void onViaPointReached(int index) {

    }

    @Override
    public void onTunnelEvent(boolean tunnelEvent) {

    }

    @Override
    public void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState) {
        // Renders the first crossing of the navigation state into one PNG in the map resource
        // directory, overwriting it each time, and shows it in the advice image. The view is
        // looked up here, which is when nextAdviceImageView is first set. The three RGBA colors
        // share the same gray and differ only in alpha: allowed streets 0.4, forbidden streets
        // 0.7, route street 1.0.
        try {
            final SKCrossingDescriptor crossingDescriptor = navigationState.getFirstCrossingDescriptor();
            final String crossingResourceImagePath = this.mapResDirPath + "/current_advice_image.png";
            SKVisualAdviceColor advColor = new SKVisualAdviceColor();
            advColor.setAllowedStreetColor(new float[]{0.2f, 0.2f, 0.2f, 0.4f});
            advColor.setForbiddenStreetColor(new float[]{0.2f, 0.2f, 0.2f, 0.7f});
            advColor.setRouteStreetColor(new float[]{0.2f, 0.2f, 0.2f, 1.0f});

            SKNavigationManager.getInstance().renderVisualAdviceImage(crossingDescriptor, crossingResourceImagePath, advColor);

            final File bitmapFile = new File(crossingResourceImagePath);
            if (bitmapFile.exists()) {
                final Bitmap advisorBitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
                this.nextAdviceImageView = (ImageView) findViewById(R.id.next_advice_image);
                this.nextAdviceImageView.setImageBitmap(advisorBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(SucessModel objectSucess) {
        try {
            if (objectSucess != null) {
                if (objectSucess.getLocationLatLong() != null) {
                    currentLocation = objectSucess.getLocationLatLong();
                    updateSpeed(new CLocation(currentLocation));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location errors are ignored, so currentLocation keeps its last value.
     */
    @Override
    public void onFailure(ErrorModel objectError) {
    }

    private void updateSpeed(CLocation location) {
        // Speed starts at 0 and is read only after switching CLocation to metric units. It is
        // formatted with one decimal in the US locale, so the separator is always a dot. For
        // example, 12.345 shows "12.3km/h" and a null location shows "0.0km/h". On any exception
        // the label shows the exception message instead.
        float nCurrentSpeed = 0;
        try {
            if (location != null) {
                location.setUseMetricunits(true);
                nCurrentSpeed = location.getSpeed();
                App.showLog(TAG+"==mCurrentSpeed==> " + nCurrentSpeed);
            }

            Formatter fmt = new Formatter(new StringBuilder());
            fmt.format(Locale.US, "%2.1f", nCurrentSpeed);
            String strCurrentSpeed = fmt.toString();
            strCurrentSpeed = strCurrentSpeed.replace(' ', '0');
            App.showLog("=======updateSpeed====" + strCurrentSpeed + " km/h");
            if (this.tvKMPerHr != null) {
                tvKMPerHr.setText(strCurrentSpeed + "km/h");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.tvKMPerHr != null) {
                tvKMPerHr.setText("" + e.getMessage());
            }
        }
    }

    /**
     * Overload for Google LatLng points. It swaps them into SKCoordinate's longitude-then-latitude
     * order and requests one exposed car-fastest route. Unlike the SKCoordinate overload, it
     * leaves the map, zoom and markers as they are.
     */
    private void calculateRoute(LatLng start, LatLng possitionCurrentLatLng) {
        try {
            SKRouteSettings routeSettings = new SKRouteSettings();
            routeSettings.setStartCoordinate(new SKCoordinate(start.longitude, start.latitude));
            routeSettings.setDestinationCoordinate(new SKCoordinate(possitionCurrentLatLng.longitude, possitionCurrentLatLng.latitude));
            routeSettings.setNoOfRoutes(1);
            routeSettings.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            routeSettings.setRouteExposed(true);
            SKRouteManager.getInstance().setRouteListener(this);
            SKRouteManager.getInstance().calculateRoute(routeSettings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //#################################
    private void calculateRoute(SKCoordinate startCoordinate, SKCoordinate finishCoordinate) {
        // Clears any previous route and overlays, zooms to 17 and centers on the start. It then
        // requests one exposed car-fastest route, with the result coming back through the route
        // listener. The start and finish markers (111 and 222) are placed right away, not after
        // the route completes.
        try {
            SKRouteManager.getInstance().clearRouteAlternatives();
            SKRouteManager.getInstance().clearCurrentRoute();

            mapView.clearAllOverlays();
            mapView.setZoom(17);
            mapView.centerMapOnPosition(startCoordinate);

            final SKRouteSettings routeSettings = new SKRouteSettings();
            routeSettings.setStartCoordinate(startCoordinate);
            routeSettings.setDestinationCoordinate(finishCoordinate);
            routeSettings.setNoOfRoutes(1);
            routeSettings.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            routeSettings.setRouteExposed(true);
            SKRouteManager.getInstance().setRouteListener(this);
            SKRouteManager.getInstance().calculateRoute(routeSettings);

            addMarkerOnMap(startCoordinate, 111);
            addMarkerOnMap(finishCoordinate, 222);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //##############################################
    private void startNavigation() {
        // Starts real GPS navigation along the current route, showing actual GPS positions and no
        // reference street names. It sets the in-progress flag, resets the bad-fix counter and
        // starts the watchdog on a fresh handler. navigationStop later removes callbacks from the
        // handler created by the latest call.
        try {
            Log.i("INFO:", "inside all routes completed");

            final SKNavigationSettings navigationSettings = new SKNavigationSettings();
            navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
            navigationSettings.setPositionerVerticalAlignment(-0.25f);
            navigationSettings.setShowRealGPSPositions(true);
            navigationSettings.setEnableReferenceStreetNames(false);
            this.navigationManager = SKNavigationManager.getInstance();
            this.navigationManager.setMapView(this.mapView);
            this.navigationManager.setNavigationListener(this);
            Log.i("INFO:", "start navigation");
            this.navigationManager.startNavigation(navigationSettings);
            this.skToolsNavigationInProgress = true;
            this.numberOfConsecutiveBadPositionReceivedDuringNavi = 0;
            this.gpsPositionsDelayChecker = new Handler();
            this.startPositionDelayChecker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //#####################################
    private void calculateApiCustomeRoute() {
        // Normalizes the stored route JSON before parsing. It removes ",]" so a trailing comma
        // inside the array disappears, and wraps the text in brackets when either bracket is
        // missing. For example, {"latlon":"1.5,2.5"} becomes [{"latlon":"1.5,2.5"}]. The point
        // list is rebuilt on each call, and a parse error keeps the points read so far.
        try {
            App.showLog("==click --calculateCustomeRoute--===");
            if (model.routeDetailModel.json != null) {
                String json = model.routeDetailModel.json;
                json = json.replaceAll(",]", "]");
                if (!json.contains("[") || !json.contains("]")) {
                    json = "[" + json + "]";
                }
                try {
                    arrayListJSONPontSKPosition = new ArrayList<>();
                    JSONArray jArray = new JSONArray(json);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String strLatLng = jObject.getString("latlon");
                        App.showLog("===i==" + i + "===latlon==" + strLatLng);
                        setStringToPointList(strLatLng);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // After 2 s the map is cleared and centered at zoom 17 on the first point. A
                // car-fastest route through every parsed point is then requested, with markers on
                // the first and last point. An empty list throws at get(0), which is caught, so
                // nothing is drawn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SKRouteManager.getInstance().clearRouteAlternatives();
                            SKRouteManager.getInstance().clearCurrentRoute();

                            mapView.clearAllOverlays();
                            mapView.setZoom(17);

                            mapView.centerMapOnPosition(arrayListJSONPontSKPosition.get(0).getCoordinate());

                            SKRouteManager.getInstance().setRouteListener(ActRouteDetailNavigation.this);
                            final SKRouteSettings routeSettings = new SKRouteSettings();
                            routeSettings.setRouteMode(SKRouteSettings.SKRouteMode.CAR_FASTEST);
                            SKRouteManager.getInstance().calculateRouteWithPoints(arrayListJSONPontSKPosition, routeSettings);

                            addMarkerOnMap(arrayListJSONPontSKPosition.get(0).getCoordinate(), 111);
                            addMarkerOnMap(arrayListJSONPontSKPosition.get(arrayListJSONPontSKPosition.size() - 1).getCoordinate(), 222);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Route points parsed from the server JSON, filled only through setStringToPointList.
     */
    ArrayList<SKPosition> arrayListJSONPontSKPosition = new ArrayList<>();

    // Parses a "lat,lon" string and adds it as a position (longitude first)
    private void setStringToPointList(String strLatLng) {
        // Splits on every comma and uses only the first two parts. For example, "1.5,2.5" adds
        // SKPosition(2.5, 1.5). A string without a comma or with an empty part adds nothing. A
        // non-numeric part or a missing second part throws, which is caught, so that point is
        // skipped.
        try {
            if (strLatLng != null && strLatLng.contains(",")) {
                String[] latLng = strLatLng.split(",");
                if (latLng[0] != null && latLng[0].length() > 0 && latLng[1] != null && latLng[1].length() > 0) {
                    arrayListJSONPontSKPosition.add(new SKPosition(Double.parseDouble(latLng[1]), Double.parseDouble(latLng[0])));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------
    public void showReachedDialog() {
        // Reuses the popup_exit layout with its OK/Cancel row hidden and the second row showing a
        // START button; touches outside do not close it. START waits 500 ms, then repeats
        // exitActivity's cleanup (wake lock, location service, speech). It opens
        // ActChallangeNavigation with this route id and finishes, and has no other exit.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_exit);
            dialog.setCanceledOnTouchOutside(false);
            final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            final TextView tvOk = (TextView) dialog.findViewById(R.id.tvOk);
            final TextView tvStart = (TextView) dialog.findViewById(R.id.tvStart);
            final LinearLayout layLinear1 = (LinearLayout) dialog.findViewById(R.id.lay_linear1);
            final LinearLayout layLinear2 = (LinearLayout) dialog.findViewById(R.id.lay_linear2);
            tvOk.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            layLinear1.setVisibility(View.GONE);
            layLinear2.setVisibility(View.VISIBLE);
            tvMessage.setText("You reached at the starting point of the challenge, are you sure to start the challenge ?");
            tvStart.setText("START");

            tvMessage.setTypeface(App.getFont_Regular());
            tvCancel.setTypeface(App.getFont_Regular());
            tvOk.setTypeface(App.getFont_Regular());
            tvStart.setTypeface(App.getFont_Regular());

            dialog.show();

            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWakeLock.release();
                            Intent myIntent = new Intent(ActRouteDetailNavigation.this, MyLocationService.class);
                            stopService(myIntent);
                            if (textToSpeechEngine != null) {
                                textToSpeechEngine.shutdown();
                            }

                            if (model.routeDetailModel.uid != null) {
                                App.showLog("============Route user id=====" + model.routeDetailModel.uid);
                                App.showLog("============Route id=====" + model.routeDetailModel.rid);
                            }

                            Intent intent = new Intent(ActRouteDetailNavigation.this, ActChallangeNavigation.class);
                            intent.putExtra(App.ITAG_FROM, "ActRouteDetailNavigation");
                            intent.putExtra(App.ITAG_RID, strRid);
                            startActivity(intent);
                            animStartActivity();
                            finish();
                        }
                    }, 500);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map gestures, selections, region changes and rendering events are not handled on this
     * screen; these empty bodies satisfy SKMapSurfaceListener.
     */
    @Override
    public void onActionPan() {
    }

    @Override
    public void onActionZoom() {
    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
    }

    @Override
    public void onCompassSelected() {
    }

    @Override
    public void onCurrentPositionSelected() {
    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI customPOI) {
    }

    @Override
    public void onDoubleTap(SKScreenPoint point) {
    }

    @Override
    public void onGLInitializationError(String errorMessage) {
    }

    @Override
    public void onInternationalisationCalled(int result) {
    }

    @Override
    public void onInternetConnectionNeeded() {
    }

    @Override
    public void onLongPress(SKScreenPoint point) {
    }

    @Override
    public void onMapActionDown(SKScreenPoint point) {
    }

    @Override
    public void onMapActionUp(SKScreenPoint point) {
    }

    @Override
    public void onMapPOISelected(SKMapPOI mapPOI) {
    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion region) {
    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion region) {
    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion region) {
    }

    @Override
    public void onObjectSelected(int objectID) {
    }

    @Override
    public void onPOIClusterSelected(SKPOICluster poiCluster) {
    }

    @Override
    public void onRotateMap() {
    }

    @Override
    public void onScreenshotReady(Bitmap screenshot) {
    }

    @Override
    public void onSingleTap(SKScreenPoint point) {
    }
}
