/*
 * Declares the Retrofit calls the screens make against the backend's single endpoint. Each method
 * returns an unexecuted Call that the caller enqueues, and Gson maps the JSON reply into the
 * matching response class. The op string the caller passes, such as "login" or an App.OP_
 * constant, decides what the server does; the method name does not. Retrofit leaves a null query
 * value out of the URL, so a missing uid or token is simply absent rather than sent as text.
 */
package com.api;

import com.api.response.CommonResponse;
import com.api.response.LanguageResponce;
import com.api.response.ListAppAlertResponse;
import com.api.response.ListAppLabelsResponse;
import com.api.response.LoginResponse;
import com.api.response.MyCreatedRouteResponse;
import com.api.response.RouteDetailResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The backend has one endpoint ("api" under App.strBaseHostUrl); the operation is chosen by the
 * "op" query parameter.
 */
public interface ApiService {

    /**
     * Takes only op; the status and language list come back in LanguageResponce.
     */
    @GET("api")
    Call<LanguageResponce> getLanguageList(@Query("op") String op);

    /**
     * uid and lid are passed through unchanged; the reply holds one label map per screen.
     */
    @GET("api")
    Call<ListAppLabelsResponse> getListAppLabels(@Query("op") String op, @Query("uid") String uid, @Query("lid") String lid);

    /**
     * Sends op, uid, user_type and lid; the reply maps each alert key to its text.
     */
    @GET("api")
    Call<ListAppAlertResponse> getListAppAlerts(@Query("op") String op, @Query("uid") String uid, @Query("user_type") String userType, @Query("lid") String lid);

    /**
     * Email and password travel as query values of a GET, so they form part of the request URL.
     * ActLogin passes "login" as op and reads the reply through signInCallback.
     */
    @GET("api")
    Call<LoginResponse> login(@Query("op") String op, @Query("email") String email, @Query("password") String password);

    /**
     * Returns LoginResponse like login, which lets ActSignup reuse ActLogin.signInCallback for the
     * reply.
     */
    @GET("api")
    Call<LoginResponse> register(@Query("op") String op, @Query("name") String name, @Query("email") String email, @Query("password") String password);

    // Text values go as query parameters; the route points and both pictures are multipart parts.
    @Multipart
    @POST("api")
    Call<CommonResponse> addRoute(@Query("op") String op, @Query("uid") String uid,
                                  @Query("st_pt_lat") String stPtLat, @Query("st_pt_lon") String stPtLon,
                                  @Query("ed_pt_lat") String edPtLat, @Query("ed_pt_lon") String edPtLon,
                                  @Query("time") String time, @Query("length") String length,
                                  @Query("locality") String locality, @Part("json_array") RequestBody jsonArray,
                                  @Query("country") String country, @Query("state") String state, @Query("city") String city,
                                  @Query("platform") String platform, @Query("app_mode") String appMode,
                                  @Query("device_id") String deviceId, @Query("android_token") String androidToken,
                                  @Query("accessToken") String accessToken,
                                  @Part MultipartBody.Part stPic, @Part MultipartBody.Part edPic);

    /**
     * Name as it stands; the reply carries one route's details together with status and msg.
     */
    @GET("api")
    Call<RouteDetailResponse> getRouteDetai(@Query("op") String op, @Query("uid") String uid, @Query("rid") String rid,
                                            @Query("platform") String platform, @Query("app_mode") String appMode,
                                            @Query("accessToken") String accessToken);

    /**
     * The reply carries only a status string.
     */
    @GET("api")
    Call<CommonResponse> challangeStartRoute(@Query("op") String op, @Query("uid") String uid, @Query("rid") String rid,
                                             @Query("platform") String platform, @Query("app_mode") String appMode,
                                             @Query("accessToken") String accessToken);

    /**
     * time and type are sent as strings as given, and the reply carries only a status.
     */
    @GET("api")
    Call<CommonResponse> challangeResult(@Query("op") String op, @Query("uid") String uid, @Query("rid") String rid,
                                         @Query("time") String time, @Query("type") String type,
                                         @Query("platform") String platform, @Query("app_mode") String appMode,
                                         @Query("accessToken") String accessToken);

    /**
     * routeType selects which list comes back; ActMyRoute hands route types 3 and 4 to its two tab
     * fragments.
     */
    @GET("api")
    Call<MyCreatedRouteResponse> getRouteList(@Query("op") String op, @Query("uid") String uid, @Query("routeType") String routeType,
                                              @Query("platform") String platform, @Query("app_mode") String appMode,
                                              @Query("user_type") String userType, @Query("accessToken") String accessToken);
}
