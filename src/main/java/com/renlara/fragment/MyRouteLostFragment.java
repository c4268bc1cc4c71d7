/*
 * Fetches a route list from the app's Retrofit service for strFid with route type "4", shows each
 * route as a RecyclerView row, and offers navigation or sharing for each one. onCreateView looks
 * up the views, builds the Retrofit service and then starts the request once, while
 * setUserVisibleHint starts it again whenever the page turns visible after its views exist. The
 * response callback builds MyRouteAdapter, whose onBindViewHolder fetches directions JSON for each
 * row's start and end points off the main thread, turns the encoded polyline into a static map URL
 * and loads that image with Picasso. Row and sheet clicks go through askPermissionMap, which opens
 * the route detail screen only after both location permissions are granted. The lifecycle methods
 * and callbacks share the apiCall flag, the view fields and the pending Call.
 */
package com.renlara.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.ApiService;
import com.api.model.MyCreatedRouteModel;
import com.api.response.MyCreatedRouteResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.renlara.ActDashboard;
import com.renlara.ActRouteDetailNavigation;
import com.renlara.App;
import com.renlara.R;
import com.utils.DirectionsJSONParser;
import com.utils.PolylineEncodedJSONParser;
import com.utils.PreferencesKeys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRouteLostFragment extends Fragment {
    String TAG = "==MyRouteLostFragment==";
    View viewFragment;
    FrameLayout frameLayout;
    LinearLayout llNodataTag;
    Button btn_create_rout;
    RecyclerView recyclerView;

    MyRouteAdapter myRouteAdapter;
    TextView tvNodataTag;
    RelativeLayout rlProgressbar;
    ApiService apiService;
    Retrofit retrofitApiCall;
    int type = 0;
    String strFid = "";
    int page = 0;
    Activity activity = null;
    /**
     * Set to true just before each request starts; onCreateView only starts a request while it is
     * still false, so rebuilding the view does not repeat a fetch already begun.
     */
    boolean apiCall = false;
    /**
     * Kept so onDestroy can cancel a request that is still pending.
     */
    Call callApiMethod;
    int color;

    public MyRouteLostFragment() {
    }

    /**
     * These values live only in fields and are not put in the arguments bundle, so an instance the
     * framework re-creates through the no-argument constructor falls back to type 0, an empty
     * strFid and color 0.
     */
    @SuppressLint("ValidFragment")
    public MyRouteLostFragment(int color, int type, String strFid) {
        this.color = color;
        this.type = type;
        this.strFid = strFid;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of the calls below matters: initialization fills the view fields that
        // setDataVariables and clickEvent use, and setCommonData builds apiService before
        // asyncMyRouteLostList calls it. Any exception is only printed, and the inflated view is
        // still returned.
        viewFragment = inflater.inflate(R.layout.fragment_list, container, false);
        try {
            App.showLog(TAG + "==onCreateView==");
            activity = getActivity();
            initialization();
            setCommonData();
            setDataVariables();
            clickEvent();

            // activity is the result of getActivity() just above; a null value or an earlier start
            // skips the fetch and only logs.
            if (!apiCall && activity != null) {
                App.showLog("==onCreateView==asyncMyBookingCancelList=");
                if (App.isInternetAvail(activity)) {
                    apiCall = true;
                    asyncMyRouteLostList();
                } else {
                    App.showSnackBar(tvNodataTag, getResources().getString(R.string.strNetError));
                }
            } else {
                App.showLog("==setUserVisibleHint==apiCall=" + apiCall + "==activity=null===");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser && tvNodataTag != null) {
                App.showLog("==setUserVisibleHint==asyncMyBookingCancelList=");
                if (App.isInternetAvail(getActivity())) {
                    apiCall = true;
                    asyncMyRouteLostList();
                } else {
                    App.showSnackBar(tvNodataTag, getResources().getString(R.string.strNetError));
                }
            } else if (!apiCall && activity != null) {
                App.showLog("==setUserVisibleHint==asyncMyBookingCancelList=");
                if (App.isInternetAvail(activity)) {
                    apiCall = true;
                    asyncMyRouteLostList();
                } else {
                    App.showSnackBar(tvNodataTag, getResources().getString(R.string.strNetError));
                }
            } else {
                App.showLog("==setUserVisibleHint==apiCall=" + apiCall + "==activity=null===");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the list and the no-data panel until the response decides which one to show; if
     * the response has no routes and status "1", both stay hidden.
     */
    private void setDataVariables() {
        try {
            llNodataTag.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            tvNodataTag.setTypeface(App.getFont_Regular());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        try {
            frameLayout = viewFragment.findViewById(R.id.frameLayout);
            llNodataTag = viewFragment.findViewById(R.id.llNodataTag);
            btn_create_rout = viewFragment.findViewById(R.id.btn_create_rout);
            recyclerView = viewFragment.findViewById(R.id.recyclerView);
            tvNodataTag = viewFragment.findViewById(R.id.tvNodataTag);
            rlProgressbar = viewFragment.findViewById(R.id.rlProgressbar);
            ProgressBar progressBar = viewFragment.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner drawable with a lighting filter, so the tint applies
            // to the drawable itself and not to the layout.
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0xFF3D9AE8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * temp chooses the launch mode: 0 comes from a card click and opens the detail screen tagged
     * "ActMyRoute", and 1 comes from the sheet's "Start navigation" option and adds the
     * "AutoNavigation" data and starts through App.myStartActivity. Any other value does nothing,
     * and so does a denial of either permission.
     */
    public void askPermissionMap(final String data, final int temp) {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both the coarse and the fine location permission must be granted; if
                        // only one is granted, the detail screen does not open.
                        if (report.areAllPermissionsGranted()) {
                            if (temp == 0) {
                                Intent intent = new Intent(getActivity(), ActRouteDetailNavigation.class);
                                intent.putExtra(App.ITAG_FROM, "ActMyRoute");
                                intent.putExtra(App.ITAG_RID, data);
                                startActivity(intent);
                            }
                            if (temp == 1) {
                                Intent intent = new Intent(getActivity(), ActRouteDetailNavigation.class);
                                intent.putExtra(App.ITAG_FROM, "ActDashboard");
                                intent.putExtra(App.ITAG_RID, data);
                                intent.putExtra(App.ITAG_DATA, "AutoNavigation");
                                App.myStartActivity(getActivity(), intent);
                            }
                        } else {
                            report.areAllPermissionsGranted();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system permission dialog appear without
                        // showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void setCommonData() {
        try {
            // apiService depends on this; if building it throws, apiService stays null and the
            // later getRouteList call throws inside asyncMyRouteLostList's try, which only prints
            // it.
            retrofitApiCall = new Retrofit.Builder()
                    .baseUrl(App.strBaseHostUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofitApiCall.create(ApiService.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickEvent() {
        try {
            // The button leads to the dashboard; after a non-"1" status with a message its text
            // and background are changed, but it keeps this listener.
            btn_create_rout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.showLog("====start dashboard activity===");
                    Intent intent = new Intent(getActivity(), ActDashboard.class);
                    App.myStartActivity(getActivity(), intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void asyncMyRouteLostList() {
        try {
            // This writes a shared static field on App before the request, so other code that
            // reads App.APP_ROUTE_TYPE afterwards also sees "4".
            App.APP_ROUTE_TYPE = "4";
            if (rlProgressbar != null) {
                rlProgressbar.setVisibility(View.VISIBLE);
            }

            // The access token is read from shared preferences at call time, so a token saved
            // after login is picked up by the next request. The log line below leaves the token
            // out.
            callApiMethod = apiService.getRouteList(App.OP_GET_ROUTE_LIST,
                    strFid,
                    App.APP_ROUTE_TYPE,
                    App.APP_PLATFORM,
                    App.APP_MODE,
                    App.APP_USERTYPE,
                    App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken));
            App.showLogApi("--OP_GET_ROUTE_LIST--Owned--" + App.OP_GET_ROUTE_LIST + "&uid=" + strFid + "&routeType=" +App.APP_ROUTE_TYPE+
                    "&platform=" + App.APP_PLATFORM + "&app_mode=" + App.APP_MODE +"&user_type=" + App.APP_USERTYPE);
            // enqueue runs the request off the main thread and delivers onResponse or onFailure on
            // the main thread, so the callbacks can touch the views directly.
            callApiMethod.enqueue(new Callback<MyCreatedRouteResponse>() {
                @Override
                public void onResponse(Call<MyCreatedRouteResponse> call, Response<MyCreatedRouteResponse> response) {
                    // An earlier request may answer after the screen was left.
                    if (!isAdded()) {
                        return;
                    }
                    if (rlProgressbar != null) {
                        rlProgressbar.setVisibility(View.GONE);
                    }

                    MyCreatedRouteResponse myCreatedRouteResponse = response.body();
                    // A null body means a non-success HTTP code or a body that could not be
                    // converted; the snackbar only shows when an error body is present, and
                    // string() reads that body to its end.
                    if (myCreatedRouteResponse == null) {
                        App.showLog("Test---null response--", "==Something wrong=");
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {
                                App.showLog("Test---error-", "" + errorBody.string());
                                App.showSnackBar(tvNodataTag, getResources().getString(R.string.strSomethingWentwrong));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        App.showLog("===Response==" + response.body().toString());
                        App.showLog("===Success==**==asyncMyRouteLostList==>", new Gson().toJson(response.body()));
                        // A new adapter replaces the old one on each successful load, so a fetch
                        // started again by setUserVisibleHint redraws the whole list instead of
                        // appending to it.
                        if (myCreatedRouteResponse.arrayListMyCreatedRouteModelModel != null && myCreatedRouteResponse.arrayListMyCreatedRouteModelModel.size() > 0) {
                            myRouteAdapter = new MyRouteAdapter(getActivity(), myCreatedRouteResponse.arrayListMyCreatedRouteModelModel);
                            recyclerView.setAdapter(myRouteAdapter);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            App.showLog("=====model.arrayListMyBookingCancelListModel--null===");
                        }

                        // The status decides the empty-state panel separately from the list above;
                        // for example, status "0" with a non-null msg shows the no-data panel with
                        // the button relabelled, even when rows were also bound.
                        if (myCreatedRouteResponse.status != null && myCreatedRouteResponse.status.length() > 0) {
                            if (myCreatedRouteResponse.status.equalsIgnoreCase("1")) {
                                llNodataTag.setVisibility(View.GONE);
                            } else {
                                if (myCreatedRouteResponse.msg != null) {
                                    llNodataTag.setVisibility(View.VISIBLE);
                                    btn_create_rout.setText("Challenge Route");
                                    btn_create_rout.setBackgroundColor(getResources().getColor(R.color.clrSaffronRound));
                                    tvNodataTag.setText("No lost route found.");
                                }
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<MyCreatedRouteResponse> call, Throwable t) {
                    try {
                        t.printStackTrace();
                        if (rlProgressbar != null) {
                            rlProgressbar.setVisibility(View.GONE);
                        }
                        App.showSnackBar(tvNodataTag, getResources().getString(R.string.strSomethingWentwrong));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an attached activity for getActivity(); the sheet offers navigation in auto mode and
     * sharing for the given route.
     */
    private void openOptionBottomSheet(final MyCreatedRouteModel model) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the dialog's window is the root of this view.
        View sheetView = inflater.inflate(R.layout.bottom_sheet_my_routes, null, false);

        TextView header = sheetView.findViewById(R.id.header);
        header.setText("Select option");
        final TextView tvTag1 = sheetView.findViewById(R.id.tvTag1);
        final TextView tvTag2 = sheetView.findViewById(R.id.tvTag2);
        tvTag1.setText("Start navigation");
        tvTag2.setText("Share");

        header.setTypeface(App.getFont_Regular());
        tvTag1.setTypeface(App.getFont_Regular());
        tvTag2.setTypeface(App.getFont_Regular());

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        // The window is set to full width and wrap-content height and pinned to the bottom after
        // show(), since the window exists by then.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        tvTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String routeid = model.routeid;
                askPermissionMap(routeid, 1);
            }
        });
        tvTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Log.w("===ivShare==", "======click===");
                App.showLog("===share click==");
               // time stays empty when the model has no time, so the message then reads "in ,"
               // with nothing between; otherwise the seconds string is parsed and formatted by
               // App.convertSecondToHHMMString.
               String time = "";
                if (model.time != null) {
                    time = model.time;
                    if (time.length() > 0) {
                        time = App.convertSecondToHHMMString(Integer.parseInt(time));
                    }
                }

                String txtMsg = "I completed this Route in " + time + ", I am the King of this Route. Do you want to challenge me?\nhttp://trailapp.example/";
                App.openBottomSheetShare(getActivity(), txtMsg);
            }
        });
    }

    /**
     * Builds a Directions API JSON query from two points; for example, origin (12.5, 77.1) and
     * destination (12.6, 77.2) give the query origin=12.5,77.1&destination=12.6,77.2&sensor=false.
     * The coordinates are joined as Java double strings with no URL encoding.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        App.showLog("====url====" + url);
        return url;
    }

    /**
     * Returns the whole response body as one string with line breaks removed, or "" if anything in
     * the try throws, because data is only set after the full read. The finally block always
     * closes the stream and disconnects, and an IOException from close still leaves this method.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            // The lines are joined with no separator, which is harmless for JSON because line
            // breaks only occur between tokens.
            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        } catch (Exception e) {
            App.showLog("=====Exception while downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {
        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";

            // The first URL argument is the only one used.
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                App.showLog("=====Background Task=====", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The parse runs as a second AsyncTask even when the download gave "", and the JSON
            // parse then fails inside ParserTask and ends with a null result.
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * A class to parse the Google Directions response in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // Parses the encoded overview polyline only to log it, then uses DirectionsJSONParser
            // for a list of routes, each a list of points stored as maps with "lat" and "lng"
            // strings; any exception leaves routes null.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                PolylineEncodedJSONParser polylineParser = new PolylineEncodedJSONParser();
                String encodedPolyline = polylineParser.parse(jObject);

                App.showLog("==****==polyline Decode===" + encodedPolyline);

                routes = parser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            // A null result comes from a failed download or parse, so there is nothing to walk.
            if (result == null) {
                return;
            }

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                // A fresh points list and PolylineOptions are made for each route, so points from
                // one route never spill into the next.
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // The point maps hold the coordinates as strings, and they are parsed back to
                    // doubles here.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(6);
                lineOptions.color(0x650015ff);

            }
        }
    }

    public class MyRouteAdapter extends RecyclerView.Adapter<MyRouteAdapter.VersionViewHolder> {

        /**
         * Holds the list from the response as given; getItemCount and the click listeners read
         * from it by position.
         */
        ArrayList<MyCreatedRouteModel> mArrListMyCreatedRouteModel;
        Context mContext;

        public MyRouteAdapter(Context mContext, ArrayList<MyCreatedRouteModel> mArrListMyCreatedRouteModel) {
            this.mArrListMyCreatedRouteModel = mArrListMyCreatedRouteModel;
            this.mContext = mContext;
        }

        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // attachToRoot is false because RecyclerView adds the row view to itself.
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.raw_fragment_list, parent, false);

            return new VersionViewHolder(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onBindViewHolder(final VersionViewHolder versionViewHolder, final int i) {
            try {
                MyCreatedRouteModel model = mArrListMyCreatedRouteModel.get(i);
                String strRouteName = "";
                String strTime = "";
                String distance = "";
                String startlat = "";
                String startlng = "";
                String endlat = "";
                String endlng = "";
                String createdDate = "";

                if (model.route_name != null) {
                    strRouteName = model.route_name;
                }

                if (model.time != null) {
                    strTime = model.time;
                    if (strTime.length() > 0) {
                        // time holds whole seconds, which App.convertSecondToHHMMString formats; a
                        // value Integer.parseInt cannot read throws NumberFormatException, and the
                        // catch at the end of the method takes it.
                        strTime = App.convertSecondToHHMMString(Integer.parseInt(strTime));
                    }
                }

                if (model.distance != null && model.distance.length() > 0) {
                    // distance is given in meters and converted by App.convertMeterToKMString,
                    // with "kms" added at the end.
                    distance = App.convertMeterToKMString(Float.parseFloat(model.distance)) + "kms";
                }

                if (model.st_pt_lat != null)
                    startlat = model.st_pt_lat;

                if (model.st_pt_long != null)
                    startlng = model.st_pt_long;

                if (model.ed_pt_lat != null)
                    endlat = model.ed_pt_lat;

                if (model.ed_pt_long != null)
                    endlng = model.ed_pt_long;

                if (model.created_date != null && model.created_date.length() > 0) {
                    createdDate = App.getHHmmddMMMyy(model.created_date);
                }

                // If any coordinate was null, its string is still "", and Double.valueOf throws
                // here; the catch at the end of the method then skips the rest of this bind,
                // including the row texts and the listeners.
                LatLng origin = new LatLng(Double.valueOf(startlat), Double.valueOf(startlng));
                LatLng dest = new LatLng(Double.valueOf(endlat), Double.valueOf(endlng));

                // Getting URL to the Google Directions API
                String url = getDirectionsUrl(origin, dest);

                DownloadTask downloadTask = new DownloadTask();
                App.showLog("===url==2222==" + url);
                // Start downloading json data from Google Directions API
                downloadTask.execute(url);

                // The texts are set on every bind, so a recycled row never keeps text from the
                // position it showed before.
                versionViewHolder.tvAddress.setText(strRouteName);
                versionViewHolder.tvTime.setText(strTime);
                versionViewHolder.tvDateTime.setText(createdDate);
                versionViewHolder.tvKMS.setText(distance);

                // The start and end markers use the raw coordinate strings from the model and are
                // added to the static map URL built below.
                final String marker1 = "&markers=icon:http://www.megaadresse.com/images/icons/google-maps.png|shadow:true|" + startlat + "," + startlng;
                final String marker2 = "&markers=icon:http://www.megaadresse.com/images/icons/google-maps.png|shadow:true|" + endlat + "," + endlng;

                // The row shows the placeholder image (a recycled row too) until this route's map
                // comes; any failure while fetching or parsing the directions, off the main
                // thread, leaves it in place. The row texts are already set and the listeners
                // below are still bound.
                Picasso.get().cancelRequest(versionViewHolder.ivLocationMap);
                versionViewHolder.ivLocationMap.setImageResource(R.drawable.placeholder_big);
                // The runnable downloads the directions again instead of using DownloadTask's
                // result, so that the encoded polyline can go straight into the static map URL.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String data = downloadUrl(url);
                            JSONObject mainJson = new JSONObject(data);
                            PolylineEncodedJSONParser polylineParser = new PolylineEncodedJSONParser();
                            String encodedPolyline = polylineParser.parse(mainJson);

                            final String strMapUtl = "http://maps.googleapis.com/maps/api/staticmap?size=800x500" + marker1 + marker2 + "&path=weight:5|color:0x650015ff|enc:" + encodedPolyline + "";
                            App.showLog("==strMapUtl==0000==" + strMapUtl);
                            // View.post moves the Picasso call back onto the main thread, since
                            // this runnable runs on a thread from the pool.
                            versionViewHolder.ivLocationMap.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The position check drops a map meant for a row that has
                                    // since been reused; for example, a holder bound at position 3
                                    // and then rebound at 10 sees 10 here, which is not 3, and
                                    // ignores the late result for 3.
                                    if (versionViewHolder.getAdapterPosition() == i) {
                                        Picasso.get()
                                                .load(strMapUtl)
                                                .placeholder(R.drawable.placeholder_big)
                                                .into(versionViewHolder.ivLocationMap);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                versionViewHolder.ivDotMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        App.showLog("== ivNavigation click ===i" + i);
                        // i is the position at bind time; the listener is replaced on each bind,
                        // so after a rebind it points at the new position.
                        openOptionBottomSheet(mArrListMyCreatedRouteModel.get(i));
                    }
                });

                versionViewHolder.cardItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        App.showLog("== card click===");
                        String routeid = mArrListMyCreatedRouteModel.get(i).routeid;
                        // Passes 0 so the detail screen opens without the auto-navigation extra.
                        askPermissionMap(routeid, 0);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mArrListMyCreatedRouteModel.size();
        }

        class VersionViewHolder extends RecyclerView.ViewHolder {

            TextView tvAddress, tvKMS, tvTime, tvDateTime;
            ImageView ivLocationMap, ivDotMenu;
            CardView cardItemLayout;

            /**
             * The view lookups and typefaces run once per created holder and not on each bind;
             * tvTime gets the bold font and the other three texts the regular one.
             */
            public VersionViewHolder(View itemView) {
                super(itemView);
                cardItemLayout = itemView.findViewById(R.id.cardlist_item);
                ivLocationMap = itemView.findViewById(R.id.ivLocationMap);
                ivDotMenu = itemView.findViewById(R.id.ivDotMenu);

                tvAddress = itemView.findViewById(R.id.tvAddress);
                tvKMS = itemView.findViewById(R.id.tvKMS);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvDateTime = itemView.findViewById(R.id.tvDateTime);

                tvAddress.setTypeface(App.getFont_Regular());
                tvKMS.setTypeface(App.getFont_Regular());
                tvDateTime.setTypeface(App.getFont_Regular());
                tvTime.setTypeface(App.getFont_Bold());

            }
        }
    }

    @Override
    public void onPause() {
        App.showLog(TAG + "===onPause===");
        if (rlProgressbar != null) {
            rlProgressbar.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        App.showLog(TAG + "===onDestroy===");
        if (rlProgressbar != null) {
            rlProgressbar.setVisibility(View.GONE);
        }
        // A list answer that comes later then reaches onFailure, which catches what it throws.
        if (callApiMethod != null) {
            callApiMethod.cancel();
        }
        super.onDestroy();
    }
}
