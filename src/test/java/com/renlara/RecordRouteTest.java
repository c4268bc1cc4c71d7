/*
 * Drives route recording end to end under Robolectric. The dashboard opens ActCapture in start
 * mode, where a simulated camera shot is cropped and saved. ActCreateRoute then counts down, takes
 * simulated GPS fixes and, on stop, hands its totals to ActCapture in stop mode, which uploads
 * both photos and the points and opens ActFinishRoute. Geocoding is answered by the Places shadow
 * from a static list that setUp refills, and the camera, cropper and location manager are driven
 * through Robolectric shadows. Two tests register a new user through the app's ApiService and read
 * back what was uploaded, and one checks the distance, range and speed rules directly.
 */
package com.renlara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.ApiService;
import com.api.model.RouteDetailModel;
import com.api.response.LoginResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renlara.camera_capture.CameraFragment;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.utils.AppFlags;
import com.utils.CLocation;
import com.utils.PreferencesKeys;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Recording a route (start photo, GPS track, stop photo, upload), and the rules under it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordRouteTest.Places.class)
public class RecordRouteTest {

    // A ride north along a street: B 100 m on, C a 1.1 km GPS jump, D 200 m past B.
    static final double[] A = {48.1, 11.5}, B = {48.1009, 11.5}, C = {48.1109, 11.5}, D = {48.1027, 11.5};
    /**
     * Each is what the app is expected to build from an Address made by place(): address line,
     * locality, admin area, country and postal code, joined with a comma and a space; the stop
     * intent and the uploaded route name are compared with them.
     */
    static final String START_PLACE = "Marienplatz 1, Munich, Bavaria, Germany, 80331";
    static final String END_PLACE = "Odeonsplatz 2, Munich, Bavaria, Germany, 80539";

    /** The geocoder: answers the addresses known at exactly the asked coordinates. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so every shadow Robolectric creates for a Geocoder sees the same list; setUp
         * clears and refills it, so nothing carries over between tests.
         */
        static final List<Address> known = new ArrayList<>();

