package app.player;

import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.provider.Provider;

/**
 * Player application callback interface
 */
@Deprecated
public interface PlayerCallback extends Provider {

    /**
     * Generic Player events
     *
     * @param type the type of player events
     * @param data additional data in response to the event type
     */
    void onEvent(boolean type, @NonNull Object data);
}
