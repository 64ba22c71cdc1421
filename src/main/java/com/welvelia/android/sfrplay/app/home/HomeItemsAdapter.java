/*
 * RecyclerView adapter that shows each Content of the home list in a HomeItemView, with all rows
 * sharing one click listener. setContents copies the given list, and setListHeight supplies the
 * measured height that onBindViewHolder applies to the last row.
 */
package com.welvelia.android.sfrplay.app.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.android.sfrplay.app.widget.HomeItemView;
import com.welvelia.android.sfrplay.app.widget.HomeItemView.OnHomeItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the home list, one HomeItemView each. The last item is stretched to the list height
 * so that the list can always scroll over the header.
 */
public class HomeItemsAdapter extends RecyclerView.Adapter<HomeItemsAdapter.ViewHolder> {

    /**
     * The adapter's own copy, so changes to the caller's list do not reach it until setContents is
     * called again.
     */
    private final List<Content> contents = new ArrayList<>();
    private final OnHomeItemClickListener listener;
    private int listHeight;

    public HomeItemsAdapter(OnHomeItemClickListener listener) {
        this.listener = listener;
    }

    public void setContents(List<Content> items) {
        contents.clear();
        // null is treated as an empty list.
        if (items != null) {
            contents.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** The height of the list, known once it is laid out. */
    public void setListHeight(int height) {
        // Only a real change triggers a rebind, and only of the last row, because no other row
        // uses the height.
        if (height != listHeight) {
            listHeight = height;
            if (!contents.isEmpty()) {
                notifyItemChanged(contents.size() - 1);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HomeItemView view = new HomeItemView(parent.getContext());
        // Explicit params are needed because the view is built in code rather than inflated
        // against the parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeItemView view = (HomeItemView) holder.itemView;
        view.setContent(contents.get(position));
        view.setOnHomeItemClickListener(listener);
        // A listHeight of 0 means the list is not yet measured, so nothing is stretched. For
        // example, with 5 items and a 1200 px list, position 4 gets a minimum height of 1200.
        if (position == contents.size() - 1 && listHeight > 0) {
            view.setMinimumHeight(listHeight);
        } else {
            // Views are recycled, so a row that was last before must lose its stretch when bound
            // at another position.
            view.setMinimumHeight(0);
        }
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(HomeItemView itemView) {
            super(itemView);
        }
    }
}
