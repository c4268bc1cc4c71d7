/*
 * Checks the App helpers that turn backend values into row texts, and the two Directions parsers,
 * without starting any activity. Timestamps, meters and seconds go in the way the backend sends
 * them, and the exact row texts are expected back. The parsers get a hand-built Directions answer
 * with two routes, then an answer with no routes.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.utils.DirectionsJSONParser;
import com.utils.PolylineEncodedJSONParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** The rules the route rows rest on: their date, km and time texts and the Directions answer's paths. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void rowTextsFromBackendValues() {
        // The seconds are dropped and the date is reordered after the time; a text that does not
        // parse, like "soon", comes back unchanged.
        assertEquals("14:07 05 Mar 24", App.getHHmmddMMMyy("2024-03-05 14:07:09"));
        assertEquals("soon", App.getHHmmddMMMyy("soon"));

        // Meters are divided by 1000 and rounded to two places: 12345 gives 12.345, which becomes
        // "12.35", and 999 gives 0.999, which becomes "1.00".
        assertEquals("12.35", App.convertMeterToKMString(12345f));
        assertEquals("1.00", App.convertMeterToKMString(999f));

        // 3725 = 3600 + 120 + 5 gives "01:02:05"; 100000 = 27 × 3600 + 46 × 60 + 40 gives
        // "27:46:40", so hours do not wrap at 24.
        assertEquals("01:02:05", App.convertSecondToHHMMString(3725));
        assertEquals("00:00:59", App.convertSecondToHHMMString(59));
        assertEquals("27:46:40", App.convertSecondToHHMMString(100000));
    }

    private static String step(String points) {
        // Builds one Directions step that holds only its encoded polyline.
        return "{\"polyline\":{\"points\":\"" + points + "\"}}";
    }

    @Test
    public void directionsAnswerGivesEachRoutesPointsAndOverview() throws Exception {
        // Encoded polylines: (38.5,-120.2); (40.7,-120.95),(43.252,-126.453); (48.1,11.5),(48.11,11.52).
        JSONObject answer = new JSONObject("{\"status\":\"OK\",\"routes\":["
                + "{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"},\"legs\":["
                + "{\"steps\":[" + step("_p~iF~ps|U") + "]},{\"steps\":[" + step("_flwFn`faV_mqNvxq`@") + "]}]},"
                + "{\"overview_polyline\":{\"points\":\"_pqdH_beeAo}@_|B\"},\"legs\":[{\"steps\":[" + step("_pqdH_beeAo}@_|B") + "]}]}]}");

        // Each route's points are the points of all its steps in all its legs, in order: the first
        // route has 1 + 2 = 3.
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(answer);
        assertEquals(2, routes.size());
        assertEquals(3, routes.get(0).size());
        String[][] first = {{"38.5", "-120.2"}, {"40.7", "-120.95"}, {"43.252", "-126.453"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(Double.parseDouble(first[i][0]), Double.parseDouble(routes.get(0).get(i).get("lat")), 1e-9);
            assertEquals(Double.parseDouble(first[i][1]), Double.parseDouble(routes.get(0).get(i).get("lng")), 1e-9);
        }
        // The second point of the second route, its end.
        assertEquals(48.11, Double.parseDouble(routes.get(1).get(1).get("lat")), 1e-9);
        assertEquals(11.52, Double.parseDouble(routes.get(1).get(1).get("lng")), 1e-9);

        // The overview parser returns the first route's overview_polyline string as it stands.
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", new PolylineEncodedJSONParser().parse(answer));

        // An answer without routes (e.g. ZERO_RESULTS): no paths, and the overview throws so the row keeps its placeholder.
        JSONObject none = new JSONObject("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}");
        assertTrue(new DirectionsJSONParser().parse(none).isEmpty());
        try {
            new PolylineEncodedJSONParser().parse(none);
            // fail is reached only if parse returns instead of throwing.
            fail();
        } catch (JSONException expected) {
        }
    }
}
