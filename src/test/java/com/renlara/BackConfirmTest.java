/*
 * Checks that pressing back on four screens asks before leaving. The create-route and Stop-mode
 * capture screens use a popup with tvOk and tvCancel views, while route detail and challenge use
 * an AlertDialog. setUp registers an owner and a rider through the backend, gives the owner one
 * route and signs the rider in, so every screen has a route id and a user to load. Each test
 * builds its activity, waits until the screen shows loaded data, then runs a shared helper that
 * taps No and then Yes. No must leave the activity alive with nothing started; Yes must start the
 * dashboard or finish the screen.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.utils.AppFlags;
import com.utils.PreferencesKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Each back confirmation: No stays on the screen, Yes leaves where the screen's code says. */
@RunWith(RobolectricTestRunner.class)
public class BackConfirmTest {

    /**
     * Application context, set in setUp and used to build the intents the tests start.
     */
    Context app;
    /**
     * Id of the owner's "Gamma" route from setUp; route detail and challenge receive it as
     * App.ITAG_RID.
     */
    String rid;

    /** Lets ms pass at once, then runs what is due (a running stopwatch makes small steps slow). */
    static void later(int ms) {
        // Moving the shadow clock by the whole amount first makes every message delayed by up to
        // ms due at once, so one step runs them all.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        TestSupport.step();
    }

    /** popup_exit (create route, capture in Stop mode): No closes it after 500 ms; Yes opens the dashboard on top. */
    static void popupNoThenYes(Activity activity, Runnable back) {
        // The caller supplies back because the screens are reached differently: create route
        // through onBackPressed, capture through a dispatched back key.
        back.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both screens must show the same create-route message, so the text is compared with the
        // string resource rather than a literal.
        assertEquals(activity.getString(R.string.alert_create_route_back), ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.tvCancel).performClick();
        // 600 ms is past the 500 ms after which the popup closes; checking isShowing sooner would
        // still see it open.
        later(600);
        assertFalse(dialog.isShowing());
        // getNextStartedActivity takes the intent off the shadow's queue, so null proves No
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The second press opens a new popup, and getLatestDialog returns that newest one.
        back.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        later(600);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActDashboard.class.getName(), next.getComponent().getClassName());
        // The flag is tested with a mask because other flags may be set on the same intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** AlertDialog (route detail, challenge): No keeps the screen; Yes finishes it. */
    static void alertNoThenYes(Activity activity, int title) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        // BUTTON_NEGATIVE is the No button; step runs the dismissal the click posts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.step();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.step();
        // This helper never reads started activities, so a caller can still check what Yes started
        // after it returns.
        assertTrue(activity.isFinishing());
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the screens that ask for them go on
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is switched on for the shadow LocationManager so the screens find a live provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The route belongs to the owner while the rider is signed in, so each screen shows
        // another user's route.
        String[] owner = MyRouteJobsTest.register("owner"), rider = MyRouteJobsTest.register("rider");
        // Time "900" and length "3000" are stored with the route; the challenge test waits for 900
        // seconds shown as "00:15:00".
        rid = MyRouteJobsTest.addRoute(owner, "Gamma", "900", "3000");
        App.sharePrefrences.setPref(PreferencesKeys.strUserId, rider[0]);
        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, rider[1]);
    }

    @Test
    public void createRouteAsksWhileRiding() throws Exception {
        final ActCreateRoute create = Robolectric.buildActivity(ActCreateRoute.class).setup().get();
        // The Stop button showing marks the create-route screen as ready, and only then is back
        // expected to ask.
        TestSupport.waitFor(() -> create.findViewById(R.id.ivStop) != null && create.findViewById(R.id.ivStop).getVisibility() == View.VISIBLE);
        popupNoThenYes(create, new Runnable() {
            public void run() {
                create.onBackPressed();
            }
        });
    }

    @Test
    public void captureInStopModeAsksOnTheBackKey() throws Exception {
        // Stop mode as the create-route screen opens it.
        Intent stop = new Intent(app, ActCapture.class);
        // ITAG_FROM "ActCreateRoute" together with the "Stop" photo name opens capture in Stop
        // mode; the start and end points match the coordinates setUp's route was stored with.
        stop.putExtra(App.ITAG_FROM, "ActCreateRoute");
        stop.putExtra(AppFlags.tagCreateRouteSavePhotoName, "Stop");
        stop.putExtra(AppFlags.tagStPtLat, "48.1");
        stop.putExtra(AppFlags.tagStPtLng, "11.5");
        stop.putExtra(AppFlags.tagEnPtLat, "48.11");
        stop.putExtra(AppFlags.tagEnPtLng, "11.52");
        final ActCapture capture = Robolectric.buildActivity(ActCapture.class, stop).setup().get();
        // Runs the work that setup posted, so the screen is settled before the back key arrives.
        TestSupport.step();
        popupNoThenYes(capture, new Runnable() {
            public void run() {
                // Only ACTION_DOWN is sent, so the screen has to react to the key-down alone.
                capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    @Test
    public void routeDetailAsksThenCloses() throws Exception {
        Intent intent = new Intent(app, ActRouteDetailNavigation.class).putExtra(App.ITAG_RID, rid);
        final ActRouteDetailNavigation detail = Robolectric.buildActivity(ActRouteDetailNavigation.class, intent).setup().get();
        // "Gamma" is the locality setUp stored, so the route has loaded once tvStreet shows it.
        TestSupport.waitFor(() -> detail.findViewById(R.id.tvStreet) != null && ((TextView) detail.findViewById(R.id.tvStreet)).getText().toString().equals("Gamma"));
        alertNoThenYes(detail, R.string.exit_nav_title);
    }

    @Test
    public void challengeAsksThenReturnsToDashboard() throws Exception {
        Intent intent = new Intent(app, ActChallangeNavigation.class).putExtra(App.ITAG_RID, rid);
        final ActChallangeNavigation challenge = Robolectric.buildActivity(ActChallangeNavigation.class, intent).setup().get();
        // 900 seconds is 0 h 15 min 0 s, so "00:15:00" shows that the route's time has arrived.
        TestSupport.waitFor(() -> challenge.findViewById(R.id.tvTimeFromStartPoint) != null
                && ((TextView) challenge.findViewById(R.id.tvTimeFromStartPoint)).getText().toString().contains("00:15:00"));
        alertNoThenYes(challenge, R.string.exit_challange_title);
        // The challenge also starts the dashboard on Yes, checked here because alertNoThenYes
        // leaves the started activity unread.
        assertEquals(ActDashboard.class.getName(), shadowOf(challenge).getNextStartedActivity().getComponent().getClassName());
    }
}
