/*
 * Shows VOD contents in a six-column grid of cards, either for the category passed in the
 * arguments or for all contents when none is given. In onCreate the category is read and the
 * provider is fetched, onViewCreated observes the provider's LiveData, and each update rebuilds
 * the grid through showContent. A full-height message view laid over the grid reports an empty
 * result. A report is also sent once the activity is created, with "ALL" or the category title as
 * the content id.
 */
package com.welvelia.androidtv.sfrplay.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.viewmodel.ReportViewModel;
import com.welvelia.androidtv.sfrplay.card.CardPresenterSelector;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class VodCatalogFragment extends VerticalGridSupportFragment {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(VodCatalogFragment.class);

    /**
     * Column count of the grid, set on the presenter in onCreate.
     */
    private static final int ROW_LIMIT = 6;

    private ContentProvider2 catalogRepository;
    private ArrayObjectAdapter rowAdapter;
    /**
     * Observed from onViewCreated and cleared in onDestroyView, so that a recreated view does not
     * add a second observer.
     */
    private LiveData<List<Identifiable>> contentLiveData;
    private Observer<List<Identifiable>> contentObserver = new Observer<List<Identifiable>>() {
        @Override
        public void onChanged(@Nullable List<Identifiable> contents) {
            showContent(contents);
        }
    };
    private TextView messageView;

    private Asset category;

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ReportViewModel viewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        // With no category argument, category stays null and the report uses "ALL".
        String contentID = category == null ? "ALL" : category.getTitle();

        viewModel.sendReport(ContentReport.builder()
                .setProfile("vod_catalog")
                .setContentId(contentID)
                .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first argument of VerticalGridPresenter is the focus zoom factor, and true turns on
        // the focus dimmer.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(3, true);
        gridPresenter.setNumberOfColumns(ROW_LIMIT);
        this.setGridPresenter(gridPresenter);

        rowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity(), this));
        this.setAdapter(rowAdapter);

        this.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof ContentItem) {
                    Content content = ((ContentItem) item).getContent();
                    ContentLauncher.openContent(getActivity(), content);
                }
            }
        });

        catalogRepository = ((BaseApplication)getActivity().getApplication()).getService(ContentProvider2.class);

        // The category must be a Serializable Asset under the key "category"; it is also passed as
        // is, possibly null, to observeContents.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("category")) {
                category = (Asset) args.getSerializable("category");
                this.setTitle(category.getTitle());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The message view is added on top of the grid view group and starts hidden; showContent
        // alone decides when it is shown.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View messageView = inflater.inflate(R.layout.androidtv_message_row, rootView, false);
        // message view is big enough to take all the screen
        ViewGroup.LayoutParams layoutParams = messageView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        messageView.setLayoutParams(layoutParams);

        this.messageView = (TextView) messageView.findViewById(R.id.message_text_view);
        this.messageView.setVisibility(View.GONE);
        rootView.addView(messageView);
        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Observers were registered with the fragment as owner, not the view, so they must be
        // removed here or each new view would stack another observer.
        contentLiveData.removeObservers(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentLiveData = catalogRepository.observeContents(category);
        contentLiveData.observe(this, contentObserver);
    }

    public static VodCatalogFragment newInstance(Bundle args) {
        VodCatalogFragment f = new VodCatalogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Rebuilds the grid from scratch on each update and keeps only Content entries. For example,
     * [content A, a non-content item, content C] gives two cards and hides the message. A null
     * list, or one without Content, leaves zero cards and shows the "no item" text.
     */
    private void showContent(List<Identifiable> contents) {
        rowAdapter.clear();

        List<Content> items = new ArrayList<>();
        if (contents != null) {
            for (Identifiable one : contents) {
                if (one instanceof Content) {
                    items.add((Content) one);
                }
            }
        }

        if (!items.isEmpty()) {
            for (Content item: items) {
                rowAdapter.add(new ContentItem(item));
            }
        }

        messageView.setVisibility(rowAdapter.size() == 0 ? View.VISIBLE : View.GONE);
        if (rowAdapter.size() == 0) {
            messageView.setText(getString(R.string.tv_vod_no_item));
        }
    }
}
