package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.ImageCardView;
import android.view.ContextThemeWrapper;

/**
 * Presenter of image cards whose title and content text lie over the image, drawn with the
 * given card theme.
 */
public abstract class OverlayCardPresenter extends BaseCardPresenter<ImageCardView> {

    /**
     * @param context  Current activity's context
     * @param themeRes Theme of the cards
     */
    public OverlayCardPresenter(Context context, int themeRes) {
        // Every card made from getContext is themed by themeRes through this wrapper.
        super(new ContextThemeWrapper(context, themeRes));
    }

    @Override
    public void onViewCreated(ImageCardView cardView) {
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The title and content region stays visible at all times, not only while the card has
        // focus.
        cardView.setInfoVisibility(ImageCardView.CARD_REGION_VISIBLE_ALWAYS);
    }
}
