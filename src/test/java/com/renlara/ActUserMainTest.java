package com.renlara;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActUserMainTest {

    @Test
    public void entryScreenShowsItsLabels() {
        ActUserMain activity = Robolectric.buildActivity(ActUserMain.class).setup().get();
        assertEquals("login", ((TextView) activity.findViewById(R.id.tvLogin)).getText().toString());
        assertEquals("register", ((TextView) activity.findViewById(R.id.tvRegister)).getText().toString());
        assertEquals("change language", ((TextView) activity.findViewById(R.id.tvChangeLanguage)).getText().toString());
    }
}
