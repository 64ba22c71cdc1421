/*
 * Builds the main browse menu: a header section row, one page row per menu entry, and extra rows
 * that reflect the signed-in user and the offers. onCreate registers a fragment factory for page
 * rows. onViewCreated looks up login and subscription on a background executor, and applyUserState
 * then configures headers and listeners on the UI thread. The profile observer routes name changes
 * either to showNotConnectedRow or to a background UserStateTask that ends in updateConnectedRow.
 * Header selection is tracked in selectedCategoryId, which showTitle also reads. A Handler posts a
 * refresh to the current page fragment ten minutes after the last schedule and re-arms itself;
 * onPause cancels it.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.SectionRow;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.PageRow;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.config.AppConfig;
import com.welvelia.androidtv.common.config.MenuProvider;
import com.welvelia.androidtv.common.presenters.ResourceRowHeaderPresenter;
import com.welvelia.androidtv.common.presenters.TextRowHeaderPresenter;
import com.welvelia.androidtv.common.rows.SfrHeaderItem;
import com.welvelia.androidtv.liveplayer.ui.LiveBrowseFragment;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.authentication.AuthenticationHelper;
import com.welvelia.androidtv.sfrplay.app.search.PlaySearchActivity;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayMenu;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;

/**
 *
 * Main fragment for the main menu
 *
 *
 */
public class MainFragment extends BrowseSupportFragment {

    /**
     * Header item ids for the special rows. Menu rows use their sectionIndex as id, and
     * findRowPosition, findRow and findCategory all look rows up by that id.
     */
    private static final long CONNECTED_ID = 0;
    private static final long NOT_CONNECTED_ID = 1;
    private static final long OFFERS_ID = 2;
    /**
     * Negative, so onHeaderSelected's id > 0 test sends the section header down the reset branch.
     */
    private static final long HEADER_ID = -2;

    /**
     * The only message code the refresh handler acts on; scheduleRefresh keeps at most one such
     * message pending.
     */
    private static final int REFRESH_MESSAGE = 1;

    // automatic refresh every 10 minutes
    private static final int REFRESH_DELAY_MS = 600000;

    /**
     * Log output
     */
    private static final Logger LOG = LoggerFactory.getLogger(MainFragment.class);

    /* rows adapter */
    private android.support.v17.leanback.widget.ArrayObjectAdapter rowsAdapter;

    /**
     * Cached states
     */
    private HashMap<MenuProvider.MenuEntry, Bundle> savedStates = new HashMap<>();

    /**
     * Categories
     */
    private MenuProvider categories;

    /**
     * Base application
     */
    PlayApplication app;

    /**
     * The header row item
     */
    private SectionRow headerRow;

    /**
     * Single user data
     */
    private ProfileProvider userProvider;

    /**
     * The connected user row
     */
    private SectionRow connectedUserRow;

    /**
     * The offer row
     */
    private PageRow offersRow;

    /**
     * Created and registered in onCreate, before any page row needs a fragment.
     */
    private FragmentFactory fragmentFactory;

    /**
     * -1 means no category is chosen. It otherwise holds the id of the selected header or menu
     * section, and showTitle compares it with 1 and with the TV section index.
     */
    private long selectedCategoryId = -1;

    /**
     * Null while the not-connected state is shown; updateUserName compares it with the incoming
     * name to skip redundant updates.
     */
    private String userName = null;

