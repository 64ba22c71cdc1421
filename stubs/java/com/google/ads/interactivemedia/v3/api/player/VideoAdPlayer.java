/*
 * Stand-in for the IMA SDK's VideoAdPlayer (not served): only the callback interface the program
 * registers. Ads are not served here, so no callback is ever made.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onBuffering();

        void onError();

        void onLoaded();

        void onEnded();
    }
}
