// Stand-in for the Skobbler SDK's SKMapSurfaceListener: map surface and map touch callbacks.
package com.skobbler.ngx.map;

import android.graphics.Bitmap;

public interface SKMapSurfaceListener {
    void onSurfaceCreated(SKMapViewHolder mapHolder);

    void onActionPan();

    void onActionZoom();

    void onMapRegionChanged(SKCoordinateRegion region);

    void onMapRegionChangeStarted(SKCoordinateRegion region);

    void onMapRegionChangeEnded(SKCoordinateRegion region);

    void onDoubleTap(SKScreenPoint point);

    void onSingleTap(SKScreenPoint point);

    void onRotateMap();

    void onLongPress(SKScreenPoint point);

    void onMapActionDown(SKScreenPoint point);

    void onMapActionUp(SKScreenPoint point);

    void onMapPOISelected(SKMapPOI mapPOI);

    void onAnnotationSelected(SKAnnotation annotation);

    void onCustomPOISelected(SKMapCustomPOI customPOI);

    void onPOIClusterSelected(SKPOICluster poiCluster);

    void onCompassSelected();

    void onCurrentPositionSelected();

    void onObjectSelected(int objectID);

    void onInternationalisationCalled(int result);

    void onBoundingBoxImageRendered(int status);

    void onGLInitializationError(String errorMessage);

    void onScreenshotReady(Bitmap screenshot);

    void onInternetConnectionNeeded();
}
