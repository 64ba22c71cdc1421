/*
 * Shows the settings home as one row of setting cards and opens the chosen section in
 * FragmentLoaderActivitySettings, which is told by a layout resource id which settings screen to
 * load. Kids profiles see only the youth and about cards, and get the kids theme on every screen
 * opened. The account card opens the account screen only for a connected profile and starts
 * authentication otherwise. The RowsSupportHelper built in the constructor is the adapter through
 * which the hosting browse fragment talks to this fragment.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Gravity;
import android.view.View;

import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.FragmentLoaderActivitySettings;
import com.welvelia.androidtv.common.item.SettingItem;
import com.welvelia.androidtv.common.presenters.DimmableRowPresenter;
import com.welvelia.androidtv.common.widget.RowsSupportHelper;
import com.welvelia.androidtv.sfrplay.app.authentication.AuthenticationHelper;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

public class SettingsFragment extends RowsSupportFragment implements BaseOnItemViewClickedListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SettingsFragment.class);


    private ArrayObjectAdapter rowAdapter;
    /**
     * Returned by getMainFragmentAdapter; its fragment host is used to hide the title and to
     * signal that data is ready.
     */
    private android.support.v17.leanback.app.BrowseSupportFragment.MainFragmentAdapter fragmentAdapter;

    public SettingsFragment() {
        // The helper is built in the constructor so that getMainFragmentAdapter() already returns
        // it before the view exists.
        fragmentAdapter = new RowsSupportHelper(this, Gravity.BOTTOM, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the adapter, adds the single row and only then calls notifyDataReady, so the host is
     * told about a row that is already in place. Both host calls are skipped when no host is
     * attached.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // create rows adapter
        rowAdapter = new ArrayObjectAdapter(new DimmableRowPresenter(DimmableRowPresenter.DimmerMode.NO_DIMMER, true, false));
        this.setAdapter(rowAdapter);
        this.setOnItemViewClickedListener(this);

        setExpand(true);

        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().showTitleView(false);
        }

        // create and attach items to the rows adapter
        rowAdapter.add(createSettingsRows());

        if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    /**
     * Builds four cards for a normal profile and two for a kids profile; the empty header title
     * gives the row no visible label.
     */
    private Row createSettingsRows() {
        boolean isKids = KidsModeHelper.isKidsProfile(getActivity().getApplication());
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        if (!isKids) {
            adapter.add(new SettingItem(SettingItem.SettingSection.ACCOUNT, getString(R.string.androidtv_settings_account), R.drawable.androidtv_settings_account_icon));
            adapter.add(new SettingItem(SettingItem.SettingSection.GENERAL, getString(R.string.androidtv_settings_general), R.drawable.androidtv_settings_general_icon));
        }
        adapter.add(new SettingItem(SettingItem.SettingSection.YOUTH, getString(R.string.settings_youth), R.drawable.play_settings_youth_icon));
        adapter.add(new SettingItem(SettingItem.SettingSection.ABOUT, getString(R.string.androidtv_settings_about), R.drawable.androidtv_settings_about_icon));
        HeaderItem headerItem = new HeaderItem("");
        return new ListRow(headerItem, adapter);
    }

    @Override
    public android.support.v17.leanback.app.BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return fragmentAdapter;
    }

    /**
     * Only SettingItem clicks are handled. The intent stays null when the account card starts
     * authentication, so no activity is started in that case.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (item instanceof SettingItem) {
            Intent intent = null;
            Bundle bundle = null;
            BaseApplication application = (BaseApplication) getActivity().getApplication();
            switch (((SettingItem) item).getSection()) {
                case ACCOUNT:
                    ProfileProvider profileProvider = application.getService(ProfileProvider.class);
                    if (profileProvider.getCurrentProfile() != null && profileProvider.getCurrentProfile().isConnected()) {
                        intent = new Intent(getActivity(), FragmentLoaderActivitySettings.class);
                        intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.androidtv_settings_account_activity);
                    } else {
                        AuthenticationHelper.launchAuthentication(getActivity(), true, true, true);
                    }
                    break;
                case GENERAL:
                    intent = new Intent(getActivity(), FragmentLoaderActivitySettings.class);
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.play_settings_general_activity);
                    // Only the general and youth screens open with a scene transition; the other
                    // sections pass a null options bundle.
                    bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();

                    break;
                case YOUTH:
                    intent = new Intent(getActivity(), FragmentLoaderActivitySettings.class);
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.play_settings_youth_activity);
                    bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                    break;
                case ABOUT:
                    intent = new Intent(getActivity(), FragmentLoaderActivitySettings.class);
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.androidtv_settings_about_activity);
                    break;
            }
            if (intent != null) {
                // The kids theme is added as an extra, so the settings activity can style the
                // screen with it.
                if (KidsModeHelper.isKidsProfile(getActivity().getApplication())) {
                    intent.putExtra(FragmentLoaderActivitySettings.THEME_RES_KEY, R.style.SFRLeanBackThemePlay_Settings_Kids);
                }
                startActivity(intent, bundle);
            }
        }
    }
}
