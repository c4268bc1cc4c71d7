// Stand-in for the Skobbler SDK's SKPrepareMapTextureThread: creates the map resources folder,
// then reports on the main thread whether it exists.
package com.skobbler.ngx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class SKPrepareMapTextureThread extends Thread {
    private final String mapResDirPath;
    private final SKPrepareMapTextureListener listener;

    /**
     * Context and zipName are ignored in this stub; the real thread unpacks the resource zip here.
     */
    public SKPrepareMapTextureThread(Context context, String mapResDirPath, String zipName, SKPrepareMapTextureListener listener) {
        this.mapResDirPath = mapResDirPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        final File dir = new File(mapResDirPath);
        final boolean success = dir.isDirectory() || dir.mkdirs();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMapTexturesPrepared(success);
            }
        });
    }
}
