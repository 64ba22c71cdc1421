/*
 * Supplies the menu entries and their fragments for the main screen. The constructor's youth flag
 * decides which entries getItems returns and which one getSelectedItem picks by default.
 * createFragment maps a position to a fragment by comparing it with each entry's sectionIndex. The
 * recording, adult and replay flags must be set before createFragment, because they are read only
 * when a fragment is built.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.config.MenuProvider;
import com.welvelia.androidtv.common.guide.GuideFragment;
import com.welvelia.androidtv.liveplayer.ui.LiveBrowseFragment;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.app.HomeRowsFragment;
import com.welvelia.androidtv.sfrplay.app.SettingsFragment;
import com.welvelia.androidtv.sfrplay.app.offers.SelfcareIntents;
import com.welvelia.androidtv.sfrplay.app.player.live.PlayLivePlayerActivity;
import com.welvelia.androidtv.sfrplay.app.replay.CatalogSFRPlayActivity;
import com.welvelia.androidtv.sfrplay.app.replay.ReplayByChannelActivity;
import com.welvelia.androidtv.sfrplay.app.youth.YouthFragment;
import com.welvelia.androidtv.vod.ondemand.OnDemandFragment;

import app.ondemand.rows.BrowseRowsFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class PlayMenu extends MenuProvider {

    private static final Logger LOG = LoggerFactory.getLogger(PlayMenu.class);

    /**
     * These are public, static and non-final, so every PlayMenu instance shares the same entry
     * objects and their sectionIndex values.
     */
    public static MenuEntry MENU_NEWS = new MenuEntry(R.string.play_menu_news, 0);
    public static MenuEntry MENU_CATALOG = new MenuEntry(R.string.play_menu_catalog, 0);
    public static MenuEntry MENU_TV_GUIDE = new MenuEntry(R.string.play_menu_tvguide, 0);
    public static MenuEntry MENU_TV = new MenuEntry(R.string.play_menu_tv, 0);
    public static MenuEntry MENU_YOUTH = new MenuEntry(R.string.play_menu_youth, 0);
    public static MenuEntry MENU_SETTINGS = new MenuEntry(R.string.play_menu_settings, 0);
    /**
     * Youth mode is fixed at construction; the other three flags default to false until their
     * setters run.
     */
    private boolean youthMode = false;
    private boolean recordingEnabled = false;
    private boolean replayMode = false;
    private boolean adultContent = false;

    public PlayMenu(boolean youth) {
        this.youthMode = youth;
    }

    public void setAdultContent(boolean adultContent) {
        this.adultContent = adultContent;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }


    public void setReplayMode(boolean replay){
        this.replayMode = replay;
    }

    /**
     * The static MainActivity.catalogRequested flag is checked before youthMode, so it selects the
     * catalog entry even in youth mode.
     */
    @Override
    public MenuEntry getSelectedItem() {
        if (MainActivity.catalogRequested) {
            return MENU_CATALOG;
        } else {
            return youthMode ? MENU_YOUTH : MENU_NEWS;
        }
    }

    /**
     * Youth mode yields [YOUTH, SETTINGS]; otherwise [NEWS, TV, CATALOG, TV_GUIDE, SETTINGS].
     * Settings is always last.
     */
    @Override
    public List<MenuEntry> getItems() {
        List<MenuEntry> entries = new ArrayList<>();
        if (youthMode) {
            entries.add(MENU_YOUTH);
        } else {
            entries.add(MENU_NEWS);
            entries.add(MENU_TV);
            entries.add(MENU_CATALOG);
            entries.add(MENU_TV_GUIDE);
        }
        entries.add(MENU_SETTINGS);
        return entries;
    }

    @Override
    public Fragment createFragment(final Activity activity, int position, Bundle args) {
        final Fragment fragment;
        if (position == MENU_NEWS.sectionIndex) {
            fragment = new HomeRowsFragment();
        } else if (position == MENU_CATALOG.sectionIndex) {
            // With replay mode on, the catalog slot shows OnDemandFragment and never installs the
            // category listener below.
            if (replayMode) {
                fragment = new OnDemandFragment();
            } else {
                // The listener reads the fragment's context and activity only when a category is
                // chosen, so they reflect its state at click time.
                final BrowseRowsFragment fr = BrowseRowsFragment.newInstance(true, true);
                fr.setListener(new BrowseRowsFragment.CategorySelectedListener() {
                    @Override
                    public void onCategorySelected(Asset category) {
                        if (category != null) {
                            // Only the VOD_CATALOG section opens the catalog activity; every other
                            // section value goes to the replay-by-channel activity.
                            switch (category.getSection()) {
                                case VOD_CATALOG:
                                    CatalogSFRPlayActivity.start(fr.getContext(), category, fr.getActivity());
                                    break;
                                default:
                                    ReplayByChannelActivity.start(fr.getContext(), category, fr.getActivity());
                                    break;
                            }
                        }
                    }
                });
                fragment = fr;
            }
        } else if (position == MENU_YOUTH.sectionIndex) {
            fragment = new YouthFragment();
        } else if (position == MENU_TV_GUIDE.sectionIndex) {
            fragment = new GuideFragment();
        } else if (position == MENU_TV.sectionIndex) {
            // recordingEnabled and adultContent are copied in here, so later setter calls do not
            // affect a fragment already built.
            final LiveBrowseFragment f = LiveBrowseFragment.newInstance(true, recordingEnabled, adultContent);
            f.setListener(new LiveBrowseFragment.LiveUiListener() {
                @Override
                public void onChannelFocused(View view, String serviceId) {
                    // Focusing a channel, not just selecting it, starts the live player for that
                    // service id.
                    PlayLivePlayerActivity.startChannel(f.getContext(), serviceId, true);
                }

                @Override
                public void onNoChannelSelected() {
                    // The application is cast to GridFragmentHost. A null host leads to the
                    // login-or-create flow, as a logged-out profile does.
                    final GridFragmentHost host = (GridFragmentHost) f.getActivity().getApplication();
                    if (host != null && host.getProvider(ProfileProvider.class).getCurrentProfile().isLoggedIn()) {
                        SelfcareIntents.startSelfcare(f.getActivity(), false);
                    } else {
                        SelfcareIntents.startSelfcareLoginOrCreate(f.getActivity());
                    }
                }
            });
            fragment = f;
        } else if (position == MENU_SETTINGS.sectionIndex) {
            fragment = new SettingsFragment();
        } else {
            fragment = null;
        }
        return fragment;
    }
}
