/*
 * Keeps its own copy of the suggestion strings, so later changes to the caller's list show only
 * after setSuggestions is called again. Each row uses the platform's one-line list item layout,
 * and its click reads the listener through a soft reference when the click happens.
 */
package com.welvelia.android.sfrplay.app.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions shown under the search header: one text row per suggestion; a click hands
 * the suggestion to the listener.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.ViewHolder> {

    public interface Listener {
        void onSuggestionClicked(String suggestion);
    }

    private final List<String> suggestions = new ArrayList<>();
    /**
     * Held softly, so the adapter alone does not keep the listener alive; once the reference is
     * cleared, clicks do nothing.
     */
    private SoftReference<Listener> listener;

    public void setListener(Listener listener) {
        this.listener = listener != null ? new SoftReference<>(listener) : null;
    }

    public void setSuggestions(List<String> items) {
        // Clearing before adding makes the rows mirror only the last call; a null list leaves no
        // rows rather than the old ones.
        suggestions.clear();
        if (items != null) {
            suggestions.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String suggestion = suggestions.get(position);
        holder.text.setText(suggestion);
        // The listener is looked up on each click, not at bind time, so a listener set or cleared
        // after binding still applies.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && listener.get() != null) {
                listener.get().onSuggestionClicked(suggestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView inside simple_list_item_1, the layout inflated in
            // onCreateViewHolder.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
