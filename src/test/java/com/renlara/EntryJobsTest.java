/*
 * Drives ActUserMain, the entry screen, against the backend. Its three labels come from the
 * "TrUserMainScreen" rows in DatabaseHelper only once all five are stored; otherwise English
 * defaults show. Picking a language stores its lid in preferences; once a lid exists, another pick
 * shows the progress dialog and refetches both the labels and the arrayAert alert list. Back opens
 * an exit popup whose message and button texts are read from that alert array, with English
 * fallbacks for entries the array is too short to hold.
 */
package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.utils.DatabaseHelper;
import com.utils.PreferencesKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The entry screen's labels, the language change and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
    }

    private static String text(Activity activity, int id) {
        // Reads the text of a TextView in the activity by id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(Activity activity, int... ids) {
        String s = "";
        for (int id : ids) {
            // The separator goes only between texts: ids for "A" and "B" give "A / B".
            s += (s.isEmpty() ? "" : " / ") + text(activity, id);
        }
        return s;
    }

    private static String dialogTexts(Dialog dialog) {
        // The order is message, OK, Cancel, so "Leave the app? / yes / no" means OK reads "yes"
        // and Cancel reads "no".
        return ((TextView) dialog.findViewById(R.id.tvMessage)).getText() + " / "
                + ((TextView) dialog.findViewById(R.id.tvOk)).getText() + " / "
                + ((TextView) dialog.findViewById(R.id.tvCancel)).getText();
    }

    private static ActUserMain start() {
        // Each call builds a new activity, so its labels reflect the database rows as they stand
        // at that moment.
        return Robolectric.buildActivity(ActUserMain.class).setup().get();
    }

    /** Opens the language sheet and taps the row at position. */
    private static void pickLanguage(ActUserMain activity, int position) throws Exception {
        activity.findViewById(R.id.tvChangeLanguage).performClick();
        final RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The backend's language list has two entries, so two child rows mean the sheet has loaded
        // and been laid out.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // Position 0 stores lid "1" and position 1 stores lid "2", as the next test asserts.
        list.getChildAt(position).performClick();
    }

    @Test
    public void entryScreenShowsStoredLabelsElseEnglishDefaults() throws Exception {
        int[] ids = {R.id.tvRegister, R.id.tvLogin, R.id.tvChangeLanguage};
        // No label rows are stored yet, so the English defaults show.
        assertEquals("register / login / change language", texts(start(), ids));

        // Fewer than five rows for the screen: the defaults stay.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String[] labels = {"Sign up", "Sign in", "Language", "English", "Arabic"};
        // Inserts only label0 to label3, leaving the screen one row short of five.
        for (int i = 0; i < 4; i++) {
            helper.insertLabelsAll("TrUserMainScreen", "label" + i, labels[i]);
        }
        assertEquals("register / login / change language", texts(start(), ids));

        // The fifth row completes the set: the next screen shows the stored labels, and the
        // language sheet's header uses the stored "Language".
        helper.insertLabelsAll("TrUserMainScreen", "label4", labels[4]);
        ActUserMain activity = start();
        assertEquals("Sign up / Sign in / Language", texts(activity, ids));
        activity.findViewById(R.id.tvChangeLanguage).performClick();
        assertEquals("Language", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void changeLanguageRefetchesLabelsAndRelabels() throws Exception {
        final ActUserMain activity = start();
        // The sheet would open empty before both languages are loaded.
        TestSupport.waitFor(() -> activity.arrayListLanguage.size() == 2);

        // The first pick (no lid stored yet) only stores the lid: nothing is fetched.
        pickLanguage(activity, 0);
        assertEquals("1", App.sharePrefrences.getStringPref(PreferencesKeys.strLid));
        // No progress dialog and no stored label rows show that the first pick fetched nothing.
        assertFalse(activity.customProgressDialog.isShowing());
        assertEquals(0, activity.helper.getLabels("TrUserMainScreen").getCount());

        pickLanguage(activity, 1);
        assertEquals("2", App.sharePrefrences.getStringPref(PreferencesKeys.strLid));
        // With a lid already stored, the second pick shows the progress dialog right away, before
        // any answer arrives.
        assertTrue(activity.customProgressDialog.isShowing());
        TestSupport.waitFor(() -> text(activity, R.id.tvLogin).equals("تسجيل الدخول"));
        assertEquals("إنشاء حساب / تسجيل الدخول / تغيير اللغة",
                texts(activity, R.id.tvRegister, R.id.tvLogin, R.id.tvChangeLanguage));
        // 97 entries is the full alert list, so index 96 is its last entry, the No text.
        TestSupport.waitFor(() -> App.sharePrefrences.getArraySize(activity, PreferencesKeys.arrayAert) == 97);
        assertEquals("لا", App.sharePrefrences.loadArrayValue(PreferencesKeys.arrayAert, 96));
    }

    @Test
    public void backShowsExitDialogWithStoredAlertsElseFallbacks() throws Exception {
        // A stored array too short for 95 and 96: those two fall back to English.
        Context context = RuntimeEnvironment.getApplication();
        // 95 entries fill indices 0 to 94, so 95 and 96, the button texts, are missing.
        String[] alerts = new String[95];
        for (int i = 0; i < alerts.length; i++) {
            alerts[i] = "Alert " + i;
        }
        // Index 94 holds the exit message the popup shows.
        alerts[94] = "Leave the app?";
        App.sharePrefrences.saveArray(context, alerts, PreferencesKeys.arrayAert);
        final ActUserMain first = start();
        first.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave the app? / yes / no", dialogTexts(dialog));
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the popup; the activity keeps running.
        assertFalse(first.isFinishing());

        // The full list from the backend replaces the short one; the next entry screen reads it.
        first.asyncScreenAlertsToDatabase();
        TestSupport.waitFor(() -> App.sharePrefrences.getArraySize(context, PreferencesKeys.arrayAert) == 97);
        ActUserMain second = start();
        second.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit? / Yes / No", dialogTexts(dialog));
        dialog.findViewById(R.id.tvOk).performClick();
        // OK on the exit popup finishes the entry screen.
        assertTrue(second.isFinishing());
    }
}
