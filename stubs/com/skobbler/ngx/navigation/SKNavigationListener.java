// Stand-in for the Skobbler SDK's SKNavigationListener: navigation advice and state callbacks.
package com.skobbler.ngx.navigation;

public interface SKNavigationListener {
    void onDestinationReached();

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean speedExceeded);

    void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded);

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onReRoutingStarted();

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType, double longitude, double latitude);

    void onViaPointReached(int index);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState);

    void onTunnelEvent(boolean tunnelEvent);
}