        /**
         * Matches with exact double equality, so only a fix taken exactly at A or D resolves to an
         * address; any other point, such as B or C, gets an empty list. At most max addresses are
         * returned, in the order they were added.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : known) {
                if (a.getLatitude() == lat && a.getLongitude() == lng && found.size() < max) found.add(a);
            }
            return found;
        }
    }

    Application app;
    File folder;
    /**
     * Built against the app's own base URL, so the tests can register users and read back the
     * routes the app uploaded.
     */
    ApiService api;

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        api = new Retrofit.Builder().baseUrl(App.strBaseHostUrl).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        app = RuntimeEnvironment.getApplication();
        // The rider grants what the app asks for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ProviderInfo provider = new ProviderInfo(); // as the manifest declares it
        provider.authority = "com.renlara.fileprovider";
        provider.grantUriPermissions = true;
        // Registering the provider under the app's authority lets the app's content Uris for its
        // photo files resolve in the test; FileProvider refuses to attach unless
        // grantUriPermissions is true.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        // FileProvider keeps its roots per process, but each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Without clearing sCache, a Uri the app builds here could point into an earlier test's
        // storage while capture() writes the shot into this test's folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Where the app's photo files are expected: capture() writes the camera shot here, and the
        // tests read Start.jpg and Stop.jpg from it.
        folder = new File(Environment.getExternalStorageDirectory(), App.APP_FOLDERNAME);
        CameraFragment.photoBitmap = null; // as in a freshly started app
        // A and D are the only points the geocoder knows, which is why a ride from A to D yields
        // START_PLACE and END_PLACE.
        Places.known.clear();
        Places.known.add(place(A, "Marienplatz 1", "80331"));
        Places.known.add(place(D, "Odeonsplatz 2", "80539"));
    }

    /**
     * Builds the Address that Places returns for exactly this point; only latitude and longitude
     * are used for matching, and the rest feeds the locality strings.
     */
    static Address place(double[] at, String line, String postalCode) {
        Address a = new Address(Locale.getDefault());
        a.setLatitude(at[0]);
        a.setLongitude(at[1]);
        a.setAddressLine(0, line);
        a.setLocality("Munich");
        a.setAdminArea("Bavaria");
        a.setCountryName("Germany");
        a.setPostalCode(postalCode);
        return a;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the activity that from started last, checks its class, then builds and runs it with
     * that same intent so its extras reach onCreate; it fails if nothing was started.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A 400x300 camera shot, as a JPEG. */
    static void writeShot(OutputStream out) throws Exception {
        // 400 wide and 300 high, so a square crop keeps 300x300; the left 200 columns and the
        // right 200 get different colours.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) image.setRGB(x, y, x < 200 ? 0x3366cc : 0x66cc33);
        }
        // ImageIO writes a JPEG the Android decoder can read; the stream is closed here, so
        // callers can pass a new FileOutputStream inline.
        javax.imageio.ImageIO.write(image, "jpg", out);
        out.close();
    }

    /** Capture: Dexter, then the camera app writes its shot to EXTRA_OUTPUT, then the cropper answers. */
    Uri capture(ActCapture activity) throws Exception {
        activity.findViewById(R.id.tvCapture).performClick();
        TestSupport.step(); // Dexter finds the permissions granted (setUp) and reports
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file in the Uri it hands to the camera; only the last segment
        // is used, to place the file directly in folder.
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        writeShot(new FileOutputStream(new File(folder, name))); // the file behind the FileProvider Uri
        // RESULT_OK with no data, so the app has to read the picture from the file it named rather
        // than from the result intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Running the cropper for real produces the cropped file and its result; its code and
        // intent are then handed back to the capture screen as its activity result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The Uri of the cropped output file, which the start test decodes to check its size.
        return CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri();
    }

    /**
     * A GPS fix at the given second of the ride, moving at 5 m/s with 5 m accuracy. Wall time and
     * elapsed realtime both advance by exactly that many seconds, so fixes 10 s apart are 10 s
     * apart to the app; at second 30 the elapsed time is 30,000,000,000 ns, computed in long
     * arithmetic.
     */
    static Location fix(double[] at, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setSpeed(5f);
        location.setAccuracy(5f);
        location.setTime(1700000000000L + second * 1000L);
        location.setElapsedRealtimeNanos(second * 1000000000L);
        return location;
    }

    /**
     * Start path: a first tap on START with no photo only asks for one and opens the camera; a
     * cancelled camera and a cancelled crop each leave nothing set; a completed capture then lets
     * START open ActCreateRoute.
     */
    @Test
    public void startModeCapturesCropsSavesAndOpensCreateRoute() throws Exception {
        ActDashboard dashboard = Robolectric.buildActivity(ActDashboard.class).setup().get();
        dashboard.findViewById(R.id.btnCreateRoute).performClick();
        ActCapture capture = next(dashboard, ActCapture.class);
        assertEquals("START", text(capture, R.id.tvStart));

        capture.findViewById(R.id.tvStart).performClick();
        TestSupport.step();
        assertEquals("Please Capture Image", text(capture, R.id.snackbar_text));
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(capture).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled camera must not lead on to the cropper.
        assertNull(shadowOf(capture).getNextStartedActivity());

        // A shot whose crop is left with back: no data comes back, and nothing is set.
        capture.findViewById(R.id.tvCapture).performClick();
        TestSupport.step();
        Intent shot = shadowOf(capture).getNextStartedActivity();
        writeShot(new FileOutputStream(new File(folder, ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())));
        shadowOf(capture).receiveResult(shot, Activity.RESULT_OK, null);
        // The activity started after the shot is the cropper; cancelling it returns no data.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // photoBitmap was null after setUp, so any bitmap here could only have come from the
        // cancelled crop.
        assertNull(CameraFragment.photoBitmap);

        // The 400x300 shot comes back from the crop square; it is shown and saved (as PNG) over the shot.
        Bitmap cropped = BitmapFactory.decodeFile(capture(capture).getPath());
        assertEquals("300x300", cropped.getWidth() + "x" + cropped.getHeight());
        // assertSame: the preview shows the very bitmap held in CameraFragment.photoBitmap.
        assertSame(CameraFragment.photoBitmap, ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.img_preview2)).getDrawable()).getBitmap());
        byte[] saved = Files.readAllBytes(new File(folder, "Start.jpg").toPath());
        // A PNG file begins with byte 0x89 followed by the ASCII letters P, N and G, so bytes 1 to
        // 3 show the PNG format despite the .jpg name.
        assertEquals("PNG", new String(saved, 1, 3, "US-ASCII"));
        assertEquals("Capture Again", text(capture, R.id.tvCapture));

        capture.findViewById(R.id.tvStart).performClick();
        TestSupport.step(); // Dexter: location granted
        next(capture, ActCreateRoute.class);
        // Opening the route screen also finishes the capture screen, so going back from the ride
        // does not return to it.
        assertTrue(capture.isFinishing());
    }

    /**
     * The ride: countdown, four fixes and a stop. Checks on-screen distance and speed, the map,
     * the stop intent's extras and the saved points, and that location updates end with the
     * screen.
     */
    @Test
    public void createRouteCountsDownTracksAndStopsIntoStopCapture() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ActCreateRoute> screen = Robolectric.buildActivity(ActCreateRoute.class, new Intent(app, ActCreateRoute.class)).setup();
        final ActCreateRoute activity = screen.get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Reads at 0.8, 1.8, 2.8 and 3.8 s, each 200 ms short of a whole second, so each read
            // lands within one count.
            looper.idleFor(Duration.ofMillis(i == 0 ? 800 : 1000));
            counts.append(text(activity, R.id.tvConter)).append(' ');
        }
        assertEquals("3 2 1 Go ", counts.toString());
        // The stopwatch starts a second after "Go": only steps from here on.
        long beforeStart = SystemClock.uptimeMillis();
        // The panel hides only after the stopwatch starts, so the test waits for it; beforeStart
        // was taken earlier, so it bounds the ride time from above.
        TestSupport.waitFor(() -> activity.findViewById(R.id.rlCounter).getVisibility() == View.GONE);

        // Yes on stop before a fix gives the starting point: the ride goes on.
        activity.findViewById(R.id.ivStop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertEquals(app.getString(R.string.wait_curr_location), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        double[][] track = {A, B, C, D};
        String[] kms = new String[4];
        for (int i = 0; i < track.length; i++) {
            // Fixes 10 s apart: A at 0 s, B at 10, C at 20, D at 30.
            shadowOf(locationManager).simulateLocation(fix(track[i], 10 * i));
            TestSupport.step();
            kms[i] = text(activity, R.id.tvKMS);
        }
        // A to B is 0.0009 degrees of latitude, about 100 m. C, 1.1 km from B, is dropped, so the
        // total stays at 0.10. D is 200 m past B, giving 300 m in all, shown as 0.30.
        assertArrayEquals(new String[]{"0.00", "0.10", "0.10", "0.30"}, kms);
        // Every fix reports 5 m/s, and 5 × 3.6 = 18.0 km/h.
        assertEquals("18.0 km/h", text(activity, R.id.tvKMPerHr));
        // 65 s of clock on top of the frames, so the stop must report a ride time of at least 65
        // s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        TestSupport.step();
        String shown = text(activity, R.id.tvTimeFromStartPoint);

        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapCreateRoute)).map;
        List<String> line = new ArrayList<>();
        for (LatLng p : map.polylines.get(map.polylines.size() - 1).points) {
            String point = p.latitude + "," + p.longitude;
            // Consecutive duplicate points are collapsed, so the check does not depend on how
            // often a point was added to the line.
            if (line.isEmpty() || !line.get(line.size() - 1).equals(point)) line.add(point);
        }
        // C never reaches the line: the jump is dropped from the map as well as from the distance.
        assertEquals("[48.1,11.5, 48.1009,11.5, 48.1027,11.5]", line.toString());
        assertTrue(map.polylines.get(map.polylines.size() - 1).width > 0);
        // Only the starting point gets a marker, placed at A, and the camera follows the last
        // accepted fix, D.
        assertEquals(1, map.markers.size());
        assertEquals("Starting point", map.markers.get(0).title);
        assertEquals(A[0], map.markers.get(0).position.latitude, 0);
        assertEquals(D[0], map.cameraTarget.latitude, 0);

        activity.findViewById(R.id.ivStop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_create_route_stop), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.tvOk).performClick();

        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActCapture.class.getName(), stop.getComponent().getClassName());
        assertEquals("Stop", stop.getStringExtra(AppFlags.tagCreateRouteSavePhotoName));
        assertEquals("48.1,11.5 48.1027,11.5", stop.getStringExtra(AppFlags.tagStPtLat) + "," + stop.getStringExtra(AppFlags.tagStPtLng)
                + " " + stop.getStringExtra(AppFlags.tagEnPtLat) + "," + stop.getStringExtra(AppFlags.tagEnPtLng));
        assertEquals(START_PLACE, stop.getStringExtra(AppFlags.tagStPtLocality));
        assertEquals(END_PLACE, stop.getStringExtra(AppFlags.tagEnPtLocality));
        // The distance in whole metres as a string: 300, not the 0.30 km shown on screen.
        assertEquals("300", stop.getStringExtra(AppFlags.tagTotalRouteKM));
        // Frames move the clock too, so the ride time is checked against the clock, not a constant.
        int secs = Integer.parseInt(stop.getStringExtra(AppFlags.tagTotalRouteTime));
        assertTrue(secs >= 65 && secs <= (SystemClock.uptimeMillis() - beforeStart) / 1000);
        // For example, 65 s is 0 h, 1 min and 5 s, so 00:01:05; the label read before the stop
        // must show the same value.
        assertEquals(String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60), stop.getStringExtra(AppFlags.tagTotalRouteTimeTextHMS));
        assertEquals("Time from Starting point " + stop.getStringExtra(AppFlags.tagTotalRouteTimeTextHMS), shown);
        // Only the first and last accepted points, A and D, are stored, each followed by a comma;
        // the upload wraps this text in brackets.
        assertEquals("{\"latlon\":\"48.1,11.5\",\"degree\":10},{\"latlon\":\"48.1027,11.5\",\"degree\":10},",
                App.sharePrefrences.getStringPref(PreferencesKeys.strRouteJson));

        // Once the screen is gone, nothing listens to the GPS for it.
        screen.pause().stop().destroy();
        // A listener left after destroy would keep the GPS feeding a screen that no longer exists.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    /**
     * Stop mode after a ride: with a logged-in user, Start.jpg and the points already in place,
     * confirming the stop photo uploads the route and opens the summary; the route is then read
     * back from the server and compared field by field, with the photos compared byte for byte.
     */
    @Test
    public void stopModeUploadsTheRouteWithBothPhotosAndShowsTheSummary() throws Exception {
        // A new account on every run, with an address made unique by nanoTime, so the route list
        // below holds only this test's route.
        LoginResponse user = api.register("register", "rider", "rider" + System.nanoTime() + "@example.com", "secret").execute().body();
        App.sharePrefrences.setPref(PreferencesKeys.strUserId, user.uid);
        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, user.accessToken);
        // What the start photo and the ride leave behind: the photo file and the recorded points.
        folder.mkdirs();
        writeShot(new FileOutputStream(new File(folder, "Start.jpg")));
        String points = "{\"latlon\":\"48.1,11.5\",\"degree\":10},{\"latlon\":\"48.1027,11.5\",\"degree\":10},";
        App.sharePrefrences.setPref(PreferencesKeys.strRouteJson, points);
        // The extras as ActCreateRoute sends them for the ride from A to D: 300 m in 65 s.
        Intent intent = new Intent(app, ActCapture.class).putExtra(App.ITAG_FROM, "ActCreateRoute")
                .putExtra(AppFlags.tagCreateRouteSavePhotoName, "Stop")
                .putExtra(AppFlags.tagStPtLat, "48.1").putExtra(AppFlags.tagStPtLng, "11.5")
                .putExtra(AppFlags.tagEnPtLat, "48.1027").putExtra(AppFlags.tagEnPtLng, "11.5")
                .putExtra(AppFlags.tagStPtLocality, START_PLACE).putExtra(AppFlags.tagEnPtLocality, END_PLACE)
                .putExtra(AppFlags.tagTotalRouteKM, "300").putExtra(AppFlags.tagTotalRouteTime, "65")
                .putExtra(AppFlags.tagTotalRouteTimeTextHMS, "00:01:05");
        ActCapture capture = Robolectric.buildActivity(ActCapture.class, intent).setup().get();
        // Stop mode shows CONFIRM instead of START.
        assertEquals("CONFIRM", text(capture, R.id.tvStart));
        capture(capture);
        capture.findViewById(R.id.tvStart).performClick();
        // The tap does not start the next screen at once, so the test waits until one has been
        // started.
        TestSupport.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        ActFinishRoute finish = next(capture, ActFinishRoute.class);
        assertEquals(START_PLACE, text(finish, R.id.tvStartLocality));
        assertEquals(END_PLACE, text(finish, R.id.tvEndLocality));
        // 300 m shown as 0.30 kms.
        assertEquals("0.30 kms", text(finish, R.id.tvTotalKM));
        assertEquals("00:01:05", text(finish, R.id.tvTotalTime));
        finish.findViewById(R.id.btnDone).performClick();
        next(finish, ActDashboard.class);

        String rid = api.getRouteList(App.OP_GET_ROUTE_LIST, user.uid, "3", "1", "1", "1", user.accessToken).execute().body()
                .arrayListMyCreatedRouteModelModel.get(0).routeid;
        RouteDetailModel route = api.getRouteDetai(App.OP_GETROUTE, user.uid, rid, "1", "1", user.accessToken).execute().body().routeDetailModel;
        // The expected route name is the start locality, city, state and country come from the
        // start Address, and json is the stored points inside brackets.
        assertEquals(START_PLACE + " | 65 s | 300 m | 48.1,11.5 > 48.1027,11.5 | Munich, Bavaria, Germany | [" + points + "]",
                route.rnm + " | " + route.time + " s | " + route.length + " m | " + route.st_lat + "," + route.st_long + " > "
                        + route.ed_lat + "," + route.ed_long + " | " + route.cty + ", " + route.st + ", " + route.ctr + " | " + route.json);
        // Both pictures must come back unchanged: Start.jpg from the start capture and Stop.jpg
        // saved by this capture.
        assertArrayEquals(Files.readAllBytes(new File(folder, "Start.jpg").toPath()), download(route.str_pic));
        assertArrayEquals(Files.readAllBytes(new File(folder, "Stop.jpg").toPath()), download(route.end_pic));
    }

    /**
     * Fetches an uploaded route picture by appending its name to the app's picture base URL.
     */
    static byte[] download(String name) throws Exception {
        try (InputStream in = new URL(App.strBaseUploadedPicRouteUrl + name).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void trackRulesDropJumpsAndGiveDistanceAndSpeed() {
        // 1 degree of latitude is about 111.19 km here: 0.0044 is 489 m, 0.0046 is 511 m.
        assertTrue(App.isCheckReachLocation(AppFlags.intOutRange, 48.1, 11.5, 48.1, 11.5));
        // 489 m is still in range and 511 m is not, in either argument order, so the limit lies
        // between the two.
        assertTrue(App.isCheckReachLocation(AppFlags.intOutRange, 48.1044, 11.5, 48.1, 11.5));
        assertFalse(App.isCheckReachLocation(AppFlags.intOutRange, 48.1046, 11.5, 48.1, 11.5));
        assertFalse(App.isCheckReachLocation(AppFlags.intOutRange, 48.1, 11.5, 48.1046, 11.5));

        // The ride's distance: whole metres for the upload, km with two decimals on screen.
        assertEquals("300 0.30", App.getDistanceInMeter(A[0], A[1], D[0], D[1]) + " " + App.getDistanceInKM(A[0], A[1], D[0], D[1]));

        // 5 m/s on screen: 18 km/h, or 11.18 mph.
        CLocation speed = new CLocation(fix(A, 0));
        // setUseMetricunits picks the unit: 5 m/s × 3.6 = 18 km/h, and in miles 5 m/s × 2.2369 ≈
        // 11.18 mph.
        speed.setUseMetricunits(true);
        assertEquals(18f, speed.getSpeed(), 0.001f);
        speed.setUseMetricunits(false);
        assertEquals(11.18f, speed.getSpeed(), 0.01f);
    }

    /**
     * Points recorded with App.setJsonArrayRoute and uploaded as ActCreateRoute would upload them
     * must be parsed by the navigation screen back into the same coordinates, negative longitudes
     * included.
     */
    @Test
    public void recordedPointsComeBackThroughTheNavigationScreensParser() throws Exception {
        // Registers Picasso's provider, which Picasso needs for its context before the screen can
        // use it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        LoginResponse user = api.register("register", "owner", "owner" + System.nanoTime() + "@example.com", "secret").execute().body();
        App.sharePrefrences.setPref(PreferencesKeys.strUserId, user.uid);
        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, user.accessToken);
        // Points west of Greenwich, stored and joined as ActCreateRoute does, wrapped as the upload sends them.
        double[][] points = {{51.5007, -0.1246}, {51.50143, -0.14189}, {51.5033, -0.1196}};
        // A fresh array, because jsonArrayRoute is static and may still hold points from another
        // test.
        App.jsonArrayRoute = new JSONArray();
        String joined = "";
        for (double[] p : points) App.setJsonArrayRoute(10f, p[0], p[1]);
        // Each element is followed by a comma, as in the stored preference, and the whole text is
        // wrapped in brackets in the upload below.
        for (int i = 0; i < App.jsonArrayRoute.length(); i++) joined += App.jsonArrayRoute.get(i).toString() + ",";
        RequestBody pic = RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3});
        api.addRoute(App.OP_ADD_ROUTE, user.uid, "51.5007", "-0.1246", "51.5033", "-0.1196", "90", "2600", "Westminster",
                App.createPartFromString("[" + joined + "]"), "UK", "England", "London", "1", "1", "d", "d", user.accessToken,
                MultipartBody.Part.createFormData("st_pic", "Start.jpg", pic), MultipartBody.Part.createFormData("ed_pic", "Stop.jpg", pic)).execute();
        // The user is new, so index 0 is the route just added.
        String rid = api.getRouteList(App.OP_GET_ROUTE_LIST, user.uid, "3", "1", "1", "1", user.accessToken).execute().body()
                .arrayListMyCreatedRouteModelModel.get(0).routeid;

        final ActRouteDetailNavigation detail = Robolectric.buildActivity(ActRouteDetailNavigation.class,
                new Intent(app, ActRouteDetailNavigation.class).putExtra(App.ITAG_RID, rid)).setup().get();
        // The detail screen fills its points only after a delay, so the test waits until some
        // appear.
        TestSupport.waitFor(() -> detail.arrayListJSONPontSKPosition.size() > 0);
        assertEquals(points.length, detail.arrayListJSONPontSKPosition.size());
        for (int i = 0; i < points.length; i++) {
            // Delta 0: the coordinates must survive storage, upload and parsing exactly.
            assertEquals(points[i][0], detail.arrayListJSONPontSKPosition.get(i).getCoordinate().latitude, 0);
            assertEquals(points[i][1], detail.arrayListJSONPontSKPosition.get(i).getCoordinate().longitude, 0);
        }
    }
}
