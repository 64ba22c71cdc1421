/*
 * Shows a kids category as a titled horizontal row, first showing a spinner and then the adapter's
 * items once collection data arrives. bindCategory builds the adapter on first use, gets
 * ExploreCollectionsViewModel from the lifecycle owner, and watches that category's collection
 * items. The observer keeps only the items that are Content, falls back to the category's own
 * contents when none are left, and then swaps the spinner for the list. setLifeCycleOwner must be
 * called before bindCategory, because both the view model lookup and the observation use the
 * owner.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.explore.ExploreCollectionsViewModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentCategoryKidsWithRecycler extends ContentCategoryPreview {

    private static final Logger LOG = LoggerFactory.getLogger(ContentCategoryKidsWithRecycler.class);

    private Fragment lifecycleOwner;
    private Category content;
    private TextView titleView;
    private CategoryPreviewAdapter previewAdapter;
    private RecyclerView recyclerView;
    private Boolean pendingSelected = null;
    /**
     * Defaults to true, so a category that is not already expanded is marked expandable at bind
     * time until collection data arrives.
     */
    private boolean autoExpand = true;
    private ProgressBar progressBar;
    private ExploreCollectionsViewModel collectionsViewModel;
    private LiveData<List<Item>> collectionsLiveData;

    /**
     * Runs on each collection emission; a null or empty list, or one with no Content items, ends
     * in the fallback branch.
     */
    private Observer<List<Item>> collectionsObserver = collections -> {

        List<Content> filteredCollection = new ArrayList<>();
        if (collections != null && collections.size() > 0) {
            for (Item collection : collections) {
                if (collection instanceof Content) {
                    filteredCollection.add((Content) collection);
                }
            }
        }

        // With no usable collection items, the category's own contents are shown and the row
        // offers expansion; otherwise expansion is turned off.
        if (filteredCollection.isEmpty()) {
            filteredCollection = content.getContents();
            previewAdapter.setExpandable(true);
        } else {
            previewAdapter.setExpandable(false);
        }

        previewAdapter.setContents(filteredCollection);

        // This observer is the only place shown that hides the spinner and reveals the list.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    };

    @Nullable
    private SoftReference<Listener> clickListener;


    /**
     * The one- and two-argument constructors chain here, so setupViews runs exactly once per
     * instance.
     */
    public ContentCategoryKidsWithRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    public ContentCategoryKidsWithRecycler(Context context) {
        this(context, null);
    }

    public ContentCategoryKidsWithRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupViews() {
        inflate(getContext(), R.layout.content_category_kids_with_recycler, this);
        titleView = findViewById(R.id.content_category_preview_title);
        recyclerView = findViewById(R.id.content_category_preview_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // User pagination
        new CategorySnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.setVisibility(View.GONE);

        progressBar = findViewById(R.id.content_category_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindCategory(Category category, ImageSignatureProvider loader) {
        this.content = category;

        titleView.setText(this.content.getName());

        // This value is only provisional, because the observer overrides expandability whenever
        // collection data arrives.
        boolean expandCategory = (autoExpand == true && !category.isExpanded());

        // The adapter is created once and reused on later binds; any selection made earlier is
        // applied to it right after creation.
        if (this.previewAdapter == null) {
            // Build previewAdapter
            this.previewAdapter = new CategoryPreviewAdapter(loader, (int) getContext().getResources().getDimension(R.dimen.content_item_preview_fixed_width));
            this.previewAdapter.setLifecycleOwner(lifecycleOwner);
            this.previewAdapter.setListener(new CategoryPreviewAdapter.Listener() {
                @Override
                public void onContentClick(Content content) {
                    if (clickListener != null && clickListener.get() != null) {
                        clickListener.get().onContentClick(content);
                    }
                }

                @Override
                public void onShowAllClick() {
                    // Uses the field, so Show All reports the category from the most recent bind.
                    if (clickListener != null && clickListener.get() != null) {
                        clickListener.get().onCategoryClick(content);
                    }
                }
            });
            recyclerView.setAdapter(this.previewAdapter);
            if (pendingSelected != null) {
                previewAdapter.setPreviewSelected(pendingSelected);
                pendingSelected = null;
            }
        }

        // The adapter exists at this point, so the observer, registered below, can always reach
        // it.
        previewAdapter.setExpandable(expandCategory);

        // ViewModelProviders scopes the view model to the fragment, so rows bound with the same
        // owner share one instance.
        collectionsViewModel = ViewModelProviders.of(lifecycleOwner).get(ExploreCollectionsViewModel.class);

        // content was already dereferenced for the title above, so this check never fails. Each
        // bind removes the previous observation before adding a new one.
        if (content != null) {
            if (collectionsLiveData != null) {
                collectionsLiveData.removeObserver(collectionsObserver);
            }
            collectionsLiveData = collectionsViewModel.getCollectionItems(content);
            collectionsLiveData.observe(lifecycleOwner, collectionsObserver);
        }


    }

    @Override
    public void setOnContentCategoryPreviewClickListener(@Nullable Listener listener) {
        // A null listener is ignored and the previously registered one is kept.
        if (listener != null) {
            clickListener = new SoftReference<>(listener);
        }
    }

    public void setAutoExpand(boolean expand) {
        this.autoExpand = expand;
    }

    /**
     * Before the first bind the flag waits in pendingSelected; only the latest value is applied.
     */
    @Override
    public void setPreviewSelected(boolean selected) {
        if (previewAdapter != null) {
            previewAdapter.setPreviewSelected(selected);
        } else {
            pendingSelected = selected;
        }
    }

    /**
     * Must be set before bindCategory, since the view model lookup and the observe call both use
     * this owner.
     */
    @Override
    public void setLifeCycleOwner(Fragment lifeCycleOwner) {
        this.lifecycleOwner = lifeCycleOwner;
    }

    @Override
    public void release() {
        // Removes every observer this owner has on the current LiveData, then releases the
        // adapter.
        if(collectionsLiveData != null) {
            collectionsLiveData.removeObservers(lifecycleOwner);
        }
        if (previewAdapter != null) {
            previewAdapter.release();
        }
    }


}
