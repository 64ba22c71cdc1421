/*
 * Stand-in for com.google.android.gms.cast.framework.media.uicontroller.UIController
 * (play-services-cast-framework is not served here): a view bound to the cast media controller.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

public abstract class UIController {

    public void onMediaStatusUpdated() {
    }

    public void onSessionEnded() {
    }
}
