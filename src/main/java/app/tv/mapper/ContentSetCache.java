/*
 * Keeps a watchlist in memory as a map from content id to channel; every method ignores its userId
 * argument. Each add or remove that changes the map reports the old and new size to every
 * registered listener.
 */
package app.tv.mapper;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.provider.content.WatchlistProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ContentSetCache implements WatchlistProvider {

    /** This Logger object manages log messages for the {@link ContentSetCache}. */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ContentSetCache.class);

    HashMap<String, Channel> entries = new HashMap<>();
    /**
     * Starts at -1, so the first notification reports -1 as the previous count.
     */
    private int count = -1;
    private ArrayList<WatchlistListener> listeners = new ArrayList<>();

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean containsChannel(String userId, Channel content) {
        if( entries.containsKey(content.getId()) ) {
            return true;
        }
        return false;
    }

    /**
     * Inserts the content when its id is absent.
     */
    @Override
    public void addToWatchlist(String userId, Channel content) {
        if( ! entries.containsKey(content.getId()) ) {
            entries.put(content.getId(),content);
            notifyCount(entries.size());
        }
    }

    @Override
    public void removeFromWatchlist(String userId, Channel content) {
        if( entries.containsKey(content.getId()) ) {
            entries.remove(content.getId());
            notifyCount(entries.size());
        }
    }

    @Override
    public Collection<Channel> getWatchlist(String userId) {
        // Returns the map's live values view, so later adds and removes show through it; the
        // iteration order is not defined.
        return entries.values();
    }

    @Override
    public boolean isInWatchlist(String userId) {
        return entries.size()>0;
    }

    @Override
    public void addListener(WatchlistListener listener) {
        if( ! listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are called before count is updated, so every one of them sees the same previous
     * value.
     */
    private void notifyCount(int newCount) {
        for(WatchlistListener l : listeners) {
            l.onWatchlistChanged(count,newCount);
        }
        count = newCount;
    }

    @Override
    public void connect(boolean cancelSync) {
        // Empties the map without notifying listeners, so count keeps its old value until the next
        // change.
        entries.clear();
    }
}
