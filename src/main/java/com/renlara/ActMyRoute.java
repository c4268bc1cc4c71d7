/*
 * Decides whose routes to show, then builds a two-page pager whose fragments each receive the
 * header colour, a route type and that uid. strUid must be set before the adapter is attached,
 * because getItem reads it when each fragment is first created.
 */
package com.renlara;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.renlara.fragment.MyRouteConqueredFragment;
import com.renlara.fragment.MyRouteLostFragment;
import com.utils.PreferencesKeys;

/**
 * A rider's routes in two tabs: conquered (route type 3) and lost (route type 4). The rider is
 * ITAG_OTHER_UID, else the signed-in user; ITAG_DATA "2" (the lost count) opens the Lost tab.
 */
public class ActMyRoute extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    String strUid = "";

    String TAG = "==ActMyRoute==";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.act_my_route, llContainerSub);
        try {
            App.showLog(TAG);
            initialization();
            setOrientation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialization() {
        try {
            tvTitle.setText(getString(R.string.strScrMyRoutes));
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            viewPager = (ViewPager) findViewById(R.id.viewPager);

            // An empty extra counts as absent, so the signed-in user's stored id is used in its
            // place.
            strUid = getIntent().getStringExtra(App.ITAG_OTHER_UID);
            if (strUid == null || strUid.length() == 0) {
                strUid = App.sharePrefrences.getStringPref(PreferencesKeys.strUserId);
            }
            App.showLog(TAG + "==uid==" + strUid);

            viewPager.setAdapter(new MyRoutePagerAdapter(getSupportFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
            // Any other data value, or none, opens the Conquered tab at position 0.
            viewPager.setCurrentItem("2".equals(getIntent().getStringExtra(App.ITAG_DATA)) ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyRoutePagerAdapter extends FragmentPagerAdapter {

        public MyRoutePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both fragments get the same header colour.
            int color = getResources().getColor(R.color.clrHeader);
            if (position == 1) {
                return new MyRouteLostFragment(color, 4, strUid);
            }
            // Every position other than 1 yields the Conquered fragment.
            return new MyRouteConqueredFragment(color, 3, strUid);
        }

        @Override
        public int getCount() {
            // Fixed at two pages; getItem and getPageTitle tell them apart only by position 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 1 ? R.string.strScrTabLost : R.string.strScrTabConquered);
        }
    }
}
