/*
 * Shows the replay catalog of one category: a logo, a CategoryRowsFragment of channels, and a
 * spinner driven by setLoading. Selecting a channel pushes a CategoryReplayFragment onto the back
 * stack and shows the channel title, which onBackPressed clears again; other items open through
 * ContentLauncher. The category comes from the launch intent, and a missing one finishes the
 * activity. Fragments call back through the ReplayListener and CategoryListener methods for
 * titles, selections, clicks, loading state and presenters.
 */
package com.welvelia.androidtv.sfrplay.app.replay;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ondemand.rows.CategoryReplayFragment;
import app.ondemand.rows.CategoryRowsFragment;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.ChannelItem;
import com.welvelia.androidtv.common.item.ChannelLogoItem;
import com.welvelia.androidtv.sfrplay.BaseActivity;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplayByChannelActivity extends BaseActivity implements CategoryReplayFragment.ReplayListener, CategoryRowsFragment.CategoryListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReplayByChannelActivity.class);
    private static final String CATEGORY_KEY = "category";

    /**
     * Category to display
     */
    private Asset category = null;

    /**
     * Toggled only by setLoading.
     */
    private ProgressBar spinner;

    /**
     * Shows a channel title while that channel's replay fragment is pushed; emptied and hidden on
     * back.
     */
    private TextView categoryTitle;

    public static void start(Context context, Asset category, Activity activity) {
        Intent intent = new Intent(context, ReplayByChannelActivity.class);
        intent.putExtra(CATEGORY_KEY, category);

        context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Builds a content report with profile replay_catalog and the title as content id, and sends
     * it through the ReportViewModel scoped to this activity.
     */
    @Override
    public void onCategoryTitle(String title) {
        ReportViewModel reportViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        ContentReport report = ContentReport.builder()
                .setProfile("replay_catalog")
                .setContentId(title)
                .build();
        reportViewModel.sendReport(report);
    }

    @Override
    public void onBackPressed() {
        // Pops the pushed replay fragment if one is on the back stack, otherwise leaves the
        // activity; the title is hidden in both cases.
        super.onBackPressed();
        categoryTitle.setText("");
        categoryTitle.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replay_by_channel_activity);

        ImageView channelLogo = (ImageView) findViewById(R.id.replay_channel_logo);
        categoryTitle = (TextView) findViewById(R.id.category_title);
        spinner = (ProgressBar) findViewById(R.id.replay_spinner);

        if (getIntent() != null && getIntent().getExtras() != null) {
            category = (Asset) getIntent().getSerializableExtra(CATEGORY_KEY);
        }
        // finish() does not end onCreate, so the return keeps the logo and fragment code from
        // running on a null category.
        if (category == null) {
            finish();

            return;
        }

        // Add image
        if (category.getImageUri(Image.ImageType.LOGO) != null) {
            com.bumptech.glide.Glide.with(this).load(category.getImageUri(Image.ImageType.LOGO)).into(channelLogo);
        }
        // Add category rows
        CategoryRowsFragment channelsFragment = CategoryRowsFragment.newInstance(category);
        // Runs on every creation, saved state or not, so a fresh rows fragment replaces what the
        // frame held; with no back stack entry, back from here leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, channelsFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleCategoryIntent(intent);
    }

    /**
     * With isPushed the transaction goes on the back stack under the fragment's simple class name,
     * so back restores the previous fragment; without it the frame is swapped in place.
     */
    private void showFragment(Fragment fragment, boolean isPushed) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isPushed) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }

        transaction.replace(R.id.frame_layout, fragment).commit();
    }

    /**
     * The category is read from getIntent(), not from the intent argument. A null category
     * finishes the activity. A category whose id is non-null and differs from the current one
     * swaps the whole layout for the simple frame layout and shows its rows without a back stack
     * entry. The same id changes nothing.
     */
    private void handleCategoryIntent(Intent intent) {
        // Retrieve category
        Asset category = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            category = (Asset) getIntent().getSerializableExtra(CATEGORY_KEY);
        }
        if (category == null) {
            finish();
        }

        if (category != null && this.category != null) {
            // New category id is valid
            if (category.getId() != null && !category.getId().equals(this.category.getId())) {
                // Display the new category
                setContentView(R.layout.androidtv_simple_frame_layout);
                showFragment(CategoryRowsFragment.newInstance(category), false);
                this.category = category;
            }
        }
    }

    @Override
    public void onItemSelected(Object item) {
        // Channel items go to the replay view; anything else, null included, is opened by
        // ContentLauncher.
        if (item instanceof ChannelItem) {
            ChannelLogoItem channelLogoItem = (ChannelLogoItem) item;
            if (channelLogoItem.getChannel() != null) {
                // Switch to a new page to display the category channel
                Asset category = channelLogoItem.getChannel();
                // Pushed so that back returns to the channel rows, where onBackPressed hides the
                // title again.
                showFragment(CategoryReplayFragment.newInstance(category), true);
                // Set channel title
                categoryTitle.setText(category.getTitle());
                categoryTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // Open the selected item
            ContentLauncher.openItem(this, item);
        }
    }

    /**
     * A click in the replay grid of a channel opens the item as a selection does.
     */
    @Override
    public void onItemClicked(Object item) {
        onItemSelected(item);
    }

    @Override
    public com.welvelia.androidtv.common.presenters.CardPresenterSelector createPresenter(LifecycleOwner lifeCycle) {
        // A new selector is made on each call, bound to the lifecycle owner passed in.
        return new CardPresenterSelector(this, lifeCycle);
    }

    @Override
    public void setLoading(boolean loading) {
        spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
