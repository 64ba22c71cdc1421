/*
 * Draws editorial cards with a plain leanback Presenter and its own ViewHolder instead of the card
 * base class. onCreateViewHolder inflates the card layout and caches its child views in the
 * holder; onBindViewHolder fills title, main image, provider logo and option banner from an
 * EditorialItem, loading both images asynchronously with Glide. Items of any other type still get
 * a focusable card with an empty title, no image source and no logo.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.tv.connection.TvSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.presenters.ReplayChannelPresenter;
import com.welvelia.androidtv.sfrplay.app.item.EditorialItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorialCardPresenter extends Presenter {

    private static final Logger logger = LoggerFactory.getLogger(ReplayChannelPresenter.class);

    /**
     * Used for Glide requests and to reach the application-wide session services.
     */
    private final Context context;

    public EditorialCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the view its layout params without
        // adding it; the row attaches it later.
        View v = inflater.inflate(R.layout.play_editorial_card, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final ViewHolder holder = (ViewHolder) viewHolder;


        // Defaults kept when the item is not an EditorialItem: empty title, no image source, no
        // logo and placeholder resource 0.
        String title = "";
        String subtitle = null;
        Uri providerLogoUri = null;
        int placeholderRes = 0;
        if (item instanceof EditorialItem) {
            final EditorialItem editorialItem = (EditorialItem) item;
            final Content content = editorialItem.getContent();

            // The item's index is taken as the placeholder resource id; only when it is 0 does the
            // session's ImageSignatureProvider supply a landscape placeholder for the content
            // type.
            placeholderRes = editorialItem.getIndex();
            if (placeholderRes == 0) {
                placeholderRes = ((TvSession) context.getApplicationContext()).getService(ImageSignatureProvider.class).getLandscapePlaceholder(context.getApplicationContext(), content.getContentType());
            }

            title = editorialItem.getTitle();
            subtitle = editorialItem.getSubtitle();
            // Prefers the black-and-white logo and falls back to the regular LOGO image when none
            // is set.
            providerLogoUri = content.getImageUri(Image.ImageType.BW_LOGO);
            if (providerLogoUri == null) {
                providerLogoUri = content.getImageUri(Image.ImageType.LOGO);
            }

            // The option banner shows only when the content lacks provider rights; both branches
            // set visibility because a holder is reused for later items.
            if (!content.isProviderRights()) {
                holder.optionBanner.setVisibility(View.VISIBLE);
            } else {
                holder.optionBanner.setVisibility(View.GONE);
            }
        }

        viewHolder.view.setFocusable(true);

        // The subtitle string is what Glide loads into the main image, with the same placeholder
        // shown while loading and on error.
        Glide.with(context)
                .load(subtitle)
                .apply(RequestOptions.placeholderOf(placeholderRes)
                        .error(placeholderRes))
                .into(holder.image);

        holder.title.setText(title);

        // A custom target lets the logo view be hidden on failure (INVISIBLE, so it keeps its
        // space) and shown only once a bitmap arrives.
        Glide.with(context).asBitmap()
                .load(providerLogoUri)
                .apply(RequestOptions.fitCenterTransform())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        holder.providerLogo.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        holder.providerLogo.setImageBitmap(resource);
                        holder.providerLogo.setVisibility(View.VISIBLE);
                    }
                });

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * Holds the child views looked up once at creation so each bind does not search the view tree
     * again.
     */
    public static class ViewHolder extends Presenter.ViewHolder {

        private final ImageView image;
        private final ImageView providerLogo;
        private final TextView title;
        private final ImageView optionBanner;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.editorial_card_image);
            title = (TextView) view.findViewById(R.id.editorial_card_title);
            providerLogo = (ImageView) view.findViewById(R.id.editorial_card_provider_logo);
            optionBanner = (ImageView) view.findViewById(R.id.editorial_card_option_banner);
        }
    }
}
