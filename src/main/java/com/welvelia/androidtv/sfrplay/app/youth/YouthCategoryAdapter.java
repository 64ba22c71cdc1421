/*
 * Shows category titles in a RecyclerView and tracks which one is highlighted. Adapter-wide state
 * is shared by all holders: lastFocusedIndex is the highlighted position, previousFocusedView is
 * the view currently scaled, and focusedView is the last view to gain focus. Each bind sets the
 * title, installs the holder as focus listener and restores colour and scale from that state. When
 * focus lands on a new position, the listener is notified, the new text turns white, the old one
 * goes back to the selector colour and applyFocus moves the scale-up. The first bind after
 * creation highlights whichever position it binds.
 */
package com.welvelia.androidtv.sfrplay.app.youth;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Asset;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class that represents a list of categories
 */
public class YouthCategoryAdapter extends RecyclerView.Adapter<YouthCategoryAdapter.CategoryViewHolder> {

    private static final Logger LOG = LoggerFactory.getLogger(YouthCategoryAdapter.class);

    private List<Asset> categories = new ArrayList<>();
    private int selectedPosition;
    private OnCategorySelectedListener listener;
    /**
     * Position of the holder that last gained focus. lastFocusedIndex only follows it when it
     * changes, and that change drives the colour and scale swap.
     */
    private int focusedIndex = 0;
    private View focusedView = null;
    /**
     * The view last passed to applyFocus. It is scaled back to 1.0 before another view takes its
     * place.
     */
    private View previousFocusedView = null;
    private int lastFocusedIndex = 0;

    /**
     * True until the first updateFocusState call, which highlights that position whatever
     * lastFocusedIndex holds.
     */
    private boolean firstBind = true;

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.youth_categories_item, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Set position default selected position
     * @param position Position of the selected item
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder categoryViewHolder, int position) {
        Asset category = categories.get(position);
        categoryViewHolder.bind(category);
        // Runs after bind so a reused holder's colour and scale match the shared state for this
        // position.
        categoryViewHolder.updateFocusState(categoryViewHolder.itemView, position);
    }

    @Override
    public void onViewRecycled(@NonNull CategoryViewHolder holder) {
        super.onViewRecycled(holder);
        // Removing the listener keeps a recycled holder's focus events from changing the shared
        // focus fields.
        holder.unbind();
    }

    /**
     * Set fragment categories
     * @param categories {@code List} of categories
     */
    public void setCategories(List<Asset> categories) {
        // The list is stored by reference, and no change notification is sent here.
        this.categories = categories;
    }

    /**
     * Set adapter listener
     * @param listener listener of the adapter
     */
    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public View getFocusedView() {
        return focusedView;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnFocusChangeListener {

        /**
         * Items grow to 115% when focused, animated over 150 ms.
         */
        private static final float FOCUS_SCALE = 1.15f;
        private static final int FOCUS_ANIM_DURATION = 150;

        private Asset category;

        private TextView titleView;

        public CategoryViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.category_item);
        }

        void bind(@NonNull Asset category) {
            this.category = category;
            // A title equal to the fixed literal is shown as the app_name string resource instead.
            titleView.setText(TextUtils.equals(this.category.getTitle(), "NeoStore") ?
                    titleView.getContext().getString(R.string.app_name) : this.category.getTitle());
            titleView.setOnFocusChangeListener(this);

            // Both targets are reset first because holders are reused. Then the first item's left
            // target and the last item's right target are set to the item id. With 5 items,
            // position 0 gets a left target and position 4 a right one; a one-item list gets only
            // the left one, since the first check wins.
            titleView.setNextFocusLeftId(View.NO_ID);
            titleView.setNextFocusRightId(View.NO_ID);
            if (getAdapterPosition() == 0) {
                titleView.setNextFocusLeftId(R.id.category_item);
            } else if (getAdapterPosition() == getItemCount() - 1) {
                titleView.setNextFocusRightId(R.id.category_item);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Each focus gain records the view and position and notifies the listener, even
                // when the position has not changed.
                focusedView = titleView;
                focusedIndex = getAdapterPosition();

                if (listener != null) {
                    listener.onCategorySelected(category);
                }
                // Only a change of position moves the highlight. Refocusing the same position just
                // scales the highlighted view back up to FOCUS_SCALE.
                if (lastFocusedIndex != focusedIndex) {

                    lastFocusedIndex = focusedIndex;

                    titleView.setTextColor(Color.WHITE);
                    if (previousFocusedView != null) {

                        TextView titleText = previousFocusedView.findViewById(R.id.category_item);
                        if (titleText != null) {
                            // The old highlighted view goes back to the selector colour so only
                            // the new one is white.
                            titleText.setTextColor(titleView.getContext().getResources().getColorStateList(R.color.color_white_alpha_selector));
                        }
                    }

                    applyFocus(v, true);
                } else if (previousFocusedView != null) {
                    animateScale(previousFocusedView, FOCUS_SCALE);
                }
            } else {
                // On focus loss only the highlighted view shrinks back to 1.0. Its text colour is
                // left white, so the highlight stays visible.
                if (v == previousFocusedView) {
                    animateScale(previousFocusedView, 1f);
                }
            }
        }

        void updateFocusState(View itemView, int position) {

            // Binding the highlighted position restores white text and records the view as
            // highlighted without animating it up. Other positions get the selector colour.
            if (lastFocusedIndex == position) {
                titleView.setTextColor(Color.WHITE);
                applyFocus(itemView, false);
            } else {
                titleView.setTextColor(itemView.getContext().getResources().getColorStateList(R.color.color_white_alpha_selector));
            }
            // Example: the first bind is for position 2 while lastFocusedIndex is 0. The else
            // branch sets the selector colour, then this block turns the text white, records the
            // view and sets lastFocusedIndex to 2.
            if (firstBind ) {
                titleView.setTextColor(Color.WHITE);
                applyFocus(itemView, false);

                lastFocusedIndex = position;
                firstBind = false;
            }
        }

        void unbind() { titleView.setOnFocusChangeListener(null); }

        /**
         * Shrinks the old highlighted view, then records v as the new one. Only focus=true
         * animates v up, but the shadow overlay colour is set to 0 in both cases.
         */
        private void applyFocus(View v, boolean focus) {
            if (previousFocusedView != null) {
                animateScale(previousFocusedView, 1.0f);
            }
            previousFocusedView = v;
            if (previousFocusedView != null) {
                if (focus) {
                    animateScale(previousFocusedView, FOCUS_SCALE);
                }
                ShadowOverlayHelper.setNoneWrapperOverlayColor(previousFocusedView, 0);
            }
        }

        private void animateScale(View v, float scaleFactor) {
            // Scales both axes together from the view's current scale over FOCUS_ANIM_DURATION
            // milliseconds.
            v.animate()
                    .scaleX(scaleFactor)
                    .scaleY(scaleFactor)
                    .setDuration(FOCUS_ANIM_DURATION)
                    .start();
        }
    }

    /**
     * Listener that will receive category selection changes
     */
    public interface OnCategorySelectedListener {
        /**
         * Will be called on category selection
         * @param category {@code Asset} selected
         */
        void onCategorySelected(Asset category);
    }
}
