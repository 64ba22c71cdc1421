package com.welvelia.android.sfrplay.app.tv.live;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrera.android.tv.v2.model.Category;
import com.welvelia.android.sfrplay.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows thematics as tabs over a view pager, with an empty view when there are none. setup must be
 * called before data arrives.
 */
public class TvGenericChannelSelectorView extends RelativeLayout implements ThematicSelector.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(TvGenericChannelSelectorView.class);

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentManager fragmentManager;
    private LifecycleOwner lifecycleOwner;

    private ChannelPagerAdapter pagerAdapter;

    private LiveData<List<Category>> channelsLiveData;

    private View emptyView;


    //================================================================================
    // constructors
    //================================================================================

    public TvGenericChannelSelectorView(Context context) {
        this(context, null);
    }

    public TvGenericChannelSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvGenericChannelSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        // Inflate layout
        inflate(getContext(), R.layout.play_generic_channel_selector, this);

        emptyView = findViewById(R.id.tv_generic_channel_selector_empty_view);

        tabLayout = findViewById(R.id.tv_generic_channel_view_pager);
        viewPager = findViewById(R.id.tv_generic_channel_viewpager);
    }


    //================================================================================
    // public methods
    //================================================================================

    /**
     * Initialise view pieces internally
     * @param fm fragment manager used to populate view pager
     * @param lo lifecycle owner thru which LiveData should be observed
     * @param viewModel used to load data
     */
    public void setup(FragmentManager fm, LifecycleOwner lo, TvLiveViewModel viewModel) {

        fragmentManager = fm;
        lifecycleOwner = lo;

        pagerAdapter = new ChannelPagerAdapter(fm);

        // Retrieve all thematics
        channelsLiveData = viewModel.loadChannels(false);
        // The observer uses fragmentManager and pagerAdapter, so both are set before observing.
        channelsLiveData.observe(lo, channelsObserver);
    }

    /**
     * Clear internal elements set by {@link #setup(FragmentManager, LifecycleOwner, TvLiveViewModel)}.
     * LiveData are here cleared.
     */
    public void clearObservers() {

        if (channelsLiveData != null) {
            // Removes every observer tied to this owner on that LiveData, not only this view's
            // one.
            channelsLiveData.removeObservers(lifecycleOwner);
        }
    }

    /**
     * Retrieve the thematic of the current page, if set
     * @return thematic or null
     */
    public Category getSelectedThematics() {

        int currentPagerItem = viewPager.getCurrentItem();
        // Before setup, there is no adapter and so no selection.
        if (pagerAdapter == null) {
            return null;
        }
        return pagerAdapter.getChannelAt(currentPagerItem);
    }

    // =====================================
    // Delegates impl. =========================
    // =====================================

    @Override
    public void onThematicSelected(Category channel) {
        if (channel != null) {
            // This throws if setup has not been called, since pagerAdapter is still null.
            pagerAdapter.selectChannel(channel);
        }
    }


    //================================================================================
    // listeners
    //================================================================================

    /**
     * Channels LiveData observer
     */
    private Observer<List<Category>> channelsObserver = new Observer<List<Category>>() {
        @Override
        public void onChanged(@Nullable List<Category> channels) {

            if (channels != null && channels.size() > 0) {

                // Update visibility
                tabLayout.setVisibility(channels.size() > 1 ? View.VISIBLE : View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // Retrieve currently selected channel so as to be able to re-affect it after recreation od adapter
                final Category currentlySelectedChannel = pagerAdapter.getChannelAt(tabLayout.getSelectedTabPosition());

                // Update adapter if some data has been loaded
                pagerAdapter = new ChannelPagerAdapter(fragmentManager);
                pagerAdapter.setChannels(channels);
                viewPager.setAdapter(pagerAdapter);

                tabLayout.setupWithViewPager(viewPager);

                // Re-set last known position
                if (currentlySelectedChannel != null) {
                    // The old selection is matched by name, so a renamed thematic falls back to
                    // the first tab.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        final TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                        if (tabAt != null && TextUtils.equals(tabAt.getText(), currentlySelectedChannel.getName())) {
                            tabAt.select();
                            break;
                        }
                    }
                }
            } else {

                // Hide chennel selector and display an empty view
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            }
        }
    };


    //================================================================================
    // private classes
    //================================================================================

    /**
     * Thematics adapter. Tab titles are thematic names
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * A caller's list passed to setChannels is stored as is, not copied.
         */
        List<Category> channels = new ArrayList<>();

        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return TvThematicChannelsFragment.newInstance(channels.get(position));
        }

        /**
         * Set new list and update view pager
         *
         * @param channels the new list
         */
        public void setChannels(List<Category> channels) {
            // null is ignored and the previous list is kept.
            if (channels != null) {
                this.channels = channels;
                notifyDataSetChanged();
            }
        }

        /**
         * @param index index of requested item
         * @return corresponding {@link Category} if index is within bounds. null otherwise.
         */
        Category getChannelAt(int index) {
            if (channels != null && index >= 0 && channels.size() > index) {
                return channels.get(index);
            }
            return null;
        }

        /**
         * Display selected page
         *
         * @param selectedChannel thematic to display
         */
        void selectChannel(Category selectedChannel) {
            if (selectedChannel != null) {
                for (int i = 0; i < channels.size(); i++) {
                    // Matched by id, unlike the name match used to restore tabs.
                    if (TextUtils.equals(selectedChannel.getId(), channels.get(i).getId())) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

}
