/*
 * Pulls the single encoded overview line of the first route out of a Directions JSON answer,
 * without decoding it, so it can be placed directly in a static map's "enc:" path.
 */
package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the encoded overview polyline of the first route of a Google Directions answer, for a
 * static map's "enc:" path.
 */
public class PolylineEncodedJSONParser {

    /**
     * Throws when the answer holds no route, so callers keep their placeholder.
     */
    public String parse(JSONObject jObject) throws JSONException {
        // Later routes are ignored. A missing key, an empty routes array or a non-string value all
        // raise JSONException.
        return jObject.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points");
    }
}
