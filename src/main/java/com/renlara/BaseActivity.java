/*
 * Gives every screen a shared frame and a side drawer whose entries start the create-route and
 * my-routes flows. onCreate inflates act_base, looks up the header, title and content container,
 * and prepares a screen-bright wake lock. Both drawer entries close the drawer first and then call
 * openCreateRoute or openMyRoute. Each of those builds an intent marked as coming from
 * "ActDashboard" and starts it through App.myStartActivity. Subclasses can lock the drawer with
 * setEnableDrawer, fix portrait with setOrientation and use a fade transition with
 * animStartActivity.
 */
package com.renlara;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.AppFlags;
import com.utils.PreferencesKeys;

/**
 * Base of the app's screens: a header (rlBaseMainHeader with tvTitle), the container
 * llContainerSub that each screen fills, and a side drawer with the dashboard's two entries.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs, so setEnableDrawer and the drawer click handlers depend on
     * onCreate having run first.
     */
    DrawerLayout drawerLayout;
    RelativeLayout rlBaseMainHeader;
    TextView tvTitle;
    LinearLayout llContainerSub;
    PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rlBaseMainHeader = (RelativeLayout) findViewById(R.id.rlBaseMainHeader);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llContainerSub = (LinearLayout) findViewById(R.id.llContainerSub);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "renlara:screen");
        // With reference counting off, a single release() frees the lock however many times
        // acquire() was called.
        mWakeLock.setReferenceCounted(false);

        findViewById(R.id.tvDrawerCreateRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before the next screen starts, so it is already shut when
                // the user comes back.
                drawerLayout.closeDrawers();
                openCreateRoute();
            }
        });
        findViewById(R.id.tvDrawerMyRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                openMyRoute();
            }
        });
    }

    public void setEnableDrawer(boolean isEnable) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops the user from swiping it open.
        drawerLayout.setDrawerLockMode(isEnable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void animStartActivity() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Create route: the capture screen takes the start photo. */
    public void openCreateRoute() {
        Intent intent = new Intent(this, ActCapture.class);
        intent.putExtra(App.ITAG_FROM, "ActDashboard");
        // The value "Start" tells the capture screen which photo of the route it is taking.
        intent.putExtra(AppFlags.tagCreateRouteSavePhotoName, "Start");
        App.myStartActivity(this, intent);
    }

    /** My routes of the signed-in rider. */
    public void openMyRoute() {
        Intent intent = new Intent(this, ActMyRoute.class);
        intent.putExtra(App.ITAG_FROM, "ActDashboard");
        // This is the uid stored at sign-in, or "" when no user is stored, because getStringPref
        // falls back to an empty string.
        intent.putExtra(App.ITAG_OTHER_UID, App.sharePrefrences.getStringPref(PreferencesKeys.strUserId));
        App.myStartActivity(this, intent);
    }
}
