/*
 * Makes icon cards themed by IconCardTheme through OverlayCardPresenter. The main image of each
 * card gets a background drawable that starts transparent and that a focus listener fades in when
 * the card gains focus and out when it loses it. bindCard fills the card only for SettingItem
 * items, with title, label and icon.
 */
package com.welvelia.androidtv.common.presenters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.ImageCardView;
import android.view.View;
import android.widget.ImageView;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.SettingItem;

/**
 * Presenter for all icon cards
 */
public class IconCardPresenter extends OverlayCardPresenter {

    /**
     * Log
     */
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(IconCardPresenter.class);

    /**
     * Duration of alpha animation on focus change
     */
    private static final int ANIMATION_DURATION_MS = 200;

    /**
     * Constructor
     *
     * @param context Current activity's context
     */
    public IconCardPresenter(Context context) {
        // The theme wraps the context, so every card made from getContext picks up IconCardTheme.
        super(context, R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView createView() {
        ImageCardView card = new ImageCardView(getContext());

        final ImageView mainImageView = card.getMainImageView();
        // The mutate call that follows gives this card's drawable its own state, so changing its
        // alpha does not fade other cards that share the resource.
        mainImageView.setBackgroundResource(R.drawable.androidtv_settings_icon_focused);
        // The focus background starts fully transparent, and the focus listener fades it in.
        mainImageView.getBackground().mutate().setAlpha(0);

        card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The drawable is read at each focus change, so the background set above is the
                // one that gets animated.
                animateFocusAlpha(mainImageView.getBackground(), hasFocus);
            }
        });
        return card;
    }

    /**
     * Animate the alpha of focused item's background image
     *
     * @param bgDrawable Focused item's background drawable
     * @param increase   Direction of alpha animation; True for increase, false for decrease
     */
    private void animateFocusAlpha(Drawable bgDrawable, boolean increase) {
        // Each run starts from its fixed end value (0 or 255), so a focus change during a fade
        // jumps to that value and then animates over 200 ms.
        if (increase) {
            // ofInt with the property name "alpha" drives the drawable's setAlpha, from 0 to 255
            // over 200 ms.
            ObjectAnimator
                    .ofInt(bgDrawable, "alpha", 0, 255)
                    .setDuration(ANIMATION_DURATION_MS)
                    .start();
        } else {
            ObjectAnimator
                    .ofInt(bgDrawable, "alpha", 255, 0)
                    .setDuration(ANIMATION_DURATION_MS)
                    .start();
        }
    }

    /**
     * Set up the UI of {@link ImageCardView}
     *
     * @param item the item to bind
     * @param card the {@link ImageCardView} on which bind the item data
     */
    @Override
    public void bindCard(BaseItem item, ImageCardView card) {
        // Items that are not a SettingItem leave the card exactly as it was last bound.
        if (item instanceof SettingItem) {
            final SettingItem availableSettingItem = (SettingItem) item;
            // The tag keeps the bound SettingItem on the card.
            card.setTag(availableSettingItem);
            card.setTitleText(availableSettingItem.getTitle());
            card.setContentText(availableSettingItem.getLabel());
            // getIndex() is used as a drawable resource id.
            card.getMainImageView().setImageResource(availableSettingItem.getIndex());
        }
    }
}
