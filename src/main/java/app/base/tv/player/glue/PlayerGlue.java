/*
 * Leanback transport glue that exposes its player adapter under the concrete type T, and turns the
 * base class's play state callback and the control row refresh into simple hooks for subclasses.
 */
package app.base.tv.player.glue;

import android.content.Context;
import android.support.v17.leanback.media.PlaybackTransportControlGlue;
import android.support.v17.leanback.media.PlayerAdapter;

/**
 * Transport control glue around a player controller. The glue is the item bound to the controls
 * row description, so it gives the title and subtitle; subclasses hear play state changes through
 * onStateChanged and the controls overlay through onShowControls / onHideControls.
 */
public abstract class PlayerGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> implements PlayerItem {

    public PlayerGlue(Context context, T controller) {
        super(context, controller);
    }

    public T getController() {
        // getPlayerAdapter already holds the T given to the constructor, so no cast is needed.
        return getPlayerAdapter();
    }

    @Override
    protected void onPlayStateChanged() {
        // The base class handling runs before the subclass hook on every change.
        super.onPlayStateChanged();
        onStateChanged();
    }

    /**
     * Called after each play state change of the controller.
     */
    protected void onStateChanged() {
    }

    /**
     * Called when the controls overlay is shown.
     */
    public void onShowControls() {
    }

    /**
     * Called when the controls overlay is hidden.
     */
    public void onHideControls() {
    }

    /**
     * Rebinds the controls row after its actions changed.
     */
    public void refreshControls() {
        // The glue has no host until it is attached to one; before that the call does nothing.
        if (getHost() != null) {
            getHost().notifyPlaybackRowChanged();
        }
    }
}
