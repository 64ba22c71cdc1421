/*
 * Shows the user's favourite VOD items in a six-column grid and opens an item when it is clicked.
 * onCreate fetches the ContentProvider2 service and builds the grid and its adapter. onCreateView
 * adds a hidden full-height message row. onViewCreated starts observing the favourites LiveData,
 * and each update goes through showFavorites, which rebuilds the adapter and shows or hides the
 * message. A page report is sent once the activity exists, and the observer is detached in
 * onDestroyView.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.SupportGridBrowseFragment;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.common.GridFragmentHost;

import java.util.List;

/**
 * Fragment permettant d'afficher la liste des contenus VOD marqués en favoris par l'utilisateur.
 */
public class FavoritesFragment extends SupportGridBrowseFragment {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(FavoritesFragment.class);

    private static final int ROW_SPACING = 6;

    private TextView messageView;

    private int topMargin;

    private ArrayObjectAdapter rowsAdapter;

    private ContentProvider2 repository;

    private LiveData<List<Identifiable>> favorites;

    /**
     * Forwards each emission, including null, to showFavorites; it is registered in onViewCreated
     * and removed in onDestroyView.
     */
    private Observer<List<Identifiable>> favoritesObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> identifiables) {
            showFavorites(identifiables);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends one report tagged with page "favorites" each time the activity is created for this
        // fragment.
        ReportViewModel reportViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        reportViewModel.sendReport(ContentReport.builder()
                .page("favorites")
                .build()
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must implement GridFragmentHost or this cast throws
        // ClassCastException; onViewCreated needs the repository and runs after onCreate.
        repository = ((GridFragmentHost) getActivity().getApplication()).getService(ContentProvider2.class);

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(3, true);
        // ROW_SPACING is used here as the column count, so the grid has 6 columns.
        gridPresenter.setNumberOfColumns(ROW_SPACING);
        setGridPresenter(gridPresenter);

        // Clicks on ContentItem entries open their content through ContentLauncher; any other item
        // type is ignored.
        setItemAdapter(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object
                    o, RowPresenter.ViewHolder
                    rowViewHolder, Row row) {

                if (o instanceof ContentItem) {
                    Content content = ((ContentItem) o).getContent();
                    ContentLauncher.openContent(getActivity(), content);
                }

            }
        });

        Resources res = getResources();
        // Read once here and applied later in onViewCreated through applyWindowAlignment.
        topMargin = (int) res.getDimension(R.dimen.favorite_vertical_grid_default_top_margin);

        // Starts empty; showFavorites fills it on each favourites update.
        rowsAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        setItemPresenter(rowsAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // inflate the message view
        View messageRow = inflater.inflate(R.layout.androidtv_message_row, root, false);
        // Inflating with root as parent but without attaching gives the row layout params, which
        // are changed to fill the height before the row is added by hand.
        ViewGroup.LayoutParams p = messageRow.getLayoutParams();
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        messageRow.setLayoutParams(p);

        messageView = (TextView) messageRow.findViewById(R.id.message_text_view);
        // Stays hidden until showFavorites finds the list empty or the fetch failed.
        messageView.setVisibility(View.GONE);

        root.addView(messageRow);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // favorites is only set in onViewCreated, so this relies on that having run. The observer
        // is tied to the fragment's lifecycle rather than the view's, so removing it here stops
        // updates from reaching the messageView of a destroyed view.
        favorites.removeObservers(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyWindowAlignment(topMargin, false);

        // register as content observer to get notified when new favorites have been added or removed
        favorites = repository.getFavorites();
        // With the fragment as owner, the current value, if any, is delivered once the fragment is
        // at least started, and again on each change.
        favorites.observe(this, favoritesObserver);

    }

    private void showFavorites(List<Identifiable> identifiables) {

        // Clearing first means every update, a failed one included, replaces the whole grid.
        rowsAdapter.clear();

        // A null list is treated as a fetch error, and an empty list as having no favourites.
        if(identifiables != null) {

            // notify the fragment host, if any
            if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }

            // keep only Vod items
            for (Identifiable identifiable : identifiables) {
                // check if identifiable is a Vod or derived class
                if(identifiable instanceof Vod) {
                    // instanceof also accepts subclasses of Vod, and other Identifiable types are
                    // dropped; for example [Vod, Channel, Vod] yields two grid items and the
                    // message stays hidden.
                    Vod vod = (Vod) identifiable;
                    rowsAdapter.add(new ContentItem(vod));
                }
            }

            // update message view
            messageView.setVisibility(rowsAdapter.size() == 0 ? View.VISIBLE : View.GONE);
            if(rowsAdapter.size() == 0) {
                messageView.setText(getString(R.string.tv_vod_no_favorite));
            }

        } else {
            // Only the error path hides the spinner; the success path only notifies the host.
            SupportSpinnerDialogHelper.hideSpinner(this);

            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.tv_vod_fetch_error));
        }

    }

}
