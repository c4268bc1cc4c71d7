/*
 * Immutable carrier for the failure text that MyLocationService passes to
 * AppInfoListener.onFailure.
 */
package com.appinfosdk.utils;

/**
 * Why MyLocationService could not deliver locations.
 */
public class ErrorModel {

    public final String message;

    public ErrorModel(String message) {
        this.message = message;
    }
}
