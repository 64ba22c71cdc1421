/*
 * Adapter for one row of content previews. setContents, setExpandable and setPreviewSelected each
 * change state and redraw every item. onCreateViewHolder builds either a ContentItemPreview or a
 * centred show-all TextView, both at a fixed width, and clicks on either reach the Listener. Bound
 * previews are remembered so that release can stop their observers. The lifecycle owner must be
 * set before views are created, because it is handed to each preview only then.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of a category row, one ContentItemPreview each, followed by a "show all" item when the
 * row is expandable.
 */
public class CategoryPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentItemPreview.OnContentItemPreviewClickListener {

    public interface Listener {
        void onContentClick(Content content);

        void onShowAllClick();
    }

    /**
     * Positions below contents.size() are content; the one extra position after them is the
     * show-all item.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_SHOW_ALL = 1;

    private final ImageSignatureProvider loader;
    private final int itemWidth;
    /**
     * Every ContentItemPreview bound so far, each listed once, so release can reach them all;
     * entries stay until release clears the list.
     */
    private final List<ContentItemPreview> boundViews = new ArrayList<>();
    private List<Content> contents = new ArrayList<>();
    private boolean expandable;
    /**
     * Copied onto the selected state of every item, show-all included, on each bind.
     */
    private boolean previewSelected;
    private Fragment lifecycleOwner;
    private Listener listener;

    public CategoryPreviewAdapter(ImageSignatureProvider loader, int itemWidth) {
        this.loader = loader;
        this.itemWidth = itemWidth;
    }

    public void setLifecycleOwner(Fragment lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPreviewSelected(boolean selected) {
        previewSelected = selected;
        notifyDataSetChanged();
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        notifyDataSetChanged();
    }

    public void setContents(List<Content> contents) {
        // The caller's list is kept as given, not copied, so its later changes show at the next
        // redraw; null becomes an empty list.
        this.contents = contents != null ? contents : new ArrayList<Content>();
        notifyDataSetChanged();
    }

    /** Stops the observers of every bound preview. */
    public void release() {
        for (ContentItemPreview view : boundViews) {
            view.releaseObservers();
        }
        // Views bound after this are tracked again from an empty list.
        boundViews.clear();
    }

    @Override
    public int getItemCount() {
        // For example, 5 contents with expandable set give 6 items, the sixth being show-all; 0
        // contents with expandable set give only the show-all item.
        return contents.size() + (expandable ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With expandable false, no position reaches contents.size(), so TYPE_SHOW_ALL never
        // occurs.
        return position < contents.size() ? TYPE_CONTENT : TYPE_SHOW_ALL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_CONTENT) {
            ContentItemPreview preview = new ContentItemPreview(parent.getContext());
            // lifecycleOwner is read only here, at creation, so calling setLifecycleOwner later
            // does not reach views that already exist.
            preview.setLifeCycleOwner(lifecycleOwner);
            preview.setOnContentItemPreviewClickListener(this);
            view = preview;
        } else {
            TextView showAll = new TextView(parent.getContext());
            showAll.setGravity(Gravity.CENTER);
            showAll.setText(R.string.content_category_preview_show_all);
            // The listener field is read at click time, so a listener set after creation still
            // gets show-all clicks.
            showAll.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowAllClick();
                }
            });
            view = showAll;
        }
        // Both kinds of item use the width given to the constructor, and their height wraps the
        // content.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setSelected(previewSelected);
        if (holder.itemView instanceof ContentItemPreview) {
            ContentItemPreview preview = (ContentItemPreview) holder.itemView;
            // A recycled preview may still observe the content it last showed, so those observers
            // are stopped before the new content is bound.
            preview.releaseObservers();
            preview.bind(contents.get(position), loader);
            // The contains check keeps a view listed once even though recycling binds it many
            // times.
            if (!boundViews.contains(preview)) {
                boundViews.add(preview);
            }
        }
    }

    @Override
    public void onItemClicked(@NonNull Content content, View view) {
        if (listener != null) {
            listener.onContentClick(content);
        }
    }

    @Override
    public boolean onItemLongClicked(@NonNull Content content) {
        // Always returns false; a long click on a preview starts nothing here.
        return false;
    }
}
