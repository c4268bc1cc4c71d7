// Stand-in for the Skobbler SDK's SKPrepareMapTextureListener: told when the map resources are ready.
package com.skobbler.ngx;

public interface SKPrepareMapTextureListener {
    void onMapTexturesPrepared(boolean success);
}
