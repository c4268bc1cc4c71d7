// Stand-in for the Skobbler SDK's SKMapViewHolder: the layout view holding the map; resuming it
// creates the map surface and reports it to the listener on the main thread.
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {
    private final SKMapSurfaceView mapSurfaceView = new SKMapSurfaceView();
    private SKMapSurfaceListener mapSurfaceListener;
    private boolean surfaceCreated;

    public SKMapViewHolder(Context context) {
        super(context);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapSurfaceListener(SKMapSurfaceListener listener) {
        this.mapSurfaceListener = listener;
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    /**
     * Creates no map surface in this stub; it only posts onSurfaceCreated once per resume.
     */
    public void onResume() {
        if (mapSurfaceListener == null || surfaceCreated) {
            return;
        }
        surfaceCreated = true;
        final SKMapSurfaceListener listener = mapSurfaceListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSurfaceCreated(SKMapViewHolder.this);
            }
        });
    }

    // The surface is lost while paused and created again by the next onResume.
    public void onPause() {
        surfaceCreated = false;
    }
}
