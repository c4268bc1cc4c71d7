/*
 * Shared by the Robolectric tests: useBackend starts one in-process backend per JVM and points
 * App's base URLs at it, while step, waitFor and advance move the main looper and its simulated
 * clock. waitFor builds on step; advance needs no other thread.
 */
package com.renlara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.renlara.stub.Backend;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The backend stand-in in-process with the app pointed at it, and waiting on the main looper. */
final class TestSupport {

    /**
     * Static, so every test in the same JVM reuses the first backend.
     */
    static Backend backend;

    static {
        // As on a device, Retrofit hands its answers to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    static void useBackend() throws Exception {
        if (backend == null) {
            // Started only on the first call; later calls only point App's URLs at it again.
            backend = Backend.start(0);
        }
        App.strBaseHostUrl = backend.url();
        App.strBaseUploadedPicUrl = backend.url() + "pics/";
        App.strBaseUploadedPicRouteUrl = backend.url() + "pics/";
    }

    /** Runs what is due on the main looper, then lets 10 ms pass. */
    static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 200 tasks per step, so tasks that re-post themselves cannot keep the step from
        // returning.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
    }

    /** Runs the main looper in small steps (never idle(): the stopwatches re-post themselves). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time, not simulated time; the condition is checked before
        // each step, so one already met returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper task by task until ms of simulated time have passed (no waiting for other threads). */
    static void advance(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            // Time only moves while nothing is due, so every task runs at its scheduled time;
            // nothing sleeps, so answers from other threads may not arrive.
            if (looper.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
    }
}