    /**
     * Selected listener
     */
    private android.support.v17.leanback.app.HeadersSupportFragment.OnHeaderViewSelectedListener itemSelectedListener = new android.support.v17.leanback.app.HeadersSupportFragment.OnHeaderViewSelectedListener() {
        @Override
        public void onHeaderSelected(RowHeaderPresenter.ViewHolder itemViewHolder, Row row) {
            if (row == null) {
                return;
            }

            int rowPos = getHeadersSupportFragment().getSelectedPosition();
            long id = row.getHeaderItem().getId();

            // Only a positive id is accepted, and only once a category is already chosen or when
            // it matches the configured menu selection. Anything else, such as the connected row
            // (id 0) or the header (id -2), resets the choice and snaps the selection back to the
            // configured menu entry.
            if (row != null && (id > 0 && (selectedCategoryId != -1 || id == currentCategoryId()))) {
                // Ids 1 and 2 are the not-connected and offers rows, so the hub flag 4 is passed
                // on to showTitle().
                if (id <= OFFERS_ID) {
                    showTitle(4);
                }
                // With the feature disabled, moving from the current category onto the
                // not-connected row only records the id and shows the title; the selection is not
                // moved.
                if (!app.getProvider(AppConfig.class).isFeatureEnabled() && id == NOT_CONNECTED_ID
                        && selectedCategoryId == currentCategoryId()) {
                    selectedCategoryId = id;
                    showTitle(4);
                } else if (id != selectedCategoryId) {
                    // A newly selected id moves the selection smoothly and restarts the ten-minute
                    // timer for the page now shown.
                    MainFragment.this.setSelectedPosition(rowPos, true);
                    selectedCategoryId = id;
                    scheduleRefresh();
                }
            } else {
                selectedCategoryId = -1;
                selectCategory(categories.getSelectedItem());
            }
        }
    };

    /**
     * Observes the current profile
     */
    private Observer<ProfileProvider.Profile> userObserver = new Observer<ProfileProvider.Profile>() {
        @Override
        public void onChanged(@Nullable ProfileProvider.Profile profile) {
            // Only profiles whose user profile step (phase 1) has finished update the shown user name.
            if (profile != null && profile.isStateDone(ProfileProvider.Profile.Phase.ONE)) {
                setUserName(profile.getDisplayName());
            }
        }
    };

    /**
     * Handler for refreshing
     */
    private final Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the fragment is detached the message is dropped without rescheduling, which
            // ends the refresh cycle.
            if (!isAdded()) {
                return false;
            }

