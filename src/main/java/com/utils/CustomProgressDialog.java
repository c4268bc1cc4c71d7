/*
 * Creates a small modal spinner dialog with no title bar and a transparent window, so only the
 * ProgressBar shows over the screen.
 */
package com.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Untitled, transparent dialog holding a spinning ProgressBar, shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        // getWindow() is checked first so that a dialog without a window skips the background
        // change instead of throwing.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The back key and taps outside the dialog do not close it, so the code that shows it must
        // also dismiss it.
        setCancelable(false);
    }
}
