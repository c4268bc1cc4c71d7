// Stand-in for the Skobbler SDK's SKMapSurfaceView: records what the app puts on the map (centre,
// zoom, annotations by unique id) in plain fields a test can read.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws nothing in this stub, unlike the real map view; it only keeps centre, zoom and annotations
 * in fields.
 */
public class SKMapSurfaceView {
    public SKCoordinate center;
    public float zoom;
    public final List<SKAnnotation> annotations = new ArrayList<>();
    private final SKMapSettings mapSettings = new SKMapSettings();

    public void centerMapOnPosition(SKCoordinate coordinate) {
        this.center = coordinate;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    // An annotation with the unique id of one already shown replaces it.
    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        deleteAnnotation(annotation.uniqueID);
        annotations.add(annotation);
    }

    public void deleteAnnotation(int uniqueID) {
        for (Iterator<SKAnnotation> it = annotations.iterator(); it.hasNext(); ) {
            if (it.next().uniqueID == uniqueID) {
                it.remove();
            }
        }
    }

    // Removes everything drawn over the map.
    public void clearAllOverlays() {
        annotations.clear();
    }
}
