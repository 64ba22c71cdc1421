/*
 * Hosts the on-demand screen: a horizontal menu of three entries above a container that shows one
 * child rows fragment per entry. Focusing a menu entry calls showTab, which finds or creates the
 * child for that position. After a 350 ms debounce, the child is swapped into the container with
 * fade transitions. Two focus-search listeners move D-pad focus between the menu and the content
 * and keep the chosen entry highlighted. As OnDemandHost, it lets children toggle the spinner and
 * hands them the same MainFragmentAdapter it exposes to its own browse parent.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.support.transition.Fade;
import android.support.transition.Transition;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvelia.android.sfrplay.R;
import app.ondemand.rows.BrowseRowsFragment;

import com.dalrera.android.tv.v2.model.Asset;
import com.welvelia.androidtv.vod.widget.CustomFrameLayout;

import java.util.Arrays;
import java.util.List;

public class OnDemandFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider, MenuAdapter.MenuItemFocusListener, OnDemandHost
{
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(OnDemandFragment.class);

    /**
     * Every child tab is placed in this container, and showFragment looks up the current child by
     * this id.
     */
    private static final int CONTAINER_ID = R.id.container_below_menu_layout;

    public static final String FRAGMENT_TAG = "ondemand_fragment";
    /**
     * Delay before a queued tab change runs; a newer tab change within this window replaces the
     * queued one.
     */
    private static final long TRANSITION_DELAY = 350;

    private CustomFrameLayout contentLayout;
    private RecyclerView menuRecycler;
    private MenuAdapter menuAdapter;
    private BrowseSupportFragment.MainFragmentAdapter<OnDemandFragment> browseTransition = new BrowseSupportFragment.MainFragmentAdapter<>(this);

    private ProgressBar spinner;

    /**
     * Last menu position read from the adapter when moving down or switching tabs; -1 means none.
     * It lives in the fragment rather than the view, so a recreated view reopens on this tab. The
     * up-focus listener acts only once it is set.
     */
    private int selectedMenuIndex = -1;
    /**
     * Tag of the tab last passed to showFragment; showTab compares against it to skip repeated
     * requests for the same tab.
     */
    private String currentTag = null;
    private Runnable pendingTransition;

    /**
     * Static, so every instance posts to this one handler; removeCallbacks with an instance's own
     * pendingTransition cancels only that instance's queued change.
     */
    private static final Handler transitionHandler = new Handler();

    /**
     * Attached to contentLayout. Moving down from a menu item records the selected position, keeps
     * that item marked selected, blocks focus on the descendants of contentLayout, and returns
     * null so the default search picks the target. A move to the right returns the focused view,
     * so focus stays put. Any other move from a menu item lets the descendants of contentLayout
     * take focus again.
     */
    private BrowseFrameLayout.OnFocusSearchListener menuFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener()
    {
        @Override
        public View onFocusSearch(View focused, int direction)
        {
            // If going down from menu, keep the menu item selected and block focus on the content
            if (direction == View.FOCUS_DOWN && focused.getId() == R.id.navigation_item)
            {
                selectedMenuIndex = menuAdapter.getSelectedPosition();
                View selected = menuRecycler.getChildAt(selectedMenuIndex);
                if (selected != null)
                {
                    selected.setSelected(true);
                }
                contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                return null;
            }
            // If going to the right, stay where we are
            else if (direction == View.FOCUS_RIGHT)
            {
                return focused;
            }
            // From the menu in another direction, make the content focusable again
            else if (focused.getId() == R.id.navigation_item)
            {
                contentLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }

            return null;
        }
    };

    /**
     * Attached to the child container. Moving up returns to the recorded menu item, clears its
     * selected mark and re-enables the descendants of contentLayout. This applies only when a
     * position was recorded and the menu is visible. If getChildAt finds no view at that index,
     * null is returned and the default search decides. A move to the right keeps focus where it
     * is.
     */
    private BrowseFrameLayout.OnFocusSearchListener contentFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener()
    {
        @Override
        public View onFocusSearch(View focused, int direction)
        {
            // If going up from content and a menu item was focused before, go back to menu
            // Also only do so if menu is visible
            if (direction == View.FOCUS_UP && selectedMenuIndex > -1 && menuRecycler.getVisibility() == View.VISIBLE)
            {
                contentLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                View selected = menuRecycler.getChildAt(selectedMenuIndex);
                if (selected != null)
                {
                    selected.setSelected(false);
                }
                return selected;
            }
            // If going to the right, stay where we are
            else if (direction == View.FOCUS_RIGHT)
            {
                return focused;
            }

            return null;
        }
    };

    public OnDemandFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.ondemand_fragment, container, false);

        contentLayout = (CustomFrameLayout) v.findViewById(R.id.recycler_container);

        spinner = (ProgressBar) v.findViewById(R.id.ondemand_spinner);
        CustomFrameLayout ViewWhereToFindLayout = (CustomFrameLayout) v.findViewById(CONTAINER_ID);

        menuRecycler = (RecyclerView) v.findViewById(R.id.menu_recycler);
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new MenuAdapter();
        menuAdapter.setMenuItemFocusListener(this);

        menuRecycler.setAdapter(menuAdapter);

        // The stored position is applied to the new adapter before its entries are set and it is
        // notified.
        if (selectedMenuIndex > -1)
        {
            menuAdapter.setSelectedPosition(selectedMenuIndex);
        }

        menuAdapter.setEntries(buildMenuEntries());
        menuAdapter.notifyDataSetChanged();
        
        // Each new view starts on the restored menu index, or on tab 0 (discover) when none was stored.
        showTab(selectedMenuIndex > -1 ? selectedMenuIndex : 0);

        // Focus search listeners handle the focus moves between the menu and the content
        contentLayout.setOnFocusSearchListener(menuFocusSearchListener);
        ViewWhereToFindLayout.setOnFocusSearchListener(contentFocusSearchListener);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Entries come in the order 0, 1, 2 that the switch in showTab handles: discover, my channels,
     * all channels.
     */
    private List<MenuEntry> buildMenuEntries()
    {
        MenuEntry discoverEntry = new MenuEntry(0, R.string.ondemand_discover_menu_title);
        MenuEntry myChannelsEntry = new MenuEntry(1, R.string.ondemand_mychannels_menu_title);
        MenuEntry allChannelsEntry = new MenuEntry(2, R.string.ondemand_allchannels_menu_title);

        return Arrays.asList(discoverEntry, myChannelsEntry, allChannelsEntry);
    }

    @Override
    public void onMenuItemFocus(int position)
    {
        showTab(position);
    }

    private void showTab(int position)
    {
        // Stored from the adapter's selected position rather than from the position argument.
        selectedMenuIndex = menuAdapter.getSelectedPosition();

        RowsSupportFragment targetFragment = null;
        String tag = null;

        // Each case reuses the child already registered under its tag or creates a new one. A
        // position outside 0 to 2 leaves targetFragment null, and nothing is shown.
        switch (position)
        {
            case 0:
                tag = DiscoverFragment.DISCOVER_FRAGMENT_TAG;
                targetFragment = (DiscoverFragment) getChildFragmentManager().findFragmentByTag(DiscoverFragment.DISCOVER_FRAGMENT_TAG);
                if (targetFragment == null)
                {
                    targetFragment = new DiscoverFragment();
                }
                break;
            case 1:
                tag = "ondemand_mychannels_fragment";
                targetFragment = (OnDemandMyChannelsFragment) getChildFragmentManager().findFragmentByTag("ondemand_mychannels_fragment");
                if (targetFragment == null)
                {
                    targetFragment = new OnDemandMyChannelsFragment();
                }
                break;
            case 2:
                tag = "ondemand_allchannels_fragment";
                BrowseRowsFragment allChannelsFragment = ((BrowseRowsFragment) getChildFragmentManager().findFragmentByTag("ondemand_allchannels_fragment"));
                targetFragment = allChannelsFragment;
                if (targetFragment == null)
                {
                    allChannelsFragment = BrowseRowsFragment.newInstance(false, true);
                    targetFragment = allChannelsFragment;
                }
                // Set on every call, for a new or a reused fragment alike. It forwards the
                // selected category to the activity only when the activity implements
                // CategorySelectedListener.
                allChannelsFragment.setListener(new BrowseRowsFragment.CategorySelectedListener()
                {
                    @Override
                    public void onCategorySelected(Asset category)
                    {
                        if (requireActivity() instanceof BrowseRowsFragment.CategorySelectedListener)
                        {
                            ((BrowseRowsFragment.CategorySelectedListener) requireActivity()).onCategorySelected(category);
                        }
                    }
                });
                break;
        }

        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        
        // A switch is queued when the tab's fragment is not registered yet, or when a different
        // tab was last requested. For example, focusing entry 1 again after its transaction has
        // run finds the fragment and an equal currentTag, so nothing is queued.
        if (targetFragment != null && (fragment == null || !TextUtils.equals(currentTag, tag)))
        {
            currentTag = tag;
            showFragment(targetFragment, tag);
        }
    }

    @Override
    public void setEmptyState(boolean display)
    {
        // Only toggles visibility. DiscoverFragment shows the spinner after its delay and hides it
        // in sync and onPause.
        spinner.setVisibility((display) ? View.VISIBLE : View.GONE);
    }

    /**
     * Both getters return the same object, so a child's notifyDataReady goes to the adapter this
     * fragment offers its browse parent.
     */
    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainAdapter()
    {
        return browseTransition;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter()
    {
        return browseTransition;
    }

    /**
     * Cancels any queued change and queues a new one TRANSITION_DELAY later, so only the last tab
     * focused within 350 ms is committed.
     */
    private void showFragment(final Fragment target, final String fragmentTag)
    {

        transitionHandler.removeCallbacks(pendingTransition);

        pendingTransition = new Runnable()
        {
            @Override
            public void run()
            {
                // Checked when the runnable runs, because the fragment may have been removed
                // during the delay.
                if (isAdded())
                {
                    Fragment current = getChildFragmentManager().findFragmentById(CONTAINER_ID);

                    Transition outTransition = new Fade();
                    outTransition.setDuration(300);

                    // The fade-in waits 300 ms, the length of the fade-out, so the incoming child
                    // appears after the outgoing one has faded.
                    Transition inTransition = new Fade();
                    inTransition.setStartDelay(300);
                    inTransition.setDuration(300);

                    // The transaction is skipped only when the container already holds this same
                    // target, added and resumed.
                    if (current == null || !current.isAdded() || !current.isResumed() || !current.equals(target))
                    {
                        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                        target.setEnterTransition(inTransition);
                        if (current != null)
                        {
                            current.setExitTransition(outTransition);
                        }

                        tx.replace(CONTAINER_ID, target, fragmentTag);
                        tx.show(target);
                        // Runs from a delayed post, possibly after the state is saved, where
                        // commit would throw; commitAllowingStateLoss accepts that the change may
                        // be lost on restore.
                        tx.commitAllowingStateLoss();
                    }
                }
            }
        };

        transitionHandler.postDelayed(pendingTransition, TRANSITION_DELAY);
    }
}
