package app.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.tv.connection.TvSession;
import app.ui.listener.LevelHolder;

import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.MissingServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.SoftReference;

/**
 * Base fragment that reaches services through the application's TvSession and sets the activity
 * level on resume.
 */
public class BaseFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);

    @Nullable
    private SoftReference<LevelHolder> cachedListener;

    /**
     * Helper method to get the service provider from the application's TvSession
     *
     * @param serviceClass Service class
     * @param <T> Service type
     * @return Service provider
     * @throws MissingServiceException If service does not exists
     */
    public <T extends Provider> T getService(Class<T> serviceClass) throws MissingServiceException {
        // Assumes the fragment is attached and the application is a TvSession; otherwise this
        // throws before any lookup.
        return ((TvSession) getActivity().getApplication()).getService(serviceClass);
    }

    /**
     * @return Handler of current fragment logic
     */
    @Deprecated
    @Nullable
    protected final LevelHolder getListener() {
        // The soft reference lets the activity be collected, so the cache is only a hint and is
        // refilled from getActivity() when cleared.
        LevelHolder listener = null;
        if (cachedListener != null) {
            listener = cachedListener.get();
        }
        // Returns null when the cached holder is gone and the current activity is not a
        // LevelHolder.
        if (listener == null && getActivity() instanceof LevelHolder) {
            listener = (LevelHolder) getActivity();
            cachedListener = new SoftReference<>(listener);
        }
        return listener;
    }

    /**
     * Sets level 1 on the activity during resume when this fragment handles the level
     *
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Subclasses can return false from shouldHandleResume to keep the activity level
        // unchanged.
        if (shouldHandleResume()) {
            // requireActivity throws if the fragment is detached, so this runs only while
            // attached.
            FragmentActivity activity = requireActivity();
            if (activity instanceof LevelHolder) {
                ((LevelHolder) activity).setLevel(1);
            }
        }
    }

    /**
     * This method will be used during onResume method of this base fragment.
     * It provides a solution to disable the level handling, for a specific fragment that can be extended.
     *
     * @return Does this fragment is level handler
     */
    public boolean shouldHandleResume() {
        // Every fragment handles the level unless a subclass overrides this.
        return true;
    }

}