            switch (msg.what) {
                case REFRESH_MESSAGE: {
                    // get the current main fragment
                    Fragment fragment = getMainFragment();
                    if (fragment != null && fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refresh();
                    }
                    // Re-arms the timer after every refresh so the cycle repeats every
                    // REFRESH_DELAY_MS.
                    scheduleRefresh();
                }
                return true;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Item clicked listener
     */
    private android.support.v17.leanback.app.HeadersSupportFragment.OnHeaderClickedListener itemClickedListener = new android.support.v17.leanback.app.HeadersSupportFragment.OnHeaderClickedListener() {
        @Override
        public void onHeaderClicked(RowHeaderPresenter.ViewHolder itemViewHolder, Row row) {
            // With the feature disabled, clicking the not-connected row starts authentication.
            // Otherwise, while headers are shown, a click moves focus into the page fragment's
            // view.
            if (!app.getProvider(AppConfig.class).isFeatureEnabled() &&
                    row.getHeaderItem().getId() == NOT_CONNECTED_ID) {
                AuthenticationHelper.startAuthentication(getActivity(),
                        true, true, true);
            } else if (isShowingHeaders()) {
                // getMainFragment() can be null while no main fragment has been created for the
                // row.
                if (getMainFragment() != null && getMainFragment().getView() != null) {
                    getMainFragment().getView().requestFocus();
                }
            }
        }
    };

    /**
     * Constructor
     */
    public MainFragment() {
        // Text headers are used for the header and user rows (SectionRow), resource headers for
        // menu and offer rows (Row).
        ClassPresenterSelector loader = new ClassPresenterSelector();
        // PageRow has no entry of its own, so the selector falls back to the Row presenter through
        // its superclass lookup.
        loader.addClassPresenter(SectionRow.class, new TextRowHeaderPresenter())
                .addClassPresenter(Row.class, new ResourceRowHeaderPresenter(R.layout.lb_header));
        setHeaderPresenterSelector(loader);
    }

    /**
     * Section id of the currently selected menu entry
     */
    private int currentCategoryId() {
        // The section index of the selected menu entry also serves as that entry's header id.
        return categories.getSelectedItem().sectionIndex;
    }

    /**
     * Sets up the rows adapter
     */
    private void setupAdapter() {
        // If installing the adapter throws, the activity is finished rather than left showing a
        // menu without rows.
        rowsAdapter = new android.support.v17.leanback.widget.ArrayObjectAdapter(new ListRowPresenter());
        try {
            setAdapter(rowsAdapter);
        } catch (Exception e) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Refresh the user state
     */
    private void refreshUserState() {
        if (!isAdded()) {
            return;
        }

        // The profile and subscription lookups run off the main thread, and the results are posted
        // back to the UI thread. isAdded is checked again because the fragment can detach while
        // the lookup runs.
        this.app.getPresenterSelector().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean connected = userProvider.getCurrentProfile() != null && userProvider.getCurrentProfile().isConnected();
                    final boolean subscribed = app.getProvider(ContentProvider2.class).hasSubscription();

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyUserState(connected, subscribed);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure is treated as not connected and not subscribed, so the menu
                    // still gets configured.
                    LOG.error("User state lookup failed", e);
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyUserState(false, false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Display the not connected row
     */
    private void showNotConnectedRow() {
        // ensureRows runs first so the menu rows exist before special rows are inserted around
        // them.
        ensureRows();
        // Returns early when the not-connected state is already shown: no name is stored and the
        // offers slot is filled.
        if (userName == null && offersRow != null) {
            return;
        }
        userName = null;
        if (connectedUserRow != null) {
            // remove connected row
            rowsAdapter.remove(connectedUserRow);
            connectedUserRow = null;
        }
        // offersRow may hold either the offers row or the not-connected row, so both kinds are
        // cleared here.
        if (offersRow != null) {
            rowsAdapter.remove(offersRow);
            offersRow = null;
        }

        if (offersRow == null) {
            HeaderItem offerHeader = new HeaderItem(NOT_CONNECTED_ID, getString(R.string.menu_not_connected_user_msg));
            offersRow = new PageRow(offerHeader);
            // The not-connected row is inserted at position 0, above the header row.
            rowsAdapter.add(0, offersRow);
        }

        // select user
        selectedCategoryId = -1;
        // Resetting first leaves no stale id behind if the configured entry has no row; otherwise
        // selectCategoryWithState sets it again.
        selectCategory(categories.getSelectedItem());
    }

    /**
     * Get the fragment factory in use for this fragment
     */
    public FragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    /**
     * The first call fills an empty adapter with the header at position 0 and one page row per
     * menu entry, then starts the refresh timer and the entrance transition. Later calls only
     * re-add the header when it is missing. Header text comes from getString(sectionIndex), so
     * each section index doubles as a string resource id.
     */
    public void ensureRows() {
        if (rowsAdapter.size() == 0) {
            headerRow = new SectionRow(new SfrHeaderItem(HEADER_ID));
            rowsAdapter.add(0, headerRow);
            // Set up menu rows
            for (MenuProvider.MenuEntry menuEntry : categories.getItems()) {
                HeaderItem header = new HeaderItem(menuEntry.sectionIndex, getString(menuEntry.sectionIndex));
                PageRow page = new PageRow(header);
                rowsAdapter.add(page);
            }

            scheduleRefresh();
            startEntranceTransition();
        } else if (headerRow == null) {
            headerRow = new SectionRow(new SfrHeaderItem(HEADER_ID));
            rowsAdapter.add(0, headerRow);
        }
    }

    /**
     * Schedule the refresh of the current tile row
     */
    public void scheduleRefresh() {
        // Clear all pending refresh messages
        refreshHandler.removeMessages(REFRESH_MESSAGE);
        // Add a refresh message
        refreshHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE, REFRESH_DELAY_MS);
    }

    @Override
    public View getTitleView() {
        // Returning null while no rows exist keeps the title view out of play during setup.
        if (rowsAdapter.size() == 0) {
            return null;
        }

        return super.getTitleView();
    }

    /**
     * Linear scan that returns the first page row whose header id equals id, or null when none
     * does.
     */
    public PageRow findRow(int id) {
        if (rowsAdapter.size() != 0) {
            // Every row up to and including the last one is checked.
            for (int i = 0; i < rowsAdapter.size(); i++) {
                if (rowsAdapter.get(i) instanceof PageRow) {
                    if (((PageRow) rowsAdapter.get(i)).getHeaderItem().getId() == id) {
                        return ((PageRow) rowsAdapter.get(i));
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory must be registered before the main fragment is created for any PageRow.
        fragmentFactory = new FragmentFactory();
        // The factory builds the fragment for every PageRow, including the menu, not-connected and
        // offers rows.
        getMainFragmentRegistry().registerFragment(PageRow.class, fragmentFactory);

        // The application object must be a PlayApplication, otherwise this cast throws.
        app = (PlayApplication) getActivity().getApplication();
        categories = app.getConfiguration(MenuProvider.class);
        userProvider = app.getProvider(ProfileProvider.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer added in onViewCreated.
        userProvider.observeProfile().removeObserver(userObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clear all pending refresh messages
        refreshHandler.removeMessages(REFRESH_MESSAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // applyUserState reaches the UI thread via runOnUiThread from a background thread, so it
        // runs after this method has installed the adapter below.
        refreshUserState();

        setupAdapter();

        // LiveData delivers the current profile once the fragment is started, which drives the
        // first call to setUserName.
        userProvider.observeProfile().observe(this, userObserver);
    }

    /**
     * Returns early when the same non-null name arrives again. Otherwise a background task fetches
     * the subscription state and then updates the connected row on the UI thread.
     */
    private void updateUserName(final String newName) {
        ensureRows();

        // no change do nothing
        if (userName != null && TextUtils.equals(userName, newName)) {
            return;
        }

        // ask to update
        app.getPresenterSelector().getBackgroundExecutor().execute(new UserStateTask(this, newName));
    }

    /**
     * Non-empty names are trimmed. The profile's connection state, not the name, decides between
     * the not-connected row and the connected row. userName is assigned only after the branch, so
     * updateUserName compares against the previous name.
     */
    private void setUserName(@Nullable String newName) {
        if (!TextUtils.isEmpty(newName)) {
            newName = newName.trim();
        }

        if (userProvider.getCurrentProfile() == null || !userProvider.getCurrentProfile().isConnected()) {
            showNotConnectedRow();
        } else {
            updateUserName(newName);
        }

        userName = newName;
    }

    /**
     * Adjusts bits 2 and 4 of the requested flags. Without bit 4, bit 2 is cleared and bit 4 is
     * added when headers show and id 1 is selected. With bit 4 and headers hidden, 4 is swapped
     * for 2; with headers shown, 2 is cleared. Example: 6 with headers hidden gives 2, and with
     * headers shown gives 4.
     */
    @Override
    public void showTitle(int hubs) {
        int hubsToShow = hubs;
        if ((hubs & 4) != 4) {
            hubsToShow = hubs & (~2);
            if ((isShowingHeaders()) && (selectedCategoryId == 1)) {
                hubsToShow |= 0x04;
            }
        } else if (!isShowingHeaders()) {
            hubsToShow = (hubs & (~4)) | 2;
        } else {
            hubsToShow = hubs & (~2);
        }

        // Kids profiles never get bit 4, whatever the branch above produced.
        if (KidsModeHelper.isKidsProfile(app)) {
            hubsToShow &= ~4;
        }

        // Bit 2 is also cleared while the TV section is selected.
        super.showTitle(selectedCategoryId == PlayMenu.MENU_TV.sectionIndex ? hubsToShow & (~2) : hubsToShow);
    }

    /**
     * Linear scan returning the adapter position of the page row with the given header id, or -1;
     * every visited row is logged.
     */
    public int findRowPosition(long id) {
        Object category;
        int idx = 0;
        for (idx = 0; idx < rowsAdapter.size(); idx++) {
            category = rowsAdapter.get(idx);
            // Casts before the null check; a row that is not a Row throws here.
            LOG.info("getHubItemPosition(id:{}) looking at pos {} : {}", id, idx, ((Row)category).getHeaderItem());
            if (category != null) {
                if (category instanceof PageRow
                        && ((PageRow)category).getHeaderItem().getId() == id) {
                    return idx;
                }
            }

        }
        return -1;
    }

    /**
     * Runs on the background executor. It looks up the subscription and, if the fragment is still
     * added, posts UserStateUpdate to the UI thread. An exception is swallowed, so no row update
     * happens for that name.
     */
    static class UserStateTask implements Runnable {

        final MainFragment fragment;
        final String userName;

        UserStateTask(MainFragment fragment, String newUserName) {
            this.fragment = fragment;
            this.userName = newUserName;
        }

        @Override
        public void run() {
            try {
                final boolean subscribed = fragment.app.getProvider(ContentProvider2.class).hasSubscription();

                if (fragment.getActivity() != null && fragment.isAdded()) {
                    fragment.getActivity().runOnUiThread(new UserStateUpdate(this, subscribed));
                }

            } catch (Exception e) {
                // should not happen
            }
        }

        /**
         * Carries the name and subscription result back to updateConnectedRow on the UI thread.
         */
        static class UserStateUpdate implements Runnable {

            final UserStateTask task;
            final boolean subscribed;

            UserStateUpdate(UserStateTask task, boolean subscribed) {
                this.task = task;
                this.subscribed = subscribed;
            }

            @Override
            public void run() {
                task.fragment.updateConnectedRow(task.userName, subscribed);
            }
        }
    }

    /**
     * Outside catalog mode, the headers state is 2 when the user is connected and subscribed and 1
     * otherwise, and back can reopen the headers. In catalog mode the title is hidden, the headers
     * are closed and back does not reopen them. Both modes then install the badge, the header
     * listeners and search. prepareEntranceTransition pairs with startEntranceTransition in
     * ensureRows.
     */
    @MainThread
    private void applyUserState(boolean connected, boolean subscribed) {

        // user refresh activity may be paused
        if (!isAdded()) {
            return;
        }

        if (!MainActivity.catalogRequested) {
            final boolean authenticatedAndSubscribed = connected && subscribed;

            if (authenticatedAndSubscribed) {
                startHeadersTransition(false);
            }

            setHeadersState(authenticatedAndSubscribed ? 2 : 1);
            setHeadersTransitionOnBackEnabled(true);
        }
        else {
            showTitle(false);
            startHeadersTransition(false);
            setHeadersTransitionOnBackEnabled(false);
        }

        // set logo
        setBadgeDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sfr_play_logo_white));

        getHeadersSupportFragment().setOnHeaderClickedListener(itemClickedListener);
        getHeadersSupportFragment().setOnHeaderViewSelectedListener(itemSelectedListener);

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display SearchActivity
                Intent intent = new Intent(getActivity(), PlaySearchActivity.class);
                startActivity(intent);
            }
        });

        prepareEntranceTransition();
    }

    /**
     * Creates the connected row at position 0, or updates its message in place.
     * notifyItemRangeChanged(0, 1) relies on that row still being at position 0.
     */
    private void updateConnectedRow(String newName, boolean subscribed) {
        // user refresh activity may be paused or destroyed
        if (!isAdded()) {
            return;
        }

        if (connectedUserRow == null) {
            connectedUserRow = new SectionRow(new SfrHeaderItem(CONNECTED_ID, getString(R.string.menu_connected_user_msg, newName)));
            rowsAdapter.add(0, connectedUserRow);
        } else {
            ((SfrHeaderItem) connectedUserRow.getHeaderItem()).setMessage(getString(R.string.menu_connected_user_msg, newName));
            // update the connected user row
            rowsAdapter.notifyItemRangeChanged(0, 1);
        }

        // Unsubscribed with the feature enabled, a not-connected row is replaced by the offers row
        // at position 1. Example: this gives connected, offers, header, then the menu rows.
        // Subscribed users lose whichever row offersRow holds.
        if (!subscribed) {
            // remove the not connected row
            if (offersRow != null && offersRow.getHeaderItem().getId() == NOT_CONNECTED_ID) {
                rowsAdapter.remove(offersRow);
                offersRow = null;
            }
            final AppConfig config = app.getProvider(AppConfig.class);
            if (offersRow == null && config.isFeatureEnabled()) {
                HeaderItem offerHeader = new HeaderItem(OFFERS_ID, getString(R.string.menu_offers));
                offersRow = new PageRow(offerHeader);
                rowsAdapter.add(1, offersRow);
            }
        } else if (offersRow != null) {
            rowsAdapter.remove(offersRow);
            offersRow = null;
        }

        // select user
        selectedCategoryId = -1;
        selectCategory(categories.getSelectedItem());
    }


    /**
     * To be called to position the selection on the proper menu item
     */
    public void selectCategory(MenuProvider.MenuEntry menuEntry) {
        selectCategoryWithState(menuEntry, null);
    }

    /**
     * To be called to select a category an item selection with arguments
     */
    public void selectCategoryWithState(MenuProvider.MenuEntry menuEntry, Bundle arguments) {
        // The arguments are stored per menu entry and passed only when FragmentFactory creates a
        // fragment; an entry already cached ignores them. Null clears any stored state.
        if (arguments != null) {
            savedStates.put(menuEntry, arguments);
        } else {
            savedStates.remove(menuEntry);
        }

        // scroll to the selected category
        final int rowPos = findRowPosition(menuEntry.sectionIndex);

        // With no matching row (-1), both the selection and selectedCategoryId stay unchanged.
        if (rowPos >= 0) {
            // change main
            selectedCategoryId = menuEntry.sectionIndex;
            setSelectedPosition(rowPos, false);
        }
    }

    @Override
    public void setSelectedPosition(int rowPosition, boolean smooth) {
        super.setSelectedPosition(rowPosition, smooth);
    }

    /**
     * Find the category by id in the menu
     * @return the menu entry if found
     */
    public MenuProvider.MenuEntry findCategory(long id) {
        // Returns the first menu entry whose section index equals id, or null when none matches.
        for (MenuProvider.MenuEntry entry : categories.getItems()) {
            if (entry.sectionIndex == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds each menu section's fragment once, caches it by section index and retains it across
     * configuration changes. A cached LiveBrowseFragment gets fresh lock flags from preferences
     * each time it is reused. A row whose id matches no menu entry gets a null fragment.
     */
    public class FragmentFactory extends BrowseSupportFragment.FragmentFactory {

        private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

        @Override
        public Fragment createFragment(Object o) {
            final Row rowHub = (Row) o;

            MenuProvider.MenuEntry selectedRow = findCategory(rowHub.getHeaderItem().getId());
            final AppConfig config = app.getProvider(AppConfig.class);
            Fragment fragment = null;
            if (selectedRow != null) {
                fragment = fragmentCache.get(selectedRow.sectionIndex);
                if (fragment == null) {
                    fragment = categories.createFragment(getActivity(),
                            selectedRow.sectionIndex,
                            savedStates.get(selectedRow));
                    // add to the cache
                    fragmentCache.put(selectedRow.sectionIndex, fragment);
                    // always keep
                    fragment.setRetainInstance(true);
                } else {
                    if (fragment instanceof LiveBrowseFragment) {
                        // update the cached fragment with the new values
                        BaseApplication application = (BaseApplication) getActivity().getApplication();
                        final PlayPreferences playPreferences = application.getProvider(PlayPreferences.class);
                        final boolean level3Locked = playPreferences.isLevel3Locked();
                        final boolean level2Locked = playPreferences.isProfileLocked();
                        ((LiveBrowseFragment) fragment).setPmFlags(level3Locked, level2Locked);
                    }
                }
            }

            return fragment;
        }
    }

    /**
     * Page fragments implementing this receive refresh() from the handler timer while they are the
     * current main fragment.
     */
    public interface Refreshable {
        void refresh();
    }

}
