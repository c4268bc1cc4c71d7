package com.renlara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The README's start: runs the app with Robolectric as its host against the backend stand-in
 * (in-process, or the one -Drenlara.host names), from the entry screen ActUserMain. After each step it prints the texts on the screen and writes
 * a picture of it to target/screen-N.png. Steps come from -Dsteps, separated by ';':
 * tap:ID (a view of the screen or of the dialog on top; ID#N for the N-th row of a list),
 * type:ID=TEXT, back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity activity;
    private int screen;

    @Test
    public void start() throws Exception {
        if (System.getProperty("renlara.host") == null) {
            TestSupport.useBackend();
        }
        System.out.println("backend stand-in at " + App.strBaseHostUrl);
        activity = Robolectric.buildActivity(ActUserMain.class).setup().get();
        show();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            String[] parts = step.trim().split(":", 2);
            if (parts[0].equals("back")) {
                activity.onBackPressed();
            } else if (parts[0].equals("type")) {
                String[] value = parts[1].split("=", 2);
                ((TextView) find(value[0])).setText(value[1]);
            } else {
                find(parts[1]).performClick();
            }
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            }
            show();
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String name) {
        String[] parts = name.split("#");
        int id = activity.getResources().getIdentifier(parts[0], "id", "com.renlara");
        View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        collect(root, id, found);
        return found.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    private void collect(View view, int id, ArrayList<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Lets the screen's requests answer, about a second. */
    private void settle() throws Exception {
        for (int i = 0; i < 100; i++) {
            TestSupport.step();
            Thread.sleep(10);
        }
    }

    private void show() throws Exception {
        settle();
        View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + (dialog() != null ? " (dialog)" : ""));
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + screen++ + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("   " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
