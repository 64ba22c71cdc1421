/*
 * Wraps a DefaultDrmSessionManager built over a media DRM instance supplied by the caller, and
 * passes ExoPlayer's lifecycle calls straight through. acquireSession adds two things: it attaches
 * the listener given to addListener to each new event dispatcher, and it keeps the last session
 * acquired so that session's offline licence key set id can be read afterwards.
 */
package app.player2.drm;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;

/**
 * A DRM session manager on one app-managed media DRM that keeps the offline key set id of the
 * last session it opened, so a licence can be stored and restored by the caller.
 */
public class OfflineDrmSessionManager<T> implements DrmSessionManager {

    private final DefaultDrmSessionManager delegate;
    /**
     * Identity set of dispatchers already given the listener, so a dispatcher seen again is not
     * registered twice; distinct dispatchers that are equal each count separately.
     */
    private final Set<DrmSessionEventListener.EventDispatcher> dispatchers =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private @Nullable Handler listenerHandler;
    private @Nullable DrmSessionEventListener listener;
    private @Nullable DrmSession lastSession;

    public OfflineDrmSessionManager(UUID uuid, ExoMediaDrm mediaDrm, MediaDrmCallback callback,
                                    @Nullable HashMap<String, String> optionalKeyRequestParameters,
                                    boolean multiSession, int initialDrmRequestRetryCount) {
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, new ExoMediaDrm.AppManagedProvider(mediaDrm))
                .setMultiSession(multiSession);
        if (optionalKeyRequestParameters != null) {
            builder.setKeyRequestParameters(optionalKeyRequestParameters);
        }
        delegate = builder.build(callback);
    }

    /**
     * Only stores the pair. It reaches a dispatcher on that dispatcher's first acquireSession, and
     * dispatchers already recorded keep whatever they had.
     */
    public void addListener(Handler handler, DrmSessionEventListener eventListener) {
        this.listenerHandler = handler;
        this.listener = eventListener;
    }

    public void setMode(int mode, @Nullable byte[] offlineLicenseKeySetId) {
        delegate.setMode(mode, offlineLicenseKeySetId);
    }

    @Nullable
    public byte[] getOfflineKeySetId() {
        // Null until a session has been acquired, or when that session has no offline key set id;
        // the reference is kept until the next acquire returns a session.
        DrmSession session = lastSession;
        return session != null ? session.getOfflineLicenseKeySetId() : null;
    }

    @Override
    public void prepare() {
        delegate.prepare();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void setPlayer(Looper playbackLooper, PlayerId playerId) {
        delegate.setPlayer(playbackLooper, playerId);
    }

    @Nullable
    @Override
    public DrmSession acquireSession(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        // The listener is attached only when the call has a dispatcher and both handler and
        // listener are set. dispatchers.add runs last, so a dispatcher is recorded only when it is
        // also registered.
        if (eventDispatcher != null && listener != null && listenerHandler != null && dispatchers.add(eventDispatcher)) {
            eventDispatcher.addEventListener(listenerHandler, listener);
        }
        DrmSession session = delegate.acquireSession(eventDispatcher, format);
        if (session != null) {
            lastSession = session;
        }
        return session;
    }

    @Override
    public int getCryptoType(Format format) {
        return delegate.getCryptoType(format);
    }
}
