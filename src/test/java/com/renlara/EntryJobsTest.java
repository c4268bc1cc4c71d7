package com.renlara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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

@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useBackend();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changeLanguageRefetchesLabelsAndRelabels() throws Exception {
        App.sharePrefrences.setPref(PreferencesKeys.strLid, "1");
        final ActUserMain activity = Robolectric.buildActivity(ActUserMain.class).setup().get();
        TestSupport.waitFor(() -> activity.arrayListLanguage.size() == 2);

        activity.findViewById(R.id.tvChangeLanguage).performClick();
        final Dialog sheet = ShadowDialog.getLatestDialog();
        final RecyclerView list = sheet.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();

        TestSupport.waitFor(() -> !text(activity, R.id.tvLogin).equals("login"));
        assertEquals("2", App.sharePrefrences.getStringPref(PreferencesKeys.strLid));
        System.out.println(text(activity, R.id.tvLogin) + " / " + text(activity, R.id.tvRegister));
        TestSupport.waitFor(() -> App.sharePrefrences.getArraySize(activity, PreferencesKeys.arrayAert) == 97);
    }
}
