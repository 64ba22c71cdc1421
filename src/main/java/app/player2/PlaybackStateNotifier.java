/*
 * Each notify call runs every registered listener in registration order, on the thread that made
 * the call.
 */
package app.player2;

import app.player.Player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes player state, progress and error events on to the registered Player.PlayerListeners.
 */
public class PlaybackStateNotifier {

    /**
     * Copy-on-write, so a listener that adds or removes listeners during a notify does not disturb
     * the loop, which runs over the list as it was when it began.
     */
    private final List<Player.PlayerListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Player.PlayerListener listener) {
        // Null and an already registered listener are ignored, so each listener is called once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Player.PlayerListener listener) {
        listeners.remove(listener);
    }

    public void notifyStateChanged(Player.PlayerState state) {
        for (Player.PlayerListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void notifyProgress(int first, int second, float relative) {
        for (Player.PlayerListener listener : listeners) {
            listener.onProgress(first, second, relative);
        }
    }

    public void notifyError(Player.PlayerError error, Exception exception) {
        for (Player.PlayerListener listener : listeners) {
            listener.onError(error, exception);
        }
    }
}
