// Stand-in for Google Maps' SupportMapFragment: an empty view; getMapAsync hands its GoogleMap to the
// callback on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    // Created on the first getMapAsync that finds the fragment attached; readable by a run.
    public GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // No main-thread check here, whereas Google Maps throws IllegalStateException when this is
        // called off the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    map = new GoogleMap(getActivity().getApplicationContext());
                }
                callback.onMapReady(map);
            }
        });
    }
}
