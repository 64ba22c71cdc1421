/*
 * Answers name, image and access lookups by id from the repository's group records. Each answer is
 * kept in an in-memory map, so a repeated lookup of a found id is served from memory. All three
 * lookups go through getInfo, which keeps its own map of whole records. A busy flag and a lock let
 * one thread mark loading in progress while others wait, up to a timeout, for releaseIdle.
 */
package app.tv.mapper;

import android.text.TextUtils;

import app.tv.mapping.GroupInfo;
import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.v2.model.Image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentInfoCache implements ContentCache {

    /** This Logger object manages log messages for the {@link ContentInfoCache}. */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ContentInfoCache.class);

    private Map<String,String> nameCache;
    private Map<String,List<Image>> imagesCache;
    private Map<String,Boolean> accessCache;
    /**
     * Shared by the three loaders, so a name lookup also loads the record later used for images
     * and access.
     */
    private Map<String,GroupInfo> infoCache;
    private boolean busy;
    private Object lock;
    private final TvRepository store;
    /**
     * Upper bound for one awaitIdle wait; when it expires the caller goes on even if the cache is
     * still busy.
     */
    private final long timeoutMs = 5000; // 5s

    public ContentInfoCache(TvRepository store) {
        nameCache = new HashMap<>();
        imagesCache = new HashMap<>();
        accessCache = new HashMap<>();
        infoCache = new HashMap<>();
        lock = new Object();
        busy = false;
        this.store = store;
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
        // Replaces the maps rather than clearing them, dropping every cached answer;
        // connect(boolean) does the same.
        nameCache = new HashMap<>();
        imagesCache = new HashMap<>();
        accessCache = new HashMap<>();
        infoCache = new HashMap<>();
    }

    @Override
    public void awaitIdle() {
        // Returns at once when not busy. Otherwise it waits until releaseIdle calls notifyAll or
        // 5000 ms pass, and an interrupt also ends the wait without being rethrown.
        if (busy) {
            synchronized (lock) {
                try {
                    lock.wait(timeoutMs);
                } catch(InterruptedException e){}
            }
        }
    }

    @Override
    public void releaseIdle() {
        synchronized (lock) {
            busy = false;
            lock.notifyAll();
        }
    }

    @Override
    public void markBusy() {
        busy = true;
    }

    private GroupInfo getInfo(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        GroupInfo info = infoCache.get(id);
        if (info != null) {
            return info;
        }
        info = store.getGroup(id);
        // A null record from the store is stored too, but get reads it back as null. A missing id
        // therefore reaches the store again on every call, and nameOf and imagesOf behave the same
        // way.
        infoCache.put(id,info);
        return info;
    }

    private List<Image> loadImages(String id) {
        GroupInfo info = getInfo(id);
        return (info != null) ? info.getImages() : null;
    }

    private String loadName(String id) {
        GroupInfo info = getInfo(id);
        return (info != null) ? info.getName() : null;
    }

    private Boolean loadAccess(String id) {
        GroupInfo info = getInfo(id);
        return (info != null) ? info.getAccess() : null;
    }

    public String nameOf(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String name = nameCache.get(id);
        if (name != null) {
            return name;
        }
        name = loadName(id);
        nameCache.put(id,name);
        return name;
    }

    public List<Image> imagesOf(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        List<Image> images = imagesCache.get(id);
        if (images != null) {
            return images;
        }
        images = loadImages(id);
        imagesCache.put(id,images);
        return images;
    }

    @Override
    public boolean hasAccess(String id) {
        // Access is granted by default: an empty id, or an id with no record, returns true. Only a
        // real flag from a record is cached.
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        Boolean access = accessCache.get(id);
        if (access != null) {
            return access.booleanValue();
        }
        access = loadAccess(id);
        if (access != null) {
            accessCache.put(id,access);
            return access.booleanValue();
        }
        return true;
    }

    @Override
    public void connect(boolean cancelSync) {
        nameCache = new HashMap<>();
        imagesCache = new HashMap<>();
        accessCache = new HashMap<>();
        infoCache = new HashMap<>();
    }

}
