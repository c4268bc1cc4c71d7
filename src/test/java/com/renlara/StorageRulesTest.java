/*
 * Checks what the app's DatabaseHelper and preferences helper keep and give back, on Robolectric's
 * application context, and how App picks between stored and default text. Each test works on its
 * own fresh application, so rows and preferences from one test do not reach another.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.utils.DatabaseHelper;
import com.utils.PreferencesKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the entry jobs rest on: label/alert storage order, the preferences array, text fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    /**
     * Joins the message column of every row with commas and closes the cursor; no rows give an
     * empty string.
     */
    private static String messages(Cursor cursor) {
        String s = "";
        while (cursor.moveToNext()) {
            s += (s.isEmpty() ? "" : ",") + cursor.getString(cursor.getColumnIndex("message"));
        }
        cursor.close();
        return s;
    }

    @Test
    public void labelsAndAlertsReadBackPerScreenInInsertionOrder() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.insertLabelsAll("TrUserMainScreen", "label0", "b");
        helper.insertLabelsAll("OtherScreen", "label0", "x");
        helper.insertLabelsAll("TrUserMainScreen", "label1", "a");
        // Labels of another screen are kept apart, and the two rows for TrUserMainScreen come back
        // as inserted, b before a, not in order of their texts.
        assertEquals("b,a", messages(helper.getLabels("TrUserMainScreen")));

        // Alerts keep the order they came in (index order), not the order of their keys as text.
        for (int i = 0; i < 12; i++) {
            helper.insertAlertAll("" + i, "m" + i);
        }
        // Keys run "0" to "11", so text order would put m10 and m11 right after m1; the expected
        // string proves index order.
        assertEquals("m0,m1,m2,m3,m4,m5,m6,m7,m8,m9,m10,m11", messages(helper.getAlert()));

        // Clearing one table leaves the other; refilled rows come back in their new order.
        helper.deleteTableData("TBL_LABEL");
        helper.deleteTableData("TBL_OTHER");
        helper.insertLabelsAll("TrUserMainScreen", "label0", "c");
        assertEquals("c", messages(helper.getLabels("TrUserMainScreen")));
        // Clearing the labels leaves all 12 alerts in place.
        assertEquals(12, helper.getAlert().getCount());
        helper.deleteTableData("TBL_ALERT");
        assertEquals("", messages(helper.getAlert()));
    }

    @Test
    public void alertArrayInPreferencesReadsOnlyWithinItsStoredSize() {
        Context context = RuntimeEnvironment.getApplication();
        String key = PreferencesKeys.arrayAert;
        App.sharePrefrences.saveArray(context, new String[]{"a", "b", "c"}, key);
        // The size read back is the count of the array that was saved.
        assertEquals(3, App.sharePrefrences.getArraySize(context, key));
        // Index 3 lies past the stored size and -1 before it; both read as empty strings, giving
        // a|c||.
        assertEquals("a|c||", App.sharePrefrences.loadArrayValue(key, 0) + "|" + App.sharePrefrences.loadArrayValue(key, 2)
                + "|" + App.sharePrefrences.loadArrayValue(key, 3) + "|" + App.sharePrefrences.loadArrayValue(key, -1));

        // ActUserMain removes only the bare key before saving the new list: the old items beyond
        // the new size must no longer be readable.
        context.getSharedPreferences(App.PREF_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
        assertEquals(0, App.sharePrefrences.getArraySize(context, key));
        // With the size entry removed, even index 0 reads empty, so reads depend on the stored
        // size and not on which items still exist.
        assertEquals("", App.sharePrefrences.loadArrayValue(key, 0));
        App.sharePrefrences.saveArray(context, new String[]{"x", "y"}, key);
        assertEquals(2, App.sharePrefrences.getArraySize(context, key));
        // Index 2 lies past the new size of 2 and reads empty even though an item c was once
        // stored there.
        assertEquals("x|y|", App.sharePrefrences.loadArrayValue(key, 0) + "|" + App.sharePrefrences.loadArrayValue(key, 1)
                + "|" + App.sharePrefrences.loadArrayValue(key, 2));
    }

    @Test
    public void storedTextElseDefault() {
        // Null, empty and blank stored text all fall back to the default; only text with a
        // non-space character is used as it is.
        assertEquals("Login|login|login|login", App.setLabelText("Login", "login") + "|" + App.setLabelText(null, "login")
                + "|" + App.setLabelText("", "login") + "|" + App.setLabelText("  ", "login"));
        assertEquals("Yes|yes|yes|yes", App.setAlertText("Yes", "yes") + "|" + App.setAlertText(null, "yes")
                + "|" + App.setAlertText("", "yes") + "|" + App.setAlertText(" ", "yes"));
    }
}
