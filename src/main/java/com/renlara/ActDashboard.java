/*
 * Dashboard screen that inflates its layout into BaseActivity's container, sets the title, enables
 * the drawer and wires two buttons to BaseActivity's openCreateRoute and openMyRoute. The views
 * must be found before the listeners are attached, which is why initialization runs before
 * setClickEvents.
 */
package com.renlara;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The hub after login: create a route or open the signed-in rider's routes.
 */
public class ActDashboard extends BaseActivity {

    Button btnCreateRoute, btnMyRoute;

    String TAG = "==ActDashboard==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before initialization so that findViewById can reach the two buttons.
        ViewGroup.inflate(this, R.layout.act_dashboard, llContainerSub);
        try {
            App.showLog(TAG);
            initialization();
            setOrientation();
            setClickEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        try {
            tvTitle.setText(getString(R.string.strScrDashboard));
            // The drawer is enabled here but turned off on the login and signup screens.
            setEnableDrawer(true);
            btnCreateRoute = (Button) findViewById(R.id.btnCreateRoute);
            btnMyRoute = (Button) findViewById(R.id.btnMyRoute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickEvents() {
        // If a button were missing from the layout, the null reference would throw here and the
        // catch would leave both buttons without listeners.
        try {
            btnCreateRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCreateRoute();
                }
            });
            btnMyRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyRoute();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
