/*
 * Shows the details of one VOD and, on request, a series' episodes in the same frame, serving as
 * the details fragment's PlayRequestListener. onViewCreated adds a VodDetailsFragment built from
 * this fragment's arguments. onPlayRequested replaces it with a SeriesEpisodesFragment on the
 * child back stack, and the key handler pops that entry on back. Hidden changes go to the
 * visibility listener and to each child found by its tag.
 */
package app.ui.detail.episodes;

import com.welvelia.android.sfrplay.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.androidtv.exoplayer.ui.KeyHandler;

import java.util.EventListener;

public class VodDetailMainFragment extends Fragment implements VodDetailsFragment.PlayRequestListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VodDetailMainFragment.class);

    public static final String VOD_DETAIL_TAG = "VodDetailMainFragment";

    /**
     * Argument keys; onViewCreated hands the whole bundle unchanged to
     * VodDetailsFragment.newInstance.
     */
    public static final String ITEM_ID_ARG = "item_id";
    public static final String TYPE_ARG = "type";
    public static final String CW_ITEM_TO_PLAY_ARG = "cw_item_to_play";

    ////////////////////////////////////////
    // VISIBILITY LISTENER
    ////////////////////////////////////////
    private VisibilityListener visibilityListener;

    public interface VisibilityListener {
        void onHidden();

        void onShown();
    }

    /**
     * Must be set before onViewCreated for the first onShown call to reach it.
     */
    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    ////////////////////////////////////////
    // EVENT CALLBACKS
    ////////////////////////////////////////

    public interface BackPressListener extends EventListener {
        boolean isFavoriteAvailable();
    }

    public VodDetailMainFragment() {
    }

    /**
     * Returns null when there are no arguments or the key is missing.
     */
    public String getItemId() {
        String itemId = null;

        final Bundle args = getArguments();
        if (args != null && args.containsKey(ITEM_ID_ARG)) {
            itemId = args.getString(ITEM_ID_ARG);
        }

        return itemId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        return (ViewGroup) inflater.inflate(R.layout.play_vod_background_detail, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Passes the change on to each child that exists, so SeriesEpisodesFragment can restore its
     * focus when shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (visibilityListener != null) {
                visibilityListener.onHidden();
            }
        } else {
            if (visibilityListener != null) {
                visibilityListener.onShown();
            }
        }

        if (!hidden && getActivity() instanceof BackPressListener) {
            BackPressListener listener = (BackPressListener) getActivity();
        }

        Fragment detail = getChildFragmentManager().findFragmentByTag(VodDetailsFragment.TAG);
        if (detail != null) {
            detail.onHiddenChanged(hidden);
        }

        // -----------
        // Episodes...
        Fragment episodes = getChildFragmentManager().findFragmentByTag(SeriesEpisodesFragment.TAG);
        if (episodes != null) {
            episodes.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A details child already in the manager is reused and only gets this fragment as its
        // listener again, so a second one is never added.
        final VodDetailsFragment existingDetail =
                (VodDetailsFragment) getChildFragmentManager().findFragmentByTag(VodDetailsFragment.TAG);
        if (existingDetail != null) {
            existingDetail.setPlayRequestListener(this);
        } else {
            final VodDetailsFragment detailFragment = VodDetailsFragment.newInstance(this.getArguments());
            detailFragment.setPlayRequestListener(this);

            // The details are also put on the back stack, so their entry sits beneath the one for
            // episodes.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.vod_main_frame, detailFragment, VodDetailsFragment.TAG)
                    .addToBackStack(VodDetailsFragment.TAG)
                    .commit();
        }

        if (visibilityListener != null) {
            visibilityListener.onShown();
        }
    }

    public static VodDetailMainFragment newInstance(Bundle args) {
        final VodDetailMainFragment fragment = new VodDetailMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    ///////////////////////////////////////////////////////////
    // KEY HANDLING

    public KeyHandler getKeyHandler() {
        return keyHandler;
    }

    /**
     * On key-down, back or gamepad B pops the episodes entry and is consumed; on the details it is
     * left unconsumed for the caller. Any other key, or a key-up, first brings focus back to the
     * root view and asks the caller for default handling.
     */
    private KeyHandler keyHandler = new KeyHandler() {
        @Override
        public KeyHandler.KeyResult handleKey(int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    if (isEpisodesShown()) {
                        // episodes is shown, close it
                        getChildFragmentManager().popBackStackImmediate();
                        return KeyHandler.KeyResult.CONSUMMED;
                    } else {
                        return KeyHandler.KeyResult.NOT_CONSUMMED;
                    }
                }
            }

            if (!getView().isFocused()) {
                getView().requestFocus();
                return KeyHandler.KeyResult.NOT_CONSUMMED_FORCE_DEFAULT_BEHAVIOUR;
            }

            return KeyHandler.KeyResult.NOT_CONSUMMED;
        }
    };

    /**
     * True while an episodes fragment is attached under its tag; only onPlayRequested adds one.
     */
    public boolean isEpisodesShown() {
        return getChildFragmentManager().findFragmentByTag(SeriesEpisodesFragment.TAG) != null;
    }

    /**
     * Shows the episode list, not playback: the Vod becomes the series and the continue-watching
     * item the episode to preselect. Episodes fade in without the details being animated out, and
     * fade out when popped.
     */
    @Override
    public void onPlayRequested(Vod vod, IContinueWatchingProvider.ContinueWatchingItem cwItemToPlay) {
        final SeriesEpisodesFragment episodesFragment = SeriesEpisodesFragment.newInstance(vod, cwItemToPlay);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, 0, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.vod_main_frame, episodesFragment, SeriesEpisodesFragment.TAG)
                .addToBackStack(SeriesEpisodesFragment.TAG)
                .commit();
    }
}
