/*
 * Stand-in for android.support.v7.app.MediaRouteButton (mediarouter-v7 is not served here): the
 * cast button of the player controls. There are no cast devices on this machine, so the button
 * has no routes to offer and a click does nothing.
 */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty View that draws nothing, unlike the library's button, which shows the cast icon.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
