// Stand-in for the Skobbler SDK's SKMapUpdateListener: map version callbacks.
package com.skobbler.ngx.versioning;

public interface SKMapUpdateListener {
    void onMapVersionSet(int mapVersion);

    void onNewVersionDetected(int newVersion);

    void onNoNewVersionDetected();

    void onVersionFileDownloadTimeout();
}
