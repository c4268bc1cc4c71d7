/*
 * Shows the user's conquered routes, fetched from the app's route-list API with route type "3" for
 * the user id given at construction, and lets each row open navigation or a share sheet.
 * onCreateView finds the views, builds a Retrofit ApiService, prepares the RecyclerView and the
 * create button, then starts the request only while apiCall is false; setUserVisibleHint starts it
 * again whenever the page becomes visible after its views exist. The response callback fills
 * MyRouteAdapter or shows the empty-state panel. Each bound row fetches a Google Directions reply
 * on a background pool, turns its encoded polyline into a Static Maps URL and loads it with
 * Picasso. Opening a route goes through askPermissionMap, which first asks for both location
 * permissions through Dexter.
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
import com.renlara.ActCapture;
import com.renlara.ActRouteDetailNavigation;
import com.renlara.App;
import com.renlara.R;
import com.utils.AppFlags;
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

public class MyRouteConqueredFragment extends Fragment {
    Button btn_create_rout;
    TextView tvNodataTag;
    String TAG = "==MyRouteConqueredFragment==";
    View viewFragment;
    RecyclerView recyclerView;
    RelativeLayout rlProgressbar;
    int color;
    int type = 0;
    /**
     * User id sent as the uid parameter of the route-list request; it stays empty when the
     * no-argument constructor is used.
     */
    String strFid = "";
    int page = 0;
    MyRouteAdapter myRouteAdapter;
    LinearLayout llNodataTag;
    FrameLayout frameLayout;
    /**
     * Captured in onCreateView, so it stays null until then and the fallback branch of
     * setUserVisibleHint starts nothing before the view is created.
     */
    Activity activity = null;
    ApiService apiService;
    Retrofit retrofitApiCall;
    /**
     * Holds the latest list request so onDestroy can cancel it; each new request replaces the one
     * held here.
     */
    Call callApiMethod;
    /**
     * Set to true whenever a request is started; onCreateView and the fallback branch of
     * setUserVisibleHint start one only while it is false, and nothing here sets it back to false.
     */
    boolean apiCall = false;


    /**
     * The framework re-creates fragments through this constructor, so strFid stays empty and type
     * stays 0 on that path.
     */
    public MyRouteConqueredFragment() {
    }

    /**
     * Stores the colour, type and user id for this page before any view exists.
     */
    @SuppressLint("ValidFragment")
    public MyRouteConqueredFragment(int _color, int _type, String strFid) {
        this.color = _color;
        this.type = _type;
        this.strFid = strFid;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated outside the try so the method still returns the layout when a setup step
        // throws.
        viewFragment = inflater.inflate(R.layout.fragment_list, container, false);
        try {
            App.showLog(TAG + "==onCreateView==");
            activity = getActivity();
            // Order matters: initialization finds the views the next steps use, and setCommonData
            // must create apiService before asyncMyRouteConqueredList calls it; a failure inside
            // any step is caught there and leaves later fields null.
            initialization();
            setCommonData();
            setDataVariables();
            clickEvent();
            // Starts the list request at most once from here; if the page was already made visible
            // and fetched, apiCall skips a second request.
            if (!apiCall && activity != null) {
                App.showLog("==onCreateView==asyncMyBookingCancelList=");
                if (App.isInternetAvail(activity)) {
                    // Set before the request starts so the fallback branch of setUserVisibleHint
                    // will not start a duplicate.
                    apiCall=true;
                    asyncMyRouteConqueredList();
                } else {
                    // The snack bar is anchored on tvNodataTag, so it needs initialization to have
                    // found that view.
                    App.showSnackBar(tvNodataTag,getResources().getString(R.string.strNetError));
                }
            }else
            {
                App.showLog("==setUserVisibleHint==apiCall="+apiCall+"==activity=null===");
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
            // A non-null tvNodataTag means the views exist; every time the page becomes visible
            // the list is fetched again regardless of apiCall, so swiping back to this tab three
            // times sends three requests.
            if (isVisibleToUser && tvNodataTag != null) {
                App.showLog("==setUserVisibleHint==asyncMyBookingCancelList=");
                if (App.isInternetAvail(getActivity())) {
                    apiCall=true;
                    asyncMyRouteConqueredList();
                } else {
                    App.showSnackBar(tvNodataTag,getResources().getString(R.string.strNetError));
                }
            } else if(!apiCall && activity != null) {
                App.showLog("==setUserVisibleHint==asyncMyBookingCancelList=");
                if (App.isInternetAvail(activity)) {
                    apiCall=true;
                    asyncMyRouteConqueredList();
                } else {
                    App.showSnackBar(tvNodataTag,getResources().getString(R.string.strNetError));
                }
            }
            else
            {
                App.showLog("==setUserVisibleHint==apiCall="+apiCall+"==activity=null===");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the list and the empty panel so neither shows until the response decides which
     * one is visible.
     */
    private void setDataVariables() {
        try {
            llNodataTag.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Uses getActivity(), so it needs an attached fragment; a null activity throws here
            // and is only printed, leaving the RecyclerView without a layout manager.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            tvNodataTag.setTypeface(App.getFont_Regular());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view the fragment uses; any lookup failure is printed and leaves the
     * remaining fields null.
     */
    private void initialization() {
        try {
            frameLayout = (FrameLayout) viewFragment.findViewById(R.id.frameLayout);
            llNodataTag = (LinearLayout) viewFragment.findViewById(R.id.llNodataTag);
            btn_create_rout = (Button) viewFragment.findViewById(R.id.btn_create_rout);
            recyclerView = (RecyclerView) viewFragment.findViewById(R.id.recyclerView);
            tvNodataTag = (TextView) viewFragment.findViewById(R.id.tvNodataTag);
            rlProgressbar = (RelativeLayout) viewFragment.findViewById(R.id.rlProgressbar);
            ProgressBar progressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
            // A LightingColorFilter computes each channel as value times mul plus add; the
            // multiply colour has zero RGB, so every pixel of the spinner ends up with the RGB of
            // the added colour.
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0xFF3D9AE8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * temp selects the caller: 0 comes from tapping a row card and 1 from Start navigation in the
     * option sheet. Both open ActRouteDetailNavigation with the route id, but 1 also passes
     * "AutoNavigation" under ITAG_DATA and starts through App.myStartActivity; any other temp
     * value, or any denied permission, opens nothing.
     */
    public void askPermissionMap(final String data, final int temp) {
        Dexter.withActivity(getActivity()).withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    if (temp == 0) {
                        App.showLog(TAG, "====data permission====" + data);
                        Intent intent = new Intent(getActivity(), ActRouteDetailNavigation.class);
                        intent.putExtra(App.ITAG_FROM, "ActDashboard");
                        intent.putExtra(App.ITAG_RID, data);
                        startActivity(intent);
                    }
                    if (temp == 1) {
                        Intent intent = new Intent(getActivity(), ActRouteDetailNavigation.class);
                        intent.putExtra(App.ITAG_FROM, "ActMyRoute");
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
                // Continues straight to the system permission dialog without showing a rationale
                // of its own.
                token.continuePermissionRequest();
            }
        }).check();
    }


    /*To implementation Common data through all class*/
    private void setCommonData() {
        try {

            retrofitApiCall = new Retrofit.Builder().baseUrl(App.strBaseHostUrl).addConverterFactory(GsonConverterFactory.create()).build();
            apiService = retrofitApiCall.create(ApiService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The create button opens ActCapture with "Start" under tagCreateRouteSavePhotoName; the
     * response handler may later relabel this button for the empty state.
     */
    private void clickEvent() {
        try {
            btn_create_rout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.showLog("====start activity for open camera capture image===");
                    Intent intent = new Intent(getActivity(), ActCapture.class);
                    intent.putExtra(App.ITAG_FROM, "ActDashboard");
                    intent.putExtra(AppFlags.tagCreateRouteSavePhotoName, "Start");
                    App.myStartActivity(getActivity(), intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * MyRouteConquered List based on UserId
     */
    public void asyncMyRouteConqueredList() {
        try {
            // Writes the shared App field, so the request, the log line and any later reader of
            // App.APP_ROUTE_TYPE all see "3".
            App.APP_ROUTE_TYPE = "3";
            if (rlProgressbar != null) {
                rlProgressbar.setVisibility(View.VISIBLE);
            }
            // The access token is read from shared preferences at call time and sent with the
            // fixed platform, mode and user-type values.
            callApiMethod = apiService.getRouteList(App.OP_GET_ROUTE_LIST, strFid, App.APP_ROUTE_TYPE, App.APP_PLATFORM, App.APP_MODE,App.APP_USERTYPE,App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken));
            // The token is masked in the log line while the other parameters are written in full.
            App.showLogApi("--OP_GET_ROUTE_LIST--Owned--" + App.OP_GET_ROUTE_LIST + "&uid=" + strFid+"&routeType="+App.APP_ROUTE_TYPE+"&platform=" + App.APP_PLATFORM + "&app_mode=" + App.APP_MODE+ "&user_type="+App.APP_USERTYPE+"&accessToken=***");
            // On Android, Retrofit runs these callbacks on the main thread, so they may touch
            // views directly.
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
                    // Retrofit leaves the body null for a non-success HTTP status or an empty
                    // reply; the error body is then only logged and a generic message shown.
                    MyCreatedRouteResponse model = response.body();
                    if (model == null) {
                        App.showLog("Test---null response--", "==Something wrong=");
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {
                            App.showLog("Test---error-", "" + errorBody.string());
                            App.showSnackBar(tvNodataTag,getResources().getString(R.string.strSomethingWentwrong));
                            }catch (Exception e){e.printStackTrace();}
                        }
                    } else {
                        App.showLog("===Response==" + response.body().toString());
                        App.showLog("===Success==**==asyncMyRouteConqueredList==>", new Gson().toJson(response.body()));
                        // A new adapter is set only for a non-empty list; an empty or null list
                        // leaves the RecyclerView as it was, hidden after a first load.
                        if (model.arrayListMyCreatedRouteModelModel != null && model.arrayListMyCreatedRouteModelModel.size() > 0) {
                            myRouteAdapter = new MyRouteAdapter(getActivity(), model.arrayListMyCreatedRouteModelModel);
                            recyclerView.setAdapter(myRouteAdapter);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            App.showLog("=====model.arrayListMyCreatedRouteModelModel--null===");
                        }

                        // status "1" hides the empty panel; any other non-empty status with a
                        // non-null msg shows it, relabels the create button red and sets a fixed
                        // text, for example status "0" with msg "x" shows "No conquered route
                        // found.". A null or empty status leaves the panel untouched.
                        if (model.status != null && model.status.length() > 0) {
                            if (model.status.equalsIgnoreCase("1")) {
                                llNodataTag.setVisibility(View.GONE);
                            } else if (model.msg != null) {
                                llNodataTag.setVisibility(View.VISIBLE);
                                btn_create_rout.setText("Create Your Route");
                                btn_create_rout.setBackgroundColor(getResources().getColor(R.color.clrRedRound));
                                tvNodataTag.setText("No conquered route found.");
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
                        App.showSnackBar(tvNodataTag,getResources().getString(R.string.strSomethingWentwrong));
                    }catch (Exception e){}
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Binds each route as a card showing name, duration, distance, date and a static map image,
     * with a menu icon for the option sheet.
     */
    public class MyRouteAdapter extends RecyclerView.Adapter<MyRouteAdapter.VersionViewHolder> {

        ArrayList<MyCreatedRouteModel> mArrListMyCreatedRouteModel;
        Context mContext;


        public MyRouteAdapter(Context context, ArrayList<MyCreatedRouteModel> arrListMyCreatedRouteModel) {
            this.mArrListMyCreatedRouteModel = arrListMyCreatedRouteModel;
            this.mContext = context;
        }

        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parentView, int i) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.raw_fragment_list, parentView, false);
            return new VersionViewHolder(view);

        }

        /**
         * Each bind parses the row's values, starts the map fetch and wires both click listeners,
         * all inside one try, so a parse failure stops the rest of that row's binding.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void onBindViewHolder(VersionViewHolder holder, int position) {
            try {
                MyCreatedRouteModel model = mArrListMyCreatedRouteModel.get(position);
                String strLocationName = "";
                String strTimeTaken = "";
                String strRouteKm = "";
                String strStartPointLatitude = "";
                String strStartPointLongitude = "";
                String strEndPointLatitude = "";
                String strEndPointLongitude = "";
                String strDateTime = "";

                if (model.route_name != null) {
                    strLocationName = model.route_name;
                }
                // time holds seconds as text; a non-numeric value makes parseInt throw and the row
                // keeps whatever texts it showed before.
                if (model.time != null) {
                    strTimeTaken = model.time;
                    if (strTimeTaken.length() > 0) {
                        strTimeTaken = App.convertSecondToHHMMString(Integer.parseInt(strTimeTaken));
                    }
                }
                // distance holds metres as text, converted by App and suffixed with "kms".
                if (model.distance != null && model.distance.length() > 0) {
                    strRouteKm = App.convertMeterToKMString(Float.parseFloat(model.distance)) + "kms";
                }
                if (model.st_pt_lat != null) {
                    strStartPointLatitude = model.st_pt_lat;
                }
                if (model.st_pt_long != null) {
                    strStartPointLongitude = model.st_pt_long;
                }
                if (model.ed_pt_lat != null) {
                    strEndPointLatitude = model.ed_pt_lat;
                }
                if (model.ed_pt_long != null) {
                    strEndPointLongitude = model.ed_pt_long;
                }
                if (model.created_date != null && model.created_date.length() > 0) {
                    strDateTime = App.getHHmmddMMMyy(model.created_date);
                }

                // Empty coordinates stay "", so Double.valueOf throws and the row is left without
                // texts, map or listeners for this bind.
                LatLng fromPosition = new LatLng(Double.valueOf(strStartPointLatitude), Double.valueOf(strStartPointLongitude));
                LatLng toPosition = new LatLng(Double.valueOf(strEndPointLatitude), Double.valueOf(strEndPointLongitude));

                // This DownloadTask chain hands the same Directions reply to ParserTask, which
                // decodes it into point lists; the row image comes from the runnable below.
                String url = getDirectionsUrl(fromPosition, toPosition);
                DownloadTask downloadTask = new DownloadTask();
                App.showLog("===url==2222==" + url);
                downloadTask.execute(url);
                holder.tvAddress.setText(strLocationName);
                holder.tvTime.setText(strTimeTaken);
                holder.tvDateTime.setText(strDateTime);
                holder.tvKMS.setText(strRouteKm);
                // Marker parameters placing the same icon at the start and end points of the
                // static map.
                final String markerStart = "&markers=icon:http://www.megaadresse.com/images/icons/google-maps.png|shadow:true|" + strStartPointLatitude + "," + strStartPointLongitude;
                final String markerEnd = "&markers=icon:http://www.megaadresse.com/images/icons/google-maps.png|shadow:true|" + strEndPointLatitude + "," + strEndPointLongitude;
                // A recycled row shows the placeholder until this route's map comes; the
                // Directions reply is fetched off the main thread.
                Picasso.get().cancelRequest(holder.ivLocationMap);
                holder.ivLocationMap.setImageResource(R.drawable.placeholder_big);
                // Downloads the Directions reply, takes its encoded polyline through
                // PolylineEncodedJSONParser and builds an 800x500 Static Maps URL with both
                // markers and the path; a failed download yields "", whose JSON parse throws and
                // is printed, so the placeholder stays.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String data = downloadUrl(url);

                            JSONObject jObject = new JSONObject(data);
                            String poly = new PolylineEncodedJSONParser().parse(jObject);
                            final String strMapUtl = "http://maps.googleapis.com/maps/api/staticmap?size=800x500" + markerStart + markerEnd + "&path=weight:5|color:0x650015ff|enc:" + poly;
                            App.showLog("==strMapUtl==0000==" + strMapUtl);
                            // Posted back to the view's thread because Picasso's into and view
                            // changes belong on the main thread.
                            holder.ivLocationMap.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips a stale image: if this holder was bound at position 3
                                    // and rebound at 10 before the reply came, getAdapterPosition
                                    // returns 10, not 3, and the old map is not loaded.
                                    if (holder.getAdapterPosition() == position) {
                                        Picasso.get().load(strMapUtl).placeholder(R.drawable.placeholder_big).into(holder.ivLocationMap);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // position is captured at bind time and used to look up the model when the menu
                // icon is tapped.
                holder.ivDotMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.showLog("== ivNavigation click ===i" + position);
                        openOptionBottomSheet(mArrListMyCreatedRouteModel.get(position));
                    }
                });


                // Tapping the card opens the route detail through the location permission check
                // with temp 0.
                holder.cardItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.showLog("== card click===");
                        String data = mArrListMyCreatedRouteModel.get(position).routeid;
                        App.showLog(TAG, "====data====" + data);
                        askPermissionMap(data, 0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The list is non-null here because the adapter is only built for a non-empty list.
            return mArrListMyCreatedRouteModel.size();
        }

        /**
         * Caches the row's views once per holder and sets their fonts, with the time in bold and
         * the other texts regular.
         */
        class VersionViewHolder extends RecyclerView.ViewHolder {
            TextView tvAddress, tvKMS, tvTime, tvDateTime;
            ImageView ivLocationMap, ivDotMenu;
            CardView cardItemLayout;

            public VersionViewHolder(View view) {
                super(view);
                cardItemLayout = (CardView) view.findViewById(R.id.cardlist_item);
                this.ivLocationMap = (ImageView) view.findViewById(R.id.ivLocationMap);
                this.ivDotMenu = (ImageView) view.findViewById(R.id.ivDotMenu);
                this.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                this.tvKMS = (TextView) view.findViewById(R.id.tvKMS);
                this.tvTime = (TextView) view.findViewById(R.id.tvTime);
                this.tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
                this.tvAddress.setTypeface(App.getFont_Regular());
                this.tvKMS.setTypeface(App.getFont_Regular());
                this.tvDateTime.setTypeface(App.getFont_Regular());
                this.tvTime.setTypeface(App.getFont_Bold());
            }
        }
    }

    /**
     * Builds a Directions request from two points using Java's double formatting; for example
     * origin 12.5,77.6 and destination 12.9,77.5 give
     * "origin=12.5,77.6&destination=12.9,77.5&sensor=false" after the json path.
     */
    private String getDirectionsUrl(LatLng origin, LatLng destination) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + destination.latitude + "," + destination.longitude;
        // Sensor enabled
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        App.showLog("====url====" + url);
        return url;
    }

    /**
     * Returns the reply body with line breaks dropped, which keeps JSON intact; any failure inside
     * the try is logged and yields "", so only closing the stream can throw IOException to the
     * caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();

            // Reads with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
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


    /**
     * Downloads on a background thread and, in onPostExecute on the main thread, passes the text
     * to a new ParserTask; a failed download passes "".
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                App.showLog("=====Background Task=====", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();

            parserTask.execute(result);

        }
    }

    /**
     * Decodes a Directions reply into routes, each a list of point maps keyed "lat" and "lng", and
     * builds polyline options from them.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {


        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the JSON parse fails, which onPostExecute treats as nothing to
            // trace.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                PolylineEncodedJSONParser parserPolyline = new PolylineEncodedJSONParser();
                // The encoded polyline is decoded here only for the log line; the routes come from
                // DirectionsJSONParser.
                String poly = parserPolyline.parse(jObject);
                App.showLog("==****==polyline Decode===" + poly);
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            MarkerOptions markerOptions = new MarkerOptions();
            PolylineOptions lineOptions;
            // Parsing failed, nothing to trace
            if (result == null) {
                return;
            }
            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);
                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point map must hold numeric "lat" and "lng" strings for parseDouble.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));

                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // Width 6 and the same colour value as the path drawn on the static map image.
                lineOptions.width(6);
                lineOptions.color(0x650015ff);
            }
        }
    }


    /**
     * Shows a bottom sheet for one route with two actions: Start navigation and Share; both
     * dismiss the sheet before acting.
     */
    private void openOptionBottomSheet(final MyCreatedRouteModel myCreatedRouteModel) {
        LayoutInflater inflaterBottomSheet = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies the window the view is placed in.
        View sheetView = inflaterBottomSheet.inflate(R.layout.bottom_sheet_my_routes, null, false);
        TextView tvHeader = (TextView) sheetView.findViewById(R.id.header);
        tvHeader.setText("Select option");
        TextView tvTag1 = (TextView) sheetView.findViewById(R.id.tvTag1);
        TextView tvTag2 = (TextView) sheetView.findViewById(R.id.tvTag2);
        tvTag1.setText("Start navigation");
        tvTag2.setText("Share");
        tvHeader.setTypeface(App.getFont_Regular());
        tvTag1.setTypeface(App.getFont_Regular());
        tvTag2.setTypeface(App.getFont_Regular());
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        // Window settings take effect on the shown dialog: full width, content height, pinned to
        // the bottom.
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        tvTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                String data = myCreatedRouteModel.routeid;
                // temp 1 makes askPermissionMap open the detail screen in auto-navigation mode
                // after the permissions are granted.
                askPermissionMap(data, 1);
            }
        });

        tvTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                Log.w("===ivShare==", "======click===");
                App.showLog("===share click==");
                String strTimeTaken = "";
                // Same seconds-to-hours-and-minutes conversion as the row binding, so a
                // non-numeric time throws inside this click handler.
                if (myCreatedRouteModel.time != null) {
                    strTimeTaken = myCreatedRouteModel.time;
                    if (strTimeTaken.length() > 0) {
                        strTimeTaken = App.convertSecondToHHMMString(Integer.parseInt(strTimeTaken));
                    }
                }
                String strShare = "I completed this Route in " + strTimeTaken + ", I am the King of this Route. Do you want to challenge me?\nhttp://trailhub.example/";
                // The text is handed to App's share sheet, which is opened on the current
                // activity.
                App.openBottomSheetShare(getActivity(), strShare);
            }
        });


    }


    @Override
    public void onPause() {
        // Hides the progress overlay so it is not left showing when the page returns while a
        // request is still pending.
        App.showLog(TAG + "===onPause===");
        if (rlProgressbar != null) {
            rlProgressbar.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The overlay is hidden here as well as in onPause, since the view may outlive a skipped
        // onPause path.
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
