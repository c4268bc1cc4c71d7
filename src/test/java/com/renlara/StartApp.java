/*
 * Drives the app through a script of steps under Robolectric and plays the system around it.
 * start() prepares providers, permissions and GPS, then opens the entry screen. For each step it
 * performs the input and calls follow(). follow() repeats pass(), services() and the start, finish
 * and resume handling until a round changes nothing, then calls show() to print and draw the top
 * window. The task list is the shared state: open() pushes a Screen, close() removes one and
 * stores its result on the asker's Screen, and follow() delivers that result when the asker is
 * back on top. The camera field holds a pending capture from open() until a photo step, and while
 * it is set no screen is resumed.
 */
package com.renlara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's start: runs the app with Robolectric as its host against the backend stand-in
 * (in-process, or the one -Drenlara.host names), from the entry screen ActUserMain, and plays the
 * rest of Android's part: the manifest's providers, the rider's Allow, the task of screens with
 * their results, started services, the camera app and the GPS. After each step it prints the texts
 * on the screen and writes a picture of it to target/screen-N.png. Steps come from -Dsteps,
 * separated by ';': tap:ID (a view of the screen or of the dialog on top; ID#N for the N-th row of
 * a list), type:ID=TEXT, back (the back key), photo (the camera app answers the pending capture),
 * gps:LAT,LNG[,SPEED] (one GPS fix), wait:SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.Pictures.class)
public class StartApp {

