/*
 * Turns a Directions JSON answer into drawable point lists. parse walks routes, then legs, then
 * steps, and passes each step's encoded polyline to decodePoly. It adds the decoded points, in
 * order, to one list per route, storing each coordinate as a String. Any exception stops the walk:
 * routes that are already complete are returned, and the route in progress is dropped.
 */
package com.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses a Google Directions answer: one list of points per route, built from the encoded
 * polyline of every step of every leg, each point a map with "lat" and "lng".
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        // Consecutive steps usually share their joining point, so it can appear
                        // twice in the path.
                        for (double[] point : decodePoly(polyline)) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(point[0]));
                            hm.put("lng", Double.toString(point[1]));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or malformed "routes" array gives an empty list instead of an exception.
        return routes;
    }

    /**
     * Decodes a Google encoded polyline into {lat, lng} pairs.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 yields 5 bits of value in its low bits (0x1f). Bit 0x20
                // means another character of the same number follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // A low bit of 1 marks a negative value. For example, result 2 becomes +1 and result 3
            // becomes ~1 = -2. The decoded number is a change from the previous point, added to
            // the running latitude.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The longitude is decoded the same way, straight after the latitude, so each point
            // uses two numbers in a row.
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // The running totals are in units of 1e-5 degrees, so a sum of 3850000 gives 38.5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
