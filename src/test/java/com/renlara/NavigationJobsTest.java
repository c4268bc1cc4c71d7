/*
 * Runs ActRouteDetailNavigation and ActChallangeNavigation end to end. Routes are stored and read
 * back through the app's ApiService, screens are built with Robolectric, GPS fixes go in through
 * the shadow LocationManager, and com.skobbler.ngx's SKRouteManager and SKNavigationManager are
 * inspected for what the screens asked them to route. setUp registers an owner who stores one
 * route along PTS and signs in a second user as the rider. openDetail and ride bring a screen to a
 * ready state, gps feeds one fix and moves the clock, and assertRoute compares the current route
 * with the expected points. The screen field always holds the last detail controller built, so
 * lifecycle calls reach that activity.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.ApiService;
import com.api.model.MyCreatedRouteModel;
import com.api.response.LoginResponse;
import com.api.response.MyCreatedRouteResponse;
import com.appinfosdk.utils.MyLocationService;
import com.skobbler.ngx.SKCoordinate;
import com.squareup.picasso.PicassoProvider;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.routing.SKRouteManager;
import com.utils.PreferencesKeys;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Route detail, navigation to the start and the challenge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    // The stored route, south to north (about 334 m); the rider waits about 560 m south of its start.
    static final double[][] PTS = {{52.5200, 13.4050}, {52.5210, 13.4052}, {52.5220, 13.4054}, {52.5230, 13.4056}};
    /**
     * Same longitude as PTS[0], 0.005° of latitude further south.
     */
    static final double[] HOME = {52.5150, 13.4050};

    /**
     * Client on App.strBaseHostUrl, built in setUp.
     */
    ApiService api;
    /**
     * riderUid is replaced when a test signs in a fresh rider.
     */
    String ownerUid, riderUid, rid;
    ActivityController<ActRouteDetailNavigation> screen; // the last one openDetail opened

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        Robolectric.setupContentProvider(PicassoProvider.class);
        api = new Retrofit.Builder().baseUrl(App.strBaseHostUrl).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
        // The owner stores the route, then a second user registers and signs in, so the rider
        // views someone else's route.
        ownerUid = register("Olga Owner");
        rid = addRoute(ownerUid, appJson(), "Berlin", "Land Berlin", "Germany");
        signIn(riderUid = register("Rita Rider"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void routeDetailShowsOwnerAndRouteAndOpensCounts() throws Exception {
        // null data means no ITAG_DATA, so no navigation starts by itself.
        final ActRouteDetailNavigation act = openDetail(rid, null);
        assertEquals("Olga Owner", act.tvUserName.getText().toString());
        // With city, state and country all set, the three are joined with " , ".
        assertEquals("Berlin , Land Berlin , Germany", act.tvAddress.getText().toString());
        assertEquals("Mitte", act.tvStreet.getText().toString());
        // 600 s is "00:10:00"; 334 m is 0.334 km, shown as "0.33 kms".
        assertEquals("00:10:00", act.tvTime.getText().toString());
        assertEquals("0.33 kms", act.tvKms.getText().toString());
        TextView[] counts = {act.tvCreatedRt, act.tvOwnedRt, act.tvLostRt, act.tvConqueredRt};
        // Created, owned, lost and conquered counts for the owner: one route created and owned,
        // none lost or conquered yet.
        assertEquals("1 1 0 0", counts[0].getText() + " " + counts[1].getText() + " " + counts[2].getText() + " " + counts[3].getText());

        // The stored route is calculated through its points, marked at its start and end.
        TestSupport.advance(4100);
        assertRoute(PTS);
        List<SKAnnotation> marks = ((SKMapViewHolder) act.findViewById(R.id.map_surface_holder)).getMapSurfaceView().annotations;
        assertEquals(2, marks.size());
        // The second mark sits at PTS[3], the route's end.
        assertEquals(PTS[3][0], marks.get(1).location.latitude, 1e-9);

        for (int i = 0; i < 4; i++) {
            counts[i].performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(ActMyRoute.class.getName(), next.getComponent().getClassName());
            // Each count passes its own index, "0" to "3", as ITAG_DATA, together with the owner's
            // uid.
            assertEquals("" + i, next.getStringExtra(App.ITAG_DATA));
            assertEquals(ownerUid, next.getStringExtra(App.ITAG_OTHER_UID));
        }

        // Back asks first; Yes leaves.
        final ActRouteDetailNavigation again = openDetail(rid, null);
        again.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.step();
        assertTrue(again.isFinishing());

        // The return button, with no navigation running, releases what the screen holds.
        final ActRouteDetailNavigation left = openDetail(rid, null);
        left.findViewById(R.id.back_to_res_btn).performClick();
        assertTrue(left.isFinishing());
        // Leaving must release the screen's wake lock and stop MyLocationService.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(MyLocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Listeners are counted before the last built controller is destroyed; destroying it must
        // remove exactly one.
        int listening = shadowOf(locationManager()).getLocationUpdateListeners().size();
        screen.pause().stop().destroy();
        assertEquals(listening - 1, shadowOf(locationManager()).getLocationUpdateListeners().size());
    }

    @Test
    public void destinationReachedBeforeAnyAdviceImageOffersChallenge() throws Exception {
        ActRouteDetailNavigation act = openDetail(rid, null);
        // Called directly, before any advice image exists; the reached dialog must still show with
        // "START".
        act.onDestinationReached();
        Dialog reached = ShadowDialog.getLatestDialog();
        assertTrue(reached.isShowing());
        assertEquals("START", ((TextView) reached.findViewById(R.id.tvStart)).getText().toString());
    }

    @Test
    public void autoNavigationLeadsToStartAndOffersChallenge() throws Exception {
        ActRouteDetailNavigation act = openDetail(rid, "AutoNavigation");
        // Runs the service the screen started so that simulated fixes reach the screen.
        startLocationService();
        gps(HOME[0], HOME[1], 5);
        // 5 m/s × 3.6 = 18.0 km/h.
        assertEquals("18.0km/h", text(act, R.id.tvKMPerHr));

        // The navigation button is clicked for the rider: route from here to the route's start.
        TestSupport.advance(4100);
        // With "AutoNavigation" the screen selects the navigation button itself.
        assertTrue(act.ivNavigation.isSelected());
        // The navigation route is just the rider's position and the route's start.
        assertRoute(HOME, PTS[0]);
        assertEquals(PTS[0][0], SKNavigationManager.getInstance().destination.latitude, 1e-9);
        // HOME to PTS[0] is 0.005° of latitude, about 0.005 × 111 km ≈ 556 m, hence the "Continue
        // for 55" prefix.
        assertTrue(text(act, R.id.next_advice).startsWith("Continue for 55"));
        assertNotNull(((ImageView) act.findViewById(R.id.next_advice_image)).getDrawable());

        // 52.5180 lies between HOME and the start, so the destination is still set.
        gps(52.5180, 13.4050, 5);
        assertNotNull(SKNavigationManager.getInstance().destination);
        // A standing fix at the start triggers the reached dialog.
        gps(PTS[0][0], PTS[0][1], 0);
        Dialog reached = ShadowDialog.getLatestDialog();
        assertTrue(reached.isShowing());
        reached.findViewById(R.id.tvStart).performClick();
        // 600 ms lets the delayed step after START run and start the challenge.
        TestSupport.advance(600);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActChallangeNavigation.class.getName(), next.getComponent().getClassName());
        assertEquals(rid, next.getStringExtra(App.ITAG_RID));
        assertTrue(act.isFinishing());
    }

    @Test
    public void challengeWonIsPostedAndChangesRiderLists() throws Exception {
        // The rider has no type-3 list before any ride.
        assertEquals(null, routeIds(riderUid, "3"));
        ActChallangeNavigation act = ride(rid, 0, false);
        assertTrue(act.tvResultTag.getText().toString().contains("Won"));
        // After a win, the route's time shows the same text as the rider's time.
        assertEquals(act.tvMyTime.getText().toString(), act.tvTime.getText().toString());
        // The result is posted in the background, so the test waits for the list to change.
        TestSupport.waitFor(() -> routeIds(riderUid, "3") != null);
        assertEquals("[" + rid + "]", routeIds(riderUid, "3").toString());
        assertEquals(null, routeIds(riderUid, "4"));
        // The start was reported before: this second report makes two.
        assertTrue(get("startRoute", riderUid, rid).contains("\"starts\":\"2\""));

        act.ivShare.performClick();
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text includes the rider's time as "in <time>,".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("in " + act.tvMyTime.getText() + ","));

        // After the finish, back goes to the dashboard without asking.
        act.onBackPressed();
        assertEquals(ActDashboard.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void challengeLostByTimeOrAfterReRoutingAndBackAsks() throws Exception {
        // 601 extra seconds exceeds the route's 600, so the ride is lost.
        ActChallangeNavigation slow = ride(rid, 601, false);
        assertTrue(slow.tvResultTag.getText().toString().contains("Loss"));
        TestSupport.waitFor(() -> routeIds(riderUid, "4") != null);
        assertEquals("[" + rid + "]", routeIds(riderUid, "4").toString());

        // A new rider starts with empty lists, so the next result is unmixed with the earlier
        // ones.
        signIn(riderUid = register("Rex Rerouted"));
        // Even with no extra time, a re-route leads to a loss.
        ride(rid, 0, true);
        TestSupport.waitFor(() -> routeIds(riderUid, "4") != null);
        assertEquals(null, routeIds(riderUid, "3"));

        // Leaving a running challenge asks first; Yes goes to the dashboard.
        ActChallangeNavigation left = ride(rid, -1, false);
        left.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.step();
        assertEquals(ActDashboard.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
        assertTrue(left.isFinishing());
    }

    @Test
    public void storedRouteJsonIsReadWithOrWithoutBracketsAndTrailingComma() throws Exception {
        // Strips the outer brackets, leaving the objects, each followed by ",".
        String objects = appJson().substring(1, appJson().length() - 1);
        // Three forms: no brackets with the trailing comma, no brackets without it, and brackets
        // without it; appJson itself covers brackets with the comma.
        String[] forms = {objects, objects.substring(0, objects.length() - 1), "[" + objects.substring(0, objects.length() - 1) + "]"};
        for (String json : forms) {
            openDetail(addRoute(ownerUid, json, "", "", "Germany"), null);
            TestSupport.advance(4100);
            assertRoute(PTS);
        }

        // A challenge on a route with no point routes nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChallangeNavigation.class).putExtra(App.ITAG_RID, addRoute(ownerUid, "[]", "", "", "Germany"));
        final ActChallangeNavigation act = Robolectric.buildActivity(ActChallangeNavigation.class, intent).setup().get();
        // "00:10:00" is the stored 600 seconds, shown once the route has loaded.
        TestSupport.waitFor(() -> act.tvTimeFromStartPoint != null && act.tvTimeFromStartPoint.getText().toString().contains("00:10:00"));
        TestSupport.advance(4100);
        // No points means no route is calculated at all.
        assertNull(SKRouteManager.getInstance().currentRoute);
    }

    @Test
    public void addressShowsTheFullestOfCityStateCountry() throws Exception {
        String[][] cases = {{"Berlin", "Land Berlin", "Germany", "Berlin , Land Berlin , Germany"},
                {"", "Land Berlin", "Germany", "Land Berlin , Germany"}, {"Berlin", "", "Germany", "Germany"}, {"", "", "Germany", "Germany"}};
        for (String[] c : cases) {
            ActRouteDetailNavigation act = openDetail(addRoute(ownerUid, appJson(), c[0], c[1], c[2]), null);
            assertEquals(c[3], act.tvAddress.getText().toString());
        }
    }

    // ---- the rider's and the host's parts ----

    /** Rides route r as a challenge: GPS at its start, extraSeconds pass (a negative value stops here),
     * the SDK reports a re-route if asked, then GPS along the route to its end. */
    private ActChallangeNavigation ride(String r, long extraSeconds, boolean leaveRoute) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChallangeNavigation.class);
        // The challenge is opened as route detail opens it, and it waits until the route's
        // "00:10:00" time shows.
        intent.putExtra(App.ITAG_FROM, "ActRouteDetailNavigation");
        intent.putExtra(App.ITAG_RID, r);
        final ActChallangeNavigation act = Robolectric.buildActivity(ActChallangeNavigation.class, intent).setup().get();
        TestSupport.waitFor(() -> act.tvTimeFromStartPoint != null && act.tvTimeFromStartPoint.getText().toString().contains("00:10:00"));
        // The service is only started once the screen has started it.
        startLocationService();
        // A fix at PTS[0] at 3 m/s puts the rider at the start.
        gps(PTS[0][0], PTS[0][1], 3);
        TestSupport.advance(4100);
        assertRoute(PTS);
        // The timer has started and shows less than 10 seconds.
        assertTrue(act.tvMyTime.getText().toString(), act.tvMyTime.getText().toString().startsWith("00:00:0"));
        if (extraSeconds < 0) {
            return act;
        }
        // Moving the shadow clock adds extraSeconds to the ride's elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(extraSeconds));
        if (leaveRoute) {
            // Calls the SDK's re-route callback as if the rider had left the route.
            act.onReRoutingStarted();
        }
        for (int i = 1; i < PTS.length; i++) {
            // Fixes at PTS[1] to PTS[3] at 6 m/s; the last one reaches the end.
            gps(PTS[i][0], PTS[i][1], 6);
        }
        // The result panel showing means the finish was detected.
        assertEquals(View.VISIBLE, act.rlRouteResult.getVisibility());
        return act;
    }

    private ActRouteDetailNavigation openDetail(String r, String data) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActRouteDetailNavigation.class);
        intent.putExtra(App.ITAG_FROM, "ActMyRoute");
        intent.putExtra(App.ITAG_RID, r);
        if (data != null) {
            intent.putExtra(App.ITAG_DATA, data);
        }
        // Kept in screen so that a test can later destroy the last built detail screen.
        screen = Robolectric.buildActivity(ActRouteDetailNavigation.class, intent).setup();
        final ActRouteDetailNavigation act = screen.get();
        // A non-empty time marks the route as loaded.
        TestSupport.waitFor(() -> act.tvTime != null && act.tvTime.getText().length() > 0);
        return act;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Launches the location service the screen started (once, as Android runs repeated starts in one instance). */
    private void startLocationService() {
        // The first service the screen started must be MyLocationService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyLocationService.class.getName(), started.getComponent().getClassName());
        // Empties the remaining start requests, so later checks see only new ones.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // Creates the service and runs one start command with the intent the screen sent.
        Robolectric.buildService(MyLocationService.class, started).create().startCommand(0, 1);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void gps(double lat, double lng, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Each fix has 5 m accuracy and the current time, and advancing 100 ms delivers it to the
        // listeners.
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        TestSupport.advance(100);
    }

    private static void assertRoute(double[]... points) {
        List<SKCoordinate> route = SKRouteManager.getInstance().currentRoute.points;
        assertEquals(points.length, route.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i][0], route.get(i).latitude, 1e-9);
            assertEquals(points[i][1], route.get(i).longitude, 1e-9);
        }
    }

    // ---- the backend, through the app's ApiService ----

    /** The points as the app sends them: App.setJsonArrayRoute objects, each ending with ",", in brackets. */
    private static String appJson() {
        // The shared static array is reset first, so repeated calls do not pile up points.
        App.jsonArrayRoute = new JSONArray();
        String stored = "";
        try {
            for (double[] p : PTS) {
                // Each of the four points is added with the same 10f first argument.
                App.setJsonArrayRoute(10f, p[0], p[1]);
            }
            for (int i = 0; i < App.jsonArrayRoute.length(); i++) {
                // Every object is followed by ",", giving "[{…},{…},]", trailing comma included.
                stored += App.jsonArrayRoute.get(i).toString() + ",";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return "[" + stored + "]";
    }

    private String register(String name) throws Exception {
        // A random UUID keeps every address unique; status "1" is the expected success answer.
        LoginResponse user = api.register("register", name, UUID.randomUUID() + "@example.com", "pw").execute().body();
        assertEquals("1", user.status);
        return user.uid;
    }

    private void signIn(String uid) {
        App.sharePrefrences.setPref(PreferencesKeys.strUserId, uid);
        // The rider signs in with the fixed token "token".
        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, "token");
    }

    private String addRoute(String uid, String json, String city, String state, String country) throws Exception {
        MediaType jpeg = MediaType.parse("image/jpeg");
        // The route runs from PTS[0] to PTS[3], with time 600, length 334 and locality "Mitte";
        // the other arguments come from App's constants.
        api.addRoute(App.OP_ADD_ROUTE, uid, "" + PTS[0][0], "" + PTS[0][1], "" + PTS[3][0], "" + PTS[3][1], "600", "334", "Mitte",
                App.createPartFromString(json), country, state, city, App.APP_PLATFORM, App.APP_MODE, "", "", "",
                MultipartBody.Part.createFormData("st_pic", "Start.jpg", RequestBody.create(jpeg, new byte[]{1})),
                MultipartBody.Part.createFormData("ed_pic", "Stop.jpg", RequestBody.create(jpeg, new byte[]{2}))).execute();
        // The new route is read back as the first id of the owner's type-3 list.
        return routeIds(uid, "3").get(0);
    }

    /** Route ids of the rider's type-3 (conquered) or type-4 (lost) list; null when it is empty. */
    private List<String> routeIds(String uid, String type) throws Exception {
        MyCreatedRouteResponse list = api.getRouteList(App.OP_GET_ROUTE_LIST, uid, type, App.APP_PLATFORM, App.APP_MODE, App.APP_USERTYPE, "").execute().body();
        // An absent list is returned as null rather than an empty list, so callers compare with
        // null.
        if (list.arrayListMyCreatedRouteModelModel == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (MyCreatedRouteModel m : list.arrayListMyCreatedRouteModelModel) {
            ids.add(m.routeid);
        }
        return ids;
    }

    private static String get(String op, String uid, String r) throws Exception {
        // Calls the api endpoint directly with the op, uid and rid as query parameters, bypassing
        // ApiService.
        try (InputStream in = new URL(App.strBaseHostUrl + "api?op=" + op + "&uid=" + uid + "&rid=" + r).openStream()) {
            // The "\\A" delimiter makes the whole response one token, so next returns the full
            // body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
