/*
 * Renders a VOD card: main image, provider logo, option banner and a watch-progress bar. bind
 * loads the images with Glide and starts observing the continue-watching record for the content;
 * the observer stores each record on the bound item and shows progress when there is any. The
 * observer and the continueWatchingData field are shared across rebinds, so each bind removes the
 * earlier subscription before adding a new one, and unobserve drops it entirely.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.tv.connection.TvSession;
import app.tv.episode.ContentNumbers;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodCardView extends BaseCardView {

    private static final Logger logger = LoggerFactory.getLogger(VodCardView.class);

    private final ImageView providerLogo;
    private final ImageView optionBanner;
    private final ProgressBar progressBar;
    /**
     * The item currently shown; the observer writes each watching record back into it.
     */
    private ContentItem vodItem;
    private LifecycleOwner lifecycleOwner;
    /**
     * Null until the first bind with a lifecycle owner, and again after unobserve.
     */
    private LiveData<IContinueWatchingProvider.ContinueWatchingItem> continueWatchingData;

    public VodCardView(Context context, LifecycleOwner lifecycleOwner) {
        super(context, null);
        LayoutInflater.from(getContext()).inflate(R.layout.play_vod_card, this);

        setFocusable(true);

        progressBar = (ProgressBar) findViewById(R.id.vod_card_progress);
        providerLogo = (ImageView) findViewById(R.id.vod_card_provider_logo);
        optionBanner = (ImageView) findViewById(R.id.vod_card_option_banner);
        this.lifecycleOwner = lifecycleOwner;
    }

    // binding vod row item
    public void bind(ContentItem item) {
        this.vodItem = item;

        final Content content = vodItem.getContent();

        String subTitle = vodItem.getSubtitle();

        // Placeholder chosen by content type from the session's ImageSignatureProvider.
        int placeholderRes = ((TvSession) getContext().getApplicationContext()).getService(ImageSignatureProvider.class).getLandscapePlaceholder(getContext().getApplicationContext(), content.getContentType());

        ImageView cardImage = (ImageView) findViewById(R.id.vod_card_image);
        // The subtitle string is loaded as the image source, with the placeholder shown both while
        // loading and on error.
        Glide.with(getContext())
                .load(subTitle)
                .apply(RequestOptions.placeholderOf(placeholderRes)
                        .error(placeholderRes))
                .into(cardImage);

        // Hidden until the observer reports progress, so a reused card does not keep the previous
        // item's bar.
        progressBar.setVisibility(GONE);
        observeContinueWatching(content);


        // Black-and-white logo first, regular logo as the fallback.
        Uri providerLogoUri = content.getImageUri(Image.ImageType.BW_LOGO);
        if (providerLogoUri == null) {
            providerLogoUri = content.getImageUri(Image.ImageType.LOGO);
        }

        Glide.with(this).asBitmap()
                .load(providerLogoUri)
                .apply(RequestOptions.fitCenterTransform())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        providerLogo.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        providerLogo.setImageBitmap(resource);
                        providerLogo.setVisibility(View.VISIBLE);
                    }
                });

        // Banner visible only when the content lacks provider rights; both branches run because
        // the view is reused for other items.
        if (!content.isProviderRights()) {
            optionBanner.setVisibility(View.VISIBLE);
        } else {
            optionBanner.setVisibility(View.GONE);
        }
    }

    /**
     * A null record gives 0 percent, a finished one counts as 100 and an unfinished one uses its
     * own percent. The bar shows only above 0: 35 shows a bar at 35, while 0 hides it. vodItem is
     * set before this can run, since bind assigns it before observing.
     */
    private Observer<IContinueWatchingProvider.ContinueWatchingItem> observer = new Observer<IContinueWatchingProvider.ContinueWatchingItem>() {
        @Override
        public void onChanged(@Nullable IContinueWatchingProvider.ContinueWatchingItem item) {
            vodItem.setWatchingItem(item);

            int percent = 0;

            if (item != null) {
                if (!item.isFinished()) {
                    percent = item.getPercent();
                } else {
                    percent = 100;
                }
            }
            if (percent > 0) {
                progressBar.setProgress(percent);
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }

            String episodeMeta = "";
            if (item != null && item.getContent() != null && item.getContent() instanceof Content) {
                Content content = (Content) item.getContent();
                int seasonNum = ContentNumbers.getSeasonNumber(content);
                int episodeNum = ContentNumbers.getEpisodeNumber(content);
                if (seasonNum > 0 && episodeNum > 0) {
                    episodeMeta = getContext().getString(R.string.vod_details_seasons_episode_num, seasonNum, episodeNum) + ": ";
                }
            }
        }
    };

    /**
     * Clearing the field after removal makes a second call do nothing.
     */
    public void unobserve() {
        if (continueWatchingData != null) {
            continueWatchingData.removeObserver(observer);
            continueWatchingData = null;
        }
    }

    /**
     * Removes the observer from the previous LiveData first so a reused view follows only the new
     * content. With a null lifecycle owner nothing new is observed, and the old field stays set
     * but detached.
     */
    private void observeContinueWatching(Content content) {
        if (continueWatchingData != null) {
            continueWatchingData.removeObserver(observer);
        }

        if (lifecycleOwner != null) {
            continueWatchingData = ((GridFragmentHost) getContext().getApplicationContext()).getService(IContinueWatchingProvider.class).observeItem(content);
            continueWatchingData.observe(lifecycleOwner, observer);
        }
    }
}
