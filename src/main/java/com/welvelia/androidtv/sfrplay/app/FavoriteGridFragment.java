package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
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
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.util.SupportSpinnerDialogHelper;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * The Fragment displays all favorite item for this user
 */
public class FavoriteGridFragment extends VerticalGridSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(FavoriteGridFragment.class);

    /** Number of fixed columns */
    private final static int GRID_COLUMNS = 6;

    /** Grid data row adapter */
    private ArrayObjectAdapter rowAdapter;

    /** View to display a message when no favorite is available */
    private TextView messageView;

    /** Observer of favorites */
    private Observer<List<Identifiable>> favoritesObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> identifiables) {
            // A null list is treated as a fetch failure in showFavorites, not as an empty list.
            showFavorites(identifiables);
        }
    };

    /** Facade of repositories */
    private ContentProvider2 repository;

    private int unusedIndex;

    private LiveData<List<Identifiable>> favoritesLiveData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set title
        this.setTitle(getString(R.string.favorite_row_label).toUpperCase());

        // configure grid adapter and proxy to control columns number
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(3, true);
        // Forces six columns regardless of the presenter's default.
        gridPresenter.setNumberOfColumns(GRID_COLUMNS);
        setGridPresenter(gridPresenter);

        // on item clicked callback
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only ContentItem cards open content; other items do nothing.
                if (item instanceof ContentItem) {
                    Content content = ((ContentItem) item).getContent();
                    ContentLauncher.openContent(getActivity(), content);
                }
            }
        });

        // get repository instance
        repository = ((GridFragmentHost) getActivity().getApplication()).getProvider(ContentProvider2.class);

    }

    //
    // Fragment Life cycle handlers
    //

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // add our message row below the default content (browse title / grid)
        // ensure message row has the same height than proxied parent
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching so its height can be set to MATCH_PARENT before being
        // appended below the grid.
        View messageRow = inflater.inflate(R.layout.androidtv_message_row, rootView, false);
        ViewGroup.LayoutParams params = messageRow.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        messageRow.setLayoutParams(params);

        // get view
        messageView = messageRow.findViewById(R.id.message_text_view);
        // Stays hidden until the first favorites emission decides what to show.
        messageView.setVisibility(View.GONE);

        rootView.addView(messageRow);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes every observer owned by this fragment on the LiveData; favoritesLiveData must
        // already be set by onViewCreated.
        favoritesLiveData.removeObservers(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subscribed per view, so a recreated view gets a new subscription after the old one was
        // removed in onDestroyView.
        favoritesLiveData = repository.getFavorites();
        favoritesLiveData.observe(this, favoritesObserver);
    }

    /**
     * Whenever, data is available then we display them
     *
     * @param favorites data to display
     */
    private void showFavorites(List<Identifiable> favorites) {

        // Rebuilt on every emission, so the grid always mirrors the latest list.
        rowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));

        // check data source
        if (favorites != null) {

            // map data to rows
            for (Identifiable content : favorites) {
                // Only Vod entries become cards; other Identifiable types are silently dropped,
                // which can leave the grid empty.
                if (content instanceof Vod) {
                    ContentItem contentItem = new ContentItem((Vod) content);
                    rowAdapter.add(contentItem);
                }
            }


            // Set before the message check so an empty result still clears previous cards.
            setAdapter(rowAdapter);

            // if size is valid, then hide error message.
            messageView.setVisibility(rowAdapter.size() == 0 ? View.VISIBLE : View.GONE);

            // else display error
            if (rowAdapter.size() == 0) {
                messageView.setText(getString(R.string.tv_vod_no_favorite));
            }

        } else {

            // On null data the spinner is hidden here and the error replaces the grid message,
            // while the previous adapter stays in place.
            SupportSpinnerDialogHelper.hideSpinner(this);

            // Display the error message
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getString(R.string.tv_vod_fetch_error));
        }

    }
}
