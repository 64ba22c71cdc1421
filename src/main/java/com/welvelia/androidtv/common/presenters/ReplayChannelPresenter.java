/*
 * Makes fixed-size image cards for the channels of the replay catalogue, sized by two dimension
 * resources, with the image fitted inside and centred. bindCard loads the channel logo with Glide
 * when there is a URL; without one, it clears the image and shows the item's title instead. Cards
 * are reused, so each branch resets what the other branch sets.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.ImageCardView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ChannelLogoItem;

/**
 * Presenter of the channel cards of the replay catalogue: the channel logo, with the channel
 * name when the logo is missing.
 */
public class ReplayChannelPresenter extends BaseCardPresenter<ImageCardView> {

    public ReplayChannelPresenter(Context context) {
        super(context);
    }

    @Override
    protected ImageCardView createView() {
        ImageCardView card = new ImageCardView(getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        // FIT_CENTER keeps the whole logo visible at its own aspect ratio inside the fixed card
        // size.
        card.getMainImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.replay_channel_card_width);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.replay_channel_card_height);
        card.setMainImageDimensions(width, height);
        return card;
    }

    @Override
    public void bindCard(BaseItem item, ImageCardView card) {
        card.setTag(item);
        // The title is always set as the content description, even when only the logo is shown.
        card.setContentDescription(item.getTitle());
        // A ChannelLogoItem carries its logo URL as subtitle.
        final String logoUrl = (item instanceof ChannelLogoItem) ? item.getSubtitle() : item.getImage();
        if (TextUtils.isEmpty(logoUrl)) {
            // Clearing cancels any Glide load still pending for this reused card, so an earlier
            // channel's logo cannot appear after the title is set.
            Glide.with(card.getContext()).clear(card.getMainImageView());
            card.getMainImageView().setImageDrawable(null);
            card.setTitleText(item.getTitle());
        } else {
            // The title is removed so that a reused card does not keep an earlier channel's name
            // over the logo.
            card.setTitleText(null);
            Glide.with(card.getContext())
                    .load(logoUrl)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(card.getMainImageView());
        }
    }
}
