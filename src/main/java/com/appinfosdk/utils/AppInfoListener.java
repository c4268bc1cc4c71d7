/*
 * Callback pair through which MyLocationService hands a screen each GPS fix, or the reason it has
 * none.
 */
package com.appinfosdk.utils;

/**
 * Implemented by the screen registered with CommonObjects.setActivityCommon to receive
 * MyLocationService's results.
 */
public interface AppInfoListener {

    void onSuccess(SucessModel objectSucess);

    void onFailure(ErrorModel objectError);
}
