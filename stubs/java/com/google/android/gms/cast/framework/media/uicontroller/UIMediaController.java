/*
 * Stand-in for com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
 * (play-services-cast-framework is not served here): keeps the views bound to it and tells their
 * controllers of status changes. With no cast device there is no remote media status to pass on.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIMediaController {

    private final Map<View, UIController> controllers = new LinkedHashMap<>();

    public void bindViewToUIController(View view, UIController controller) {
        controllers.put(view, controller);
        controller.onMediaStatusUpdated();
    }

    public void dispose() {
        for (UIController controller : controllers.values()) {
            controller.onSessionEnded();
        }
        controllers.clear();
    }
}