    /** As on the platform, MediaStore.Images.Media.getBitmap decodes the Uri's picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        /**
         * The stream is closed even when decoding fails; a stream that holds no decodable picture
         * gives null, as BitmapFactory.decodeStream does.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A screen of the task: its state (0 resumed, 1 paused, 2 stopped), who asked for its result, and a result for it. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        /**
         * Only grows while the screen is in the task: pause() keeps the larger of the old and new
         * state, and only follow() sets it back to 0 when it resumes the screen.
         */
        int state;
        /**
         * The activity that started this screen for a result, or null; close() matches it by
         * identity against the activities of the remaining screens.
         */
        Activity asker;
        /**
         * The intent that started this screen; close() hands it to the asker as resultFor, so
         * onActivityResult can be matched to its request.
         */
        Intent request;
        /**
         * Non-null means a result is waiting: follow() passes it to receiveResult the next time
         * this screen is brought back on top, then clears it.
         */
        Intent resultFor;
        int resultCode;
        Intent resultData;
    }

    /**
     * The back stack, bottom first; top() is its last element, so top() may only be used while the
     * list is non-empty.
     */
    private final ArrayList<Screen> task = new ArrayList<>();
    /**
     * Running services keyed by class name, so a later start of the same class reaches the
     * existing instance instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    /**
     * The ACTION_IMAGE_CAPTURE intent waiting for a photo step, or null when no capture is
     * pending.
     */
    private Intent camera;
    /**
     * screen numbers the pictures and grows by one per show(); startId numbers the startCommand
     * calls, the first being 1.
     */
    private int screen, startId;

    @Test
    public void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik"); // as on a device, Retrofit hands its answers to the main thread, whichever backend
        // Without renlara.host, TestSupport.useBackend starts the in-process backend and points
        // App's URLs at it; otherwise the URLs are left as they are.
        if (System.getProperty("renlara.host") == null) {
            TestSupport.useBackend();
        }
        System.out.println("backend stand-in at " + App.strBaseHostUrl);
        app = RuntimeEnvironment.getApplication();
        // As Android starts the app: the manifest's providers; the rider allows what it asks; GPS is on.
        PackageInfo manifest = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // Each provider the manifest declares is built and created with its ProviderInfo, so
        // content resolver calls to its authority reach it.
        for (ProviderInfo provider : manifest.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        // Every permission the manifest requests counts as granted, so the app's permission checks
        // pass without any dialog.
        shadowOf(app).grantPermissions(manifest.requestedPermissions);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open(new Intent(app, ActUserMain.class), null);
        // Runs once before any step, so the entry screen's own starts and requests settle and
        // screen 0 is pictured first.
        follow();
        // An unset steps property splits into one empty string, which the blank check skips, so
        // the run ends after the first picture.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("-- " + step.trim());
            // The limit of 2 keeps any later ':' in the argument, e.g. type:note=a:b gives the
            // parts type and note=a:b.
            String[] parts = step.trim().split(":", 2);
            if (parts[0].equals("back")) {
                // A showing dialog is the focused window over the activity, so it gets the key
                // first.
                Window.Callback window = dialog() != null ? dialog() : top().controller.get();
                // Both a down and an up event are sent because the back action is taken on the up
                // of a key whose down was tracked.
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (parts[0].equals("type")) {
                // The limit of 2 lets the text itself contain '=': type:code=a=b puts a=b into the
                // view with id code.
                String[] value = parts[1].split("=", 2);
                // An unknown view only prints a note inside find(); the step then does nothing
                // beyond follow().
                if (find(value[0]) != null) {
                    ((TextView) find(value[0])).setText(value[1]);
                }
            } else if (parts[0].equals("photo")) {
                photo();
            } else if (parts[0].equals("gps")) {
                gps(parts[1].split(","));
            } else if (parts[0].equals("wait")) {
                // Seconds may be fractional: wait:1.5 lets 1500 ms of looper time pass.
                pass((long) (Double.parseDouble(parts[1]) * 1000));
            } else if (find(parts[1]) != null) {
                find(parts[1]).performClick();
            }
            follow();
            // An empty task means the last screen finished; follow() has then skipped show(), and
            // the run stops here.
            if (task.isEmpty()) {
                System.out.println("== the app is closed");
                return;
            }
        }
    }

    /** The camera app answers the pending capture: a picture in two colours, wider than high, at EXTRA_OUTPUT. */
    private void photo() throws Exception {
        if (camera == null) {
            System.out.println("   no capture is asked for");
            return;
        }
        // The capture intent names where the picture must go; writing it through the content
        // resolver to that Uri is what a camera app does.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        RecordRouteTest.writeShot(app.getContentResolver().openOutputStream(output));
        // The result is only stored on the asking screen, which is still on top; follow() delivers
        // it once camera is null again and the screen resumes.
        top().resultFor = camera;
        top().resultCode = Activity.RESULT_OK;
        camera = null;
    }

    private void gps(String[] values) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(values[0]));
        fix.setLongitude(Double.parseDouble(values[1]));
        // Speed defaults to 0 when the step gives only two values: gps:45.1,7.6,3 gives latitude
        // 45.1, longitude 7.6 and 3 m/s.
        fix.setSpeed(values.length > 2 ? Float.parseFloat(values[2]) : 0);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp comes from the simulated clock, so it agrees with what the
        // app reads from SystemClock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(fix);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** After a step, does what Android does until nothing is left: services, started screens, finished screens. */
    private void follow() throws Exception {
        // The loop repeats while the last round changed something; each round first lets 1 s of
        // looper time pass so posted work and backend answers can arrive.
        boolean moved = true;
        while (moved && !task.isEmpty()) {
            pass(1000);
            services();
            moved = false;
            // Only the top screen's starts are read, one per round; a further start waits for the
            // next round, which moved makes sure of.
            IntentForResult started = shadowOf(top().controller.get()).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(top().controller.get()).getNextStartedActivity(); // the same start, in the other list
                // A requestCode of -1 marks a plain startActivity, so no asker is recorded and no
                // result will be routed back.
                open(started.intent, started.requestCode >= 0 ? top().controller.get() : null);
                moved = true;
            }
            // Iterates a copy because close() removes from task during the loop.
            for (Screen finished : new ArrayList<>(task)) {
                if (finished.controller.get().isFinishing()) {
                    close(finished);
                    moved = true;
                }
            }
            if (!task.isEmpty() && top().state != 0 && camera == null) { // the camera app covers the screen until its photo
                Screen back = top();
                // A stopped screen needs restart() before resume(), as onRestart and onStart come
                // before onResume.
                if (back.state == 2) {
                    back.controller.restart();
                }
                if (back.resultFor != null) {
                    // The result is delivered before resume(), as Android calls onActivityResult
                    // just before onResume.
                    shadowOf(back.controller.get()).receiveResult(back.resultFor, back.resultCode, back.resultData);
                    back.resultFor = null;
                }
                back.controller.resume();
                back.state = 0;
                moved = true;
            }
        }
        // show() needs a top screen, so it is skipped once the task is empty.
        if (!task.isEmpty()) {
            show();
        }
    }

    /** Starts what the intent names; the camera app waits for a photo step, a chooser's text is printed. */
    private void open(Intent intent, Activity asker) throws Exception {
        // An intent without a component is implicit; only capture and chooser are acted on, and
        // neither pushes a Screen onto the task.
        if (intent.getComponent() == null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                System.out.println("   the camera app is open: take a picture with the photo step");
                camera = intent;
                // The asking screen is stopped as if the camera covered it; follow() brings it
                // back only after photo() clears camera.
                pause(top(), 2);
            } else if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                System.out.println("   share: " + ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
            } else {
                System.out.println("   not followed: " + intent);
            }
            return;
        }
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // CLEAR_TASK ends the whole task; CLEAR_TOP ends a running instance and all above it.
        ArrayList<Screen> cleared = new ArrayList<>();
        for (Screen s : task) {
            // The list runs bottom first, so once one screen is cleared every screen above it is
            // too. With task A,B,C, CLEAR_TOP for B's class clears B and C, and CLEAR_TASK clears
            // all three.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || !cleared.isEmpty()
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && s.controller.get().getClass() == type) {
                cleared.add(s);
            }
        }
        Screen last = task.isEmpty() ? null : top();
        // Order as on Android: the old top pauses, setup() takes the new screen through create,
        // start and resume, and only then is the old top stopped and are the cleared screens
        // destroyed.
        pause(last, 1);
        Screen next = new Screen();
        next.controller = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
        next.asker = asker;
        next.request = intent;
        pause(last, 2);
        for (Screen s : cleared) {
            close(s);
        }
        // Added only after the cleared screens are closed, so close() never looks at the new
        // screen when routing their results.
        task.add(next);
    }

    /** Pauses (1) or stops (2) a screen, as far as it has not got. */
    private void pause(Screen s, int state) {
        // Each transition is done at most once and pause always comes before stop: pause(s, 2) on
        // a resumed screen calls pause() then stop(), on a paused one only stop(). A null screen,
        // from an empty task, is ignored.
        if (s != null && s.state < 1 && state >= 1) {
            s.controller.pause();
        }
        if (s != null && s.state < 2 && state >= 2) {
            s.controller.stop();
        }
        if (s != null) {
            s.state = Math.max(s.state, state);
        }
    }

    /** Ends a screen; its result goes to the screen that asked for it. */
    private void close(Screen s) {
        // The screen is paused and stopped first, however far it had got, so destroy() always
        // follows stop().
        pause(s, 2);
        s.controller.destroy();
        task.remove(s);
        // The result goes to the screen whose activity asked for it; it goes nowhere when the
        // asker is already gone or the start was not for a result.
        for (Screen asker : task) {
            if (asker.controller.get() == s.asker) {
                asker.resultFor = s.request;
                asker.resultCode = shadowOf(s.controller.get()).getResultCode();
                asker.resultData = shadowOf(s.controller.get()).getResultIntent();
            }
        }
    }

    /** Services as Android runs them: created on the first start, later starts to the running one, ended by stopService. */
    private void services() throws Exception {
        Intent intent;
        // Stops are drained before starts; a stop for a service that is not running is ignored.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // create() runs onCreate only on the first start; every start, the first included,
                // then calls onStartCommand with flags 0 and the next startId.
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            services.get(name).startCommand(0, ++startId);
        }
    }

    private Screen top() {
        // Only valid while the task is non-empty, since get(-1) throws.
        return task.get(task.size() - 1);
    }

    private Dialog dialog() {
        // Only the most recently created dialog is looked at; once it is dismissed it counts as
        // none, and input goes to the activity below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String name) {
        // tap:row#2 looks up the id row and picks the third match in depth-first order from the
        // window's root; without #N the first match is used.
        String[] parts = name.split("#");
        int id = app.getResources().getIdentifier(parts[0], "id", "com.renlara");
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().controller.get().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        collect(root, id, found);
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        // Too few matches, an unknown name included, print a note and give null, which both
        // callers check before using the view.
        if (index >= found.size()) {
            System.out.println("   no " + name + " on this screen");
            return null;
        }
        return found.get(index);
    }

    private void collect(View view, int id, ArrayList<View> found) {
        // Pre-order: a view is listed before its children, so list rows come in the order they sit
        // in the layout.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Lets ms of the main looper's clock pass in steps of 10 ms (a frame may end one a little later), with time
     * for the screen's requests to answer; never idle(): the stopwatches re-post themselves.
     */
    private static void pass(long ms) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is on the simulated uptime clock, which moves when tasks run or advanceBy
        // is called.
        long until = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < until) {
            long end = Math.min(until, SystemClock.uptimeMillis() + 10);
            // Each 10 ms slice runs at most 200 due tasks, so tasks that re-post themselves cannot
            // keep the slice from ending.
            for (int i = 0; i < 200 && !looper.isIdle() && SystemClock.uptimeMillis() < end; i++) {
                looper.runOneTask();
            }
            // Moves the clock to the slice's end; if running tasks already carried it past, max(0,
            // ...) keeps the advance from being negative.
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
            // The real sleep gives background threads, such as calls to the backend, time to
            // answer; pass(1000) makes about 100 slices and about 1 s of real waiting.
            Thread.sleep(10);
        }
    }

    private void show() throws Exception {
        // A showing dialog is printed and pictured instead of the activity below it.
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().controller.get().getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + top().controller.get().getClass().getSimpleName() + (dialog() != null ? " (dialog)" : ""));
        printTexts(root);
        // A root not yet laid out has width or height 0; the max with 1 keeps createBitmap from
        // rejecting a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // screen++ numbers each picture: screen-0.png for the start, then one per step that leaves
        // the app open.
        File file = new File("target/screen-" + screen++ + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private void printTexts(View view) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without an id has a negative id and is printed with an empty name.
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
