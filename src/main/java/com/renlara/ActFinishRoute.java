/*
 * Shows the totals of a finished route, read from intent extras, and sends the user back to the
 * dashboard. Distance arrives as a metre string and time as a second string, and App helpers
 * convert both for display. A missing or empty extra leaves its field as laid out.
 */
package com.renlara;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.utils.AppFlags;

/**
 * Summary after a route is uploaded: start and end localities, distance and time. Done (or back)
 * returns to the dashboard.
 */
public class ActFinishRoute extends BaseActivity {

    TextView tvStartLocality, tvEndLocality, tvTotalKM, tvTotalTime;
    Button btnDone;

    String TAG = "==ActFinishRoute==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.act_finish_route, llContainerSub);
        try {
            App.showLog(TAG);
            initialization();
            setOrientation();
            setRouteData();
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDashboard();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        try {
            tvTitle.setText(getString(R.string.strScrFinishRoute));
            tvStartLocality = (TextView) findViewById(R.id.tvStartLocality);
            tvEndLocality = (TextView) findViewById(R.id.tvEndLocality);
            tvTotalKM = (TextView) findViewById(R.id.tvTotalKM);
            tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
            btnDone = (Button) findViewById(R.id.btnDone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRouteData() {
        try {
            Intent intent = getIntent();
            // Both totals arrive as strings; when a value is null or empty, its conversion below
            // is skipped.
            String strMeters = intent.getStringExtra(AppFlags.tagTotalRouteKM);
            String strSeconds = intent.getStringExtra(AppFlags.tagTotalRouteTime);
            App.showLog(TAG + "==meters==" + strMeters + "==seconds==" + strSeconds);

            tvStartLocality.setText(intent.getStringExtra(AppFlags.tagStPtLocality));
            tvEndLocality.setText(intent.getStringExtra(AppFlags.tagEnPtLocality));
            if (strMeters != null && strMeters.length() > 0) {
                // Metres become kilometres with two decimals, so "1500" shows as "1.50 kms".
                tvTotalKM.setText(App.convertMeterToKMString(Float.parseFloat(strMeters)) + " kms");
            }
            if (strSeconds != null && strSeconds.length() > 0) {
                // Seconds become HH:MM:SS, so "3725" gives "01:02:05". Non-numeric text throws and
                // is caught, but the distance set above stays on screen.
                tvTotalTime.setText(App.convertSecondToHHMMString(Integer.parseInt(strSeconds)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDashboard() {
        Intent intent = new Intent(this, ActDashboard.class);
        // CLEAR_TOP closes the screens stacked above a dashboard already in the task; finish()
        // closes this screen in any case.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        App.myStartActivity(this, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leads to the dashboard, not to the previous screen.
        openDashboard();
    }
}
