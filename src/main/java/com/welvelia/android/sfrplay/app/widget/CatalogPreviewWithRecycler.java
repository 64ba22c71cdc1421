/*
 * Shows a category's contents as a horizontal, snapping RecyclerView row backed by a
 * CategoryPreviewAdapter. bindCategory creates the adapter on first use and refreshes its contents
 * on every later bind. Selection state and the click listener can be set before that first bind:
 * selection is stored until the adapter exists, and clicks are forwarded through a soft reference
 * to the listener. setLifeCycleOwner has to be called before the first bind, because the owner is
 * handed to the adapter only when it is created.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;

import java.lang.ref.SoftReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogPreviewWithRecycler extends ContentCategoryPreview {

    private static final Logger LOG = LoggerFactory.getLogger(CatalogPreviewWithRecycler.class);

    private Fragment lifecycleOwner;
    private Category category;
    private CategoryPreviewAdapter previewAdapter;
    private RecyclerView recyclerView;
    /**
     * Selection requested before the adapter existed; null means nothing is waiting.
     */
    private Boolean pendingSelected = null;
    private boolean expandable = false;

    /**
     * Held softly, so the listener can be garbage-collected under memory pressure; each click
     * checks get() for null.
     */
    @Nullable
    private SoftReference<Listener> clickListener;


    public CatalogPreviewWithRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    public CatalogPreviewWithRecycler(Context context) {
        super(context);

        setupViews();
    }

    public CatalogPreviewWithRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupViews();
    }

    /**
     * Called by every constructor: inflates the layout, attaches paging snap behaviour, then sets
     * a horizontal, non-reversed linear layout.
     */
    private void setupViews() {
        inflate(getContext(), R.layout.catalog_preview_with_recycler_view, this);
        recyclerView = findViewById(R.id.content_category_preview_recycler);

        // User pagination
        new CategorySnapHelper().attachToRecyclerView(recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * A null listener is ignored, so the previously registered listener stays active.
     */
    @Override
    public void setOnContentCategoryPreviewClickListener(@Nullable Listener listener) {
        if (listener != null) {
            clickListener = new SoftReference<>(listener);
        }
    }

    @Override
    public void bindCategory(Category category, ImageSignatureProvider loader) {
        this.category = category;

        // Expansion is offered only when expandable is set, the category is not already expanded
        // and it has at least 8 contents; with 7 contents it stays false.
        boolean expandCategory = (expandable == true && !category.isExpanded() && category.getContents().size() >= 8);

        // The adapter is built only once; later binds reuse it, so the loader and lifecycle owner
        // seen on the first bind are the ones kept.
        if (previewAdapter == null) {
            // Build previewAdapter
            previewAdapter = new CategoryPreviewAdapter(loader, (int) getContext().getResources().getDimension(R.dimen.content_item_preview_fixed_width));
            previewAdapter.setLifecycleOwner(lifecycleOwner);
            previewAdapter.setListener(new CategoryPreviewAdapter.Listener() {
                @Override
                public void onContentClick(Content content) {
                    if (clickListener != null && clickListener.get() != null) {
                        clickListener.get().onContentClick(content);
                    }
                }

                @Override
                public void onShowAllClick() {
                    // Reads the field rather than capturing the argument, so the most recently
                    // bound category is reported.
                    if (clickListener != null && clickListener.get() != null) {
                        clickListener.get().onCategoryClick(CatalogPreviewWithRecycler.this.category);
                    }
                }
            });
            recyclerView.setAdapter(previewAdapter);
            // Applies a selection made before binding, then clears it so it is not applied again.
            if (pendingSelected != null) {
                previewAdapter.setPreviewSelected(pendingSelected);
                pendingSelected = null;
            }
        }


        previewAdapter.setExpandable(expandCategory);
        previewAdapter.setContents(this.category.getContents());


    }

    /**
     * Before the first bind there is no adapter, so the flag is kept in pendingSelected; only the
     * latest call survives.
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
     * Must come before the first bindCategory, or the adapter gets a null owner.
     */
    @Override
    public void setLifeCycleOwner(Fragment lifeCycleOwner) {
        this.lifecycleOwner = lifeCycleOwner;
    }

    /**
     * Releases only the adapter; the view, the listener and the bound category are kept.
     */
    @Override
    public void release() {
        if (previewAdapter != null) {
            previewAdapter.release();
        }
    }

}
