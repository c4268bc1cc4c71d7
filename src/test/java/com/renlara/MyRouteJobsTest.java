/*
 * Tests ActMyRoute, the two-tab list of conquered and lost routes, reached from the dashboard's My
 * Route button and from the lost count on route detail. setUp builds its data through the backend
 * with Retrofit: an owner and a rider register, each adds one route, the rider posts a challenge
 * result on the owner's route, and then the rider is signed in through preferences. The static
 * api, register and addRoute are also used by BackConfirmTest. start, started, page and list
 * locate the next screen and each fragment's page so the tests can click through rows, sheets and
 * tabs.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.api.ApiService;
import com.renlara.fragment.MyRouteConqueredFragment;
import com.renlara.fragment.MyRouteLostFragment;
import com.squareup.picasso.PicassoProvider;
import com.utils.PreferencesKeys;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** A rider's conquered and lost routes in ActMyRoute, as the dashboard and the route detail open it. */
@RunWith(RobolectricTestRunner.class)
public class MyRouteJobsTest {

    /**
     * Each holds {uid, accessToken} as register returns them.
     */
    String[] owner, rider;
    /**
     * Ids of the rider's "Alpha" and the owner's "Beta".
     */
    String ownRoute, otherRoute;

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The rider created "Alpha" and lost the owner's "Beta".
        owner = register("owner");
        rider = register("rider");
        ownRoute = addRoute(rider, "Alpha", "3725", "12345");
        otherRoute = addRoute(owner, "Beta", "600", "2000");
        // Posts a time of 700 against Beta's stored 600 seconds; the rider's lost tab is then
        // expected to list Beta.
        api().challangeResult(App.OP_CHALLENGE, rider[0], otherRoute, "700", "2", "1", "1", rider[1]).execute();
        // Signing in as the rider makes the screens load the rider's lists.
        App.sharePrefrences.setPref(PreferencesKeys.strUserId, rider[0]);
        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, rider[1]);
    }

    static ApiService api() {
        // Builds a new Retrofit client on App.strBaseHostUrl at each call, with Gson converting
        // the bodies.
        return new Retrofit.Builder().baseUrl(App.strBaseHostUrl).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /** A new rider through the backend: {uid, accessToken}. */
    static String[] register(String name) throws Exception {
        // nanoTime keeps the address unique, so repeated registrations in one run do not clash.
        String email = name + System.nanoTime() + "@example.com";
        com.api.response.LoginResponse r = api().register("register", name, email, "secret").execute().body();
        return new String[]{r.uid, r.accessToken};
    }

    /** Stores a route the way the Stop-mode upload sends it; answers its id (the newest of the user's list). */
    static String addRoute(String[] user, String locality, String time, String length) throws Exception {
        // The same three bytes serve as both pictures.
        RequestBody pic = RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3});
        // The points are sent in brackets with a trailing comma, the form the app builds.
        RequestBody json = App.createPartFromString("[{\"latlon\":\"48.1,11.5\",\"degree\":10.0},{\"latlon\":\"48.11,11.52\",\"degree\":20.0},]");
        api().addRoute(App.OP_ADD_ROUTE, user[0], "48.1", "11.5", "48.11", "11.52", time, length, locality, json, "Germany", "Bavaria",
                "Munich", "1", "1", "d", "t", user[1], MultipartBody.Part.createFormData("st_pic", "Start.jpg", pic),
                MultipartBody.Part.createFormData("ed_pic", "Stop.jpg", pic)).execute();
        // Reads list type "3", where the new route appears, and takes its first element.
        return api().getRouteList(App.OP_GET_ROUTE_LIST, user[0], "3", "1", "1", "1", user[1]).execute().body().arrayListMyCreatedRouteModelModel.get(0).routeid;
    }

    static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the screen's next started intent, checks its class, then builds that activity from
        // the same intent so the extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the screen starts, after the looper delivers it (Dexter reports granted permissions there). */
    static Intent started(Activity from) {
        Intent intent = null;
        // Steps the looper up to 100 times until an intent is started; returns null if none ever
        // is.
        for (int i = 0; i < 100 && intent == null; i++) {
            TestSupport.step();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The page of the fragment at position (0 conquered, 1 lost). */
    static View page(ActMyRoute activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The class is picked by position, and fragments whose view does not exist yet are
            // skipped.
            if ((position == 0 ? MyRouteConqueredFragment.class : MyRouteLostFragment.class).isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    static RecyclerView list(ActMyRoute activity, int position) {
        // Callers wait until page is non-null, since a missing page would make this throw.
        return page(activity, position).findViewById(R.id.recyclerView);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardOpensTheRidersListsWithRowActions() throws Exception {
        ActDashboard dashboard = Robolectric.buildActivity(ActDashboard.class).setup().get();
        dashboard.findViewById(R.id.btnMyRoute).performClick();
        final ActMyRoute activity = start(dashboard, ActMyRoute.class);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(activity.getString(R.string.strScrTabConquered), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.strScrTabLost), tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        // Waits until both pages exist and each list has its one row.
        TestSupport.waitFor(() -> page(activity, 0) != null && page(activity, 1) != null && list(activity, 0).getChildCount() == 1 && list(activity, 1).getChildCount() == 1);

        View row = list(activity, 0).getChildAt(0);
        assertEquals("Alpha", text(row, R.id.tvAddress));
        // 3725 seconds shows as "01:02:05", and 12345 m as "12.35" followed by "kms".
        assertEquals("01:02:05", text(row, R.id.tvTime));
        assertEquals("12.35kms", text(row, R.id.tvKMS));
        // Only the HH:mm dd MMM yy shape is checked, because the date itself is set by the
        // backend.
        assertTrue(text(row, R.id.tvDateTime), text(row, R.id.tvDateTime).matches("\\d\\d:\\d\\d \\d\\d \\w{3} \\d\\d"));
        assertEquals("Beta", text(list(activity, 1).getChildAt(0), R.id.tvAddress));
        assertEquals("00:10:00", text(list(activity, 1).getChildAt(0), R.id.tvTime));

        // A recycled row shows no earlier route's map.
        View lost = list(activity, 1).getChildAt(0);
        ImageView map = lost.findViewById(R.id.ivLocationMap);
        // Puts a bitmap into the map view and then rebinds position 0; the bind must reset the
        // view to placeholder_big.
        map.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        list(activity, 1).getAdapter().bindViewHolder(list(activity, 1).getChildViewHolder(lost), 0);
        assertEquals(R.drawable.placeholder_big, shadowOf(map.getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.cardlist_item).performClick();
        // started is used because a row click reaches its intent only after the looper delivers
        // the permission result.
        Intent detail = started(activity);
        assertEquals(ActRouteDetailNavigation.class.getName(), detail.getComponent().getClassName());
        assertEquals(ownRoute, detail.getStringExtra(App.ITAG_RID));

        row.findViewById(R.id.ivDotMenu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // tvTag1 is the navigation entry: it opens the route with ITAG_DATA "AutoNavigation".
        sheet.findViewById(R.id.tvTag1).performClick();
        Intent navigation = started(activity);
        assertEquals(ownRoute, navigation.getStringExtra(App.ITAG_RID));
        assertEquals("AutoNavigation", navigation.getStringExtra(App.ITAG_DATA));

        row.findViewById(R.id.ivDotMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTag2).performClick();
        // tvTag2 shares: a chooser whose wrapped intent carries a text containing the row's time.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("01:02:05"));
    }

    @Test
    public void routeDetailLostCountOpensTheOwnersLostTab() throws Exception {
        // The Picasso provider is set up before the detail screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActRouteDetailNavigation.class);
        intent.putExtra(App.ITAG_RID, otherRoute);
        final ActRouteDetailNavigation detail = Robolectric.buildActivity(ActRouteDetailNavigation.class, intent).setup().get();
        // The owner's name showing marks the detail screen as loaded.
        TestSupport.waitFor(() -> detail.findViewById(R.id.tvLostRt) != null && text(detail.getWindow().getDecorView(), R.id.tvUserName).equals("owner"));
        detail.findViewById(R.id.tvLostRt).performClick();
        final ActMyRoute activity = start(detail, ActMyRoute.class);
        // The lost count opens ActMyRoute for the route's owner with the lost tab, position 1,
        // selected.
        assertEquals(owner[0], activity.getIntent().getStringExtra(App.ITAG_OTHER_UID));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabLayout)).getSelectedTabPosition());

        // For the owner, the conquered list holds Beta and the lost page shows its no-data views
        // instead of rows.
        TestSupport.waitFor(() -> page(activity, 0) != null && page(activity, 1) != null && list(activity, 0).getChildCount() == 1
                && page(activity, 1).findViewById(R.id.llNodataTag).getVisibility() == View.VISIBLE);
        View page = page(activity, 1);
        assertEquals("No lost route found.", text(page, R.id.tvNodataTag));
        assertEquals("Challenge Route", text(page, R.id.btn_create_rout));
        assertEquals("Beta", text(list(activity, 0).getChildAt(0), R.id.tvAddress));
        page.findViewById(R.id.btn_create_rout).performClick();
        // The no-data button starts the dashboard.
        assertEquals(ActDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A tab shown again asks for its list; left before the (empty) answers, nothing breaks.
        Intent newcomer = new Intent(activity.getIntent()).putExtra(App.ITAG_OTHER_UID, register("newcomer")[0]);
        ActivityController<ActMyRoute> again = Robolectric.buildActivity(ActMyRoute.class, newcomer).setup();
        for (Fragment f : again.get().getSupportFragmentManager().getFragments()) {
            // Marking each fragment visible makes it ask for its list.
            f.setUserVisibleHint(true);
        }
        // The screen is destroyed before those answers can arrive.
        again.pause().stop().destroy();
        // About a second of looper steps and real sleeps lets the late answers be delivered; the
        // test passes as long as none of them throws.
        for (int i = 0; i < 100; i++) {
            TestSupport.step();
            Thread.sleep(10);
        }
    }
}
