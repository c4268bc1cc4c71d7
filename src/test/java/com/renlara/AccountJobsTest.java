/*
 * Robolectric tests that drive the login, signup and dashboard screens and call the backend API
 * directly. setUp prepares the backend with TestSupport and builds a Retrofit ApiService on
 * App.strBaseHostUrl. The tests use it to create accounts and to check the backend's refusal
 * messages. The helpers open a screen from ActUserMain, read the last snackbar text, and wait for
 * the dashboard to start before checking the stored uid and token. Each test registers a new
 * email, so the tests do not depend on each other's accounts.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.api.ApiService;
import com.api.response.LoginResponse;
import com.api.response.RouteDetailResponse;
import com.utils.AppFlags;
import com.utils.PreferencesKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Login, register, the dashboard; and the backend's answers to bad account requests. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    ApiService api;

    @Before
    public void setUp() throws Exception {
        // This runs before App.strBaseHostUrl is read below, so the API client uses whatever
        // backend TestSupport has set up.
        TestSupport.useBackend();
        api = new Retrofit.Builder().baseUrl(App.strBaseHostUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    private static String newEmail() {
        // The nanoTime suffix gives each call a new address, so registering never hits "already
        // registered", even across repeated runs.
        return "rider" + System.nanoTime() + "@example.org";
    }

    /** Text of the latest snackbar shown in the activity, or null. */
    private static String snackbar(Activity activity) {
        // TestSupport.step() runs first so that a snackbar queued by the last click is in the view
        // tree before it is searched.
        TestSupport.step();
        return lastSnackbar(activity.getWindow().getDecorView());
    }

    private static String lastSnackbar(View view) {
        // The search is depth-first and a later match replaces an earlier one, so the last
        // snackbar text in the tree wins. If none is found, the result is null.
        String found = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inChild = lastSnackbar(((ViewGroup) view).getChildAt(i));
            found = inChild != null ? inChild : found;
        }
        return found;
    }

    /** Taps the entry screen's button and builds the screen it starts. */
    private static <T extends Activity> T openFromEntry(int buttonId, Class<T> screen) {
        ActUserMain main = Robolectric.buildActivity(ActUserMain.class).setup().get();
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The check fails if the button started any other screen. The started intent is then
        // reused, so the new screen gets the same extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start the dashboard, then checks what was stored. */
    private static void assertSignedInAs(final Activity screen, String uid) throws Exception {
        // The sign-in runs asynchronously, so the test polls until a started activity is queued.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ActDashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, App.sharePrefrences.getStringPref(PreferencesKeys.strUserId));
        assertFalse(App.sharePrefrences.getStringPref(PreferencesKeys.strAccessToken).isEmpty());
        // isFinishing shows that the login or signup screen called finish() after opening the
        // dashboard.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginStoresUserAndTokenAndOpensDashboard() throws Exception {
        String email = newEmail();
        String uid = api.register("register", "Lina", email, "secret1").execute().body().uid;
        final ActLogin login = openFromEntry(R.id.tvLogin, ActLogin.class);

        // Empty email: a message, no request.
        login.etPassword.setText("secret1");
        login.btnLogin.performClick();
        // The check happens right after the click with no wait, and the hidden dialog shows that
        // validation stopped the request from being sent.
        assertEquals("Please enter your email.", snackbar(login));
        assertFalse(login.customProgressDialog.isShowing());

        login.etEmail.setText(email);
        login.etPassword.setText("wrong");
        login.btnLogin.performClick();
        // The test waits for the backend's refusal to show, and then checks that no screen was
        // started.
        TestSupport.waitFor(() -> "Invalid email or password".equals(snackbar(login)));
        assertNull(shadowOf(login).peekNextStartedActivity());

        login.etPassword.setText("secret1");
        login.btnLogin.performClick();
        assertSignedInAs(login, uid);
    }

    @Test
    public void registerStoresUserAndTokenAndOpensDashboard() throws Exception {
        String email = newEmail();
        ActSignup signup = openFromEntry(R.id.tvRegister, ActSignup.class);

        signup.etEmail.setText(email);
        signup.etPassword.setText("secret2");
        signup.btnSignup.performClick();
        assertEquals("Please enter your name.", snackbar(signup));
        assertFalse(signup.customProgressDialog.isShowing());

        signup.etName.setText("Omar");
        signup.btnSignup.performClick();
        TestSupport.waitFor(() -> !App.sharePrefrences.getStringPref(PreferencesKeys.strUserId).isEmpty());
        // The uid is taken from a separate login with the same credentials, which also shows that
        // the new account can sign in.
        assertSignedInAs(signup, api.login("login", email, "secret2").execute().body().uid);
    }

    @Test
    public void dashboardOpensCreateRouteAndMyRoutesOfSignedInUser() throws Exception {
        LoginResponse user = api.register("register", "Sami", newEmail(), "secret3").execute().body();
        // Storing the uid and token directly stands in for signing in, so the dashboard opens as
        // that user.
        App.sharePrefrences.setPref(PreferencesKeys.strUserId, user.uid);
        App.sharePrefrences.setPref(PreferencesKeys.strAccessToken, user.accessToken);
        ActDashboard dashboard = Robolectric.buildActivity(ActDashboard.class).setup().get();

        dashboard.btnCreateRoute.performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActCapture.class.getName(), intent.getComponent().getClassName());
        ActCapture capture = Robolectric.buildActivity(ActCapture.class, intent).setup().get();
        // This confirms that the "Start" extra from openCreateRoute reached the capture screen.
        assertEquals("Start", capture.tagCreateRouteSavePhotoName);

        dashboard.btnMyRoute.performClick();
        intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActMyRoute.class.getName(), intent.getComponent().getClassName());
        ActMyRoute myRoute = Robolectric.buildActivity(ActMyRoute.class, intent).setup().get();
        // ActMyRoute must receive the stored uid, which shows that the dashboard reads it from
        // preferences.
        assertEquals(user.uid, myRoute.strUid);
    }

    @Test
    public void backendAnswersBadRequestsWithStatus0AndMessage() throws Exception {
        String email = newEmail();
        assertEquals("1", api.register("register", "Nour", email, "pw").execute().body().status);
        // An unknown op name is refused with status "0". A valid op is refused in the same way
        // when a field is missing, the password is wrong or the email is unknown.
        assertRefused("Unknown op: signin", api.login("signin", email, "pw").execute().body());
        assertRefused("Please fill in all fields", api.login("login", email, "").execute().body());
        assertRefused("Please fill in all fields", api.register("register", " ", newEmail(), "pw").execute().body());
        assertRefused("Invalid email or password", api.login("login", email, "PW").execute().body());
        assertRefused("Invalid email or password", api.login("login", newEmail(), "pw").execute().body());
        // The email differs from the registered one only in letter case, so this shows the backend
        // treats emails as case-insensitive when checking for duplicates.
        assertRefused("This email is already registered", api.register("register", "Nour", email.toUpperCase(), "pw").execute().body());
        RouteDetailResponse route = api.getRouteDetai(App.OP_GETROUTE, "no-such-user", "1", "1", "1", "").execute().body();
        assertEquals("0 Unknown user", route.status + " " + route.msg);
    }

    private static void assertRefused(String msg, LoginResponse body) {
        // String concatenation turns null into "null". For example, a refusal reads "0 Invalid
        // email or password null null", which shows that no uid or token was returned.
        assertEquals("0 " + msg + " null null", body.status + " " + body.msg + " " + body.uid + " " + body.accessToken);
    }
}
