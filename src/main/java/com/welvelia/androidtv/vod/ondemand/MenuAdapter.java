/*
 * Shows a list of MenuEntry titles as focusable TextViews and moves the selection along with the
 * focus. onBindViewHolder marks the row at selectedPosition as selected and installs a focus
 * listener. That listener updates selectedPosition, rebinds the previously selected row and
 * reports the new entry's id. setEntries and setSelectedPosition only store their values; the
 * shown rows change only after the adapter is notified.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tab menu of the on-demand screen. The focused entry becomes the selected one and is
 * reported to the listener, which shows the matching tab.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Told when a menu entry takes the focus
     */
    public interface MenuItemFocusListener {
        void onMenuItemFocus(int position);
    }

    private List<MenuEntry> entries = new ArrayList<>();

    private int selectedPosition = 0;

    private MenuItemFocusListener listener;

    public void setMenuItemFocusListener(MenuItemFocusListener listener) {
        this.listener = listener;
    }

    public void setEntries(List<MenuEntry> entries) {
        // null becomes an empty list, so getItemCount never dereferences null.
        this.entries = entries == null ? new ArrayList<MenuEntry>() : entries;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // 16 dp converted to pixels for this screen; at a density of 2 this gives 32 px on the
        // sides and 16 px above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The text colour comes from a state list, so it changes with the view's state, such as
        // the selected flag set during binding and on focus.
        view.setTextColor(parent.getContext().getResources().getColorStateList(R.color.color_white_alpha_selector));
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, int position) {
        final MenuEntry entry = entries.get(position);
        holder.title.setText(entry.getTitleRes());
        holder.title.setSelected(position == selectedPosition);
        holder.title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The position captured at bind time can be stale after moves, so the holder's
                // current adapter position is read; NO_POSITION means the row is leaving the list.
                int current = holder.getAdapterPosition();
                if (hasFocus && current != RecyclerView.NO_POSITION && current != selectedPosition) {
                    int previous = selectedPosition;
                    selectedPosition = current;
                    // Rebinding the old row clears its selected flag through onBindViewHolder,
                    // while the focused view is marked directly instead of being rebound. Example:
                    // selection 0, focus reaches row 2: row 0 is rebound unselected, row 2 is
                    // selected, and the listener gets the id of entries[2].
                    notifyItemChanged(previous);
                    v.setSelected(true);
                    if (listener != null) {
                        // The listener receives the entry id, not the adapter position; the two
                        // agree while ids equal tab positions.
                        listener.onMenuItemFocus(entries.get(current).getId());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        MenuViewHolder(TextView view) {
            super(view);
            title = view;
        }
    }
}
