/*
 * Leanback card that shows one continue-watching entry: a title, a landscape image, a progress
 * bar, a relative last-update text, a provider logo and an option banner. bind fills it from the
 * row item's watching data or, when only content is known, from that content while subscribing to
 * its progress LiveData. updateProgress, run by bind and by that subscription, refreshes the bar
 * and date text and may subscribe to the series or season details, whose observer prefixes the
 * title with season and episode numbers. Both subscriptions are dropped on rebinding and by
 * clearObservers, which also forgets the bound item.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.TimeUtils;
import app.tv.connection.TvSession;
import app.tv.episode.ContentNumbers;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Calendar;
import java.util.Date;

/**
 * Card that displays a continue watching item.
 */
public class ContinueWatchingCard extends android.support.v17.leanback.widget.BaseCardView {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(ContinueWatchingCard.class);

    private final TextView titleView;
    private final ImageView cardImage;
    private final TextView extraView;
    private final ProgressBar progressBar;
    private final ImageView providerLogo;
    private final ImageView optionBanner;

    /**
     * Progress subscription, made only when bind falls back to content that has no watching data.
     */
    private LiveData<IContinueWatchingProvider.ContinueWatchingItem> itemLiveData;

    /**
     * Subscription to series or season details, replaced on every updateProgress call.
     */
    private LiveData<Content> detailLiveData;

    /**
     * Row item currently shown. updateProgress writes each new watching item into it and loadImage
     * reads its content type, so bind sets it before loading the image.
     */
    private ContinueWatchingRowItem cardData;

    /**
     * May be null, in which case the card never subscribes to any LiveData and shows only what
     * bind is given.
     */
    private LifecycleOwner lifecycleOwner;

    /**
     * Content of the latest watching item; its id is the episode looked up when details arrive.
     */
    private Content detailItem;

    public ContinueWatchingCard(Context context, LifecycleOwner lifecycleOwner) {
        // No attribute set is passed, so the card gets only its default styling and the inflated
        // layout.
        super(context, null);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this card itself, so the child views below are found on it.
        inflater.inflate(R.layout.play_continue_watching_card, this);

        setFocusable(true);

        this.lifecycleOwner = lifecycleOwner;

        cardImage = (ImageView) findViewById(R.id.vod_card_image);
        titleView = (TextView) findViewById(R.id.vod_card_title);
        extraView = (TextView) findViewById(R.id.vod_card_extra);
        progressBar =(ProgressBar) findViewById(R.id.vod_card_progress);
        providerLogo = (ImageView) findViewById(R.id.vod_card_provider_logo);
        optionBanner = (ImageView) findViewById(R.id.vod_card_option_banner);
    }

    /**
     * Detaches both observers and forgets the bound item. Calling it twice does nothing more,
     * because each LiveData field is nulled after its observer is removed.
     */
    public void clearObservers() {
        if (itemLiveData != null) {
            itemLiveData.removeObserver(itemObserver);
            itemLiveData = null;
        }
        cardData = null;
        if (detailLiveData != null) {
            detailLiveData.removeObserver(episodeObserver);
            detailLiveData = null;
        }
    }

    public void bind(ContinueWatchingRowItem watchingData) {
        IContinueWatchingProvider.ContinueWatchingItem data = watchingData.getWatchingItem();
        Content content = watchingData.getContent();
        Uri imageSource = null;

        // Old subscriptions are removed before anything else, so updates for the previously bound
        // item can no longer overwrite this card.
        if (itemLiveData != null) {
            itemLiveData.removeObserver(itemObserver);
            itemLiveData = null;
        }

        if (detailLiveData != null) {
            detailLiveData.removeObserver(episodeObserver);
            detailLiveData = null;
        }

        cardData = watchingData;

        // Watching data takes precedence, and content is used only when the row item has no
        // watching data. If both are null, only the provider logo request below runs, and the
        // previous title and image stay in place.
        if (data != null) {

            titleView.setText(watchingData.getTitle());

            loadImage(watchingData.getSubtitle());

            // Fills the progress and date at once, and may start the series or season details
            // subscription.
            updateProgress(data);

            // The provider logo prefers the black-and-white variant and falls back to the regular
            // logo when that variant has no URI.
            Content providerContent = (Content) data.getContent();
            if (providerContent != null) {
                imageSource = providerContent.getProviderImageUri(Image.ImageType.BW_LOGO);
                if (imageSource == null) {
                    imageSource = providerContent.getProviderImageUri(Image.ImageType.LOGO);
                }
            }

            // providerContent can be null at this point; the banner is then hidden.
            if (providerContent != null && !providerContent.isProviderRights()) {
                // The banner marks content that lacks provider rights.
                optionBanner.setVisibility(VISIBLE);
            } else {
                optionBanner.setVisibility(GONE);
            }

        } else if (content != null) {
            imageSource = content.getProviderImageUri(Image.ImageType.BW_LOGO);
            if (imageSource == null) {
                imageSource = content.getProviderImageUri(Image.ImageType.LOGO);
            }

            // use content information instead as we don't have detailed information
            titleView.setText(content.getTitle());

            loadImage(content.getImageUrl(Image.ImageType.LANDSCAPE));

            // subscribe to progress update
            IContinueWatchingProvider continueWatchingProvider = ((GridFragmentHost) getContext().getApplicationContext()).getService(IContinueWatchingProvider.class);
            if (lifecycleOwner != null) {
                // Each emission goes through itemObserver to updateProgress, which also stores the
                // item into cardData, so progress stays current without a rebind.
                itemLiveData = continueWatchingProvider.getItemLiveData(content);
                itemLiveData.observe(lifecycleOwner, itemObserver);
            }

            if (!content.isProviderRights()) {
                optionBanner.setVisibility(VISIBLE);
            } else {
                optionBanner.setVisibility(GONE);
            }
        }

        // load the provider logo

        Glide.with(this)
                .asBitmap()
                .load(imageSource)
                .apply(RequestOptions.fitCenterTransform())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        // INVISIBLE rather than GONE keeps the logo's space in the layout.
                        providerLogo.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        providerLogo.setImageBitmap(resource);
                        providerLogo.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Starts to load the card image with Glide.
     * @param imageUrl URL of the image to load
     */
    private void loadImage(String imageUrl) {
        // Looks up a placeholder drawable resource for the bound content type, using VOD when the
        // row item has no content. The same resource is shown while loading and on error. cardData
        // must already be set, or this dereference fails.
        int targetSize = ((TvSession) getContext().getApplicationContext()).getService(ImageSignatureProvider.class).getLandscapePlaceholder(getContext().getApplicationContext(), cardData.getContent() != null ? cardData.getContent().getContentType() : Content.ContentType.VOD);

        // update the view image
        Glide.with(getContext())
                .load(imageUrl)
                .apply(RequestOptions.placeholderOf(targetSize).error(targetSize))
                .into(cardImage);
    }

    private Observer<IContinueWatchingProvider.ContinueWatchingItem> itemObserver = new Observer<IContinueWatchingProvider.ContinueWatchingItem>() {
        @Override
        public void onChanged(@Nullable IContinueWatchingProvider.ContinueWatchingItem continueWatchingItem) {
            // A null item resets the bar to 0 and clears the date text.
            updateProgress(continueWatchingItem);
        }
    };

    private Observer<Content> episodeObserver = new Observer<Content>() {
        @Override
        public void onChanged(@Nullable Content content) {
            // Only series catalogs and season collections hold episodes to search.
            if (content instanceof ContentCatalog || content instanceof ContentCollection) {
                // look for item
                Content item = findContentById(detailItem.getId(), content);
                if (item != null) {
                    int season = ContentNumbers.getSeasonNumber(item);
                    int episode = ContentNumbers.getEpisodeNumber(item);

                    // An episode number of 0 leaves the title unchanged, and the observer keeps
                    // listening for a later emission. A season of 0 is shown as season 1.
                    if (episode > 0) {
                        if (season == 0) {
                            season = 1;
                        }

                        // show episode info
                        String episodeString = getResources().getString(R.string.vod_details_seasons_episode_num,season, episode) + " : ";
                        // The title becomes the formatted season and episode, then " : ", then the
                        // title of the series or season rather than the episode's own title. The
                        // observer then removes itself, so this rewrite happens at most once per
                        // subscription.
                        titleView.setText(episodeString + content.getTitle());

                        // stop listening
                        detailLiveData.removeObserver(episodeObserver);
                    }
                }
            }
        }
    };

    private void updateProgress(IContinueWatchingProvider.ContinueWatchingItem data) {
        // prevent display update if nothing is present
        if (data == null) {
            // With no item there is nothing to show, so both views are reset and the details
            // subscription is left untouched.
            progressBar.setProgress(0);
            extraView.setText("");
            return;
        }

        // update the content as it changed
        if (cardData != null) {
            cardData.setWatchingItem(data);
        }

        // calculate display info for progress
        if (data.isFinished()) {
            progressBar.setProgress(100);
        } else if (data.getPercent() > 0) {
            progressBar.setProgress(data.getPercent());
        }

        final long updateTime = data.getLastUpdateMs();
        final long now = System.currentTimeMillis();
        // Gives whole days since the update, truncated by integer division by 86,400,000 ms, so an
        // update 3.5 days ago gives 3. The product fits in an int.
        final long daysDiff = (now - updateTime) / (1000 * 24 * 60 * 60);

        // update the date information
        if (updateTime > now || TimeUtils.isToday(new Date(updateTime))) {
            // update is today or in the future
            extraView.setText(extraView.getContext().getString(R.string.continue_watching_last_updated_today));
        } else if (TimeUtils.isYesterday(new Date(updateTime))) {
            // Future timestamps are reported as today by the preceding test, and calendar
            // yesterday wins over the day count. Below 61 whole days the count is shown, for
            // example quantity 10 for ten days, and it can be 1 when the update was under 48 hours
            // ago but before yesterday.
            extraView.setText(extraView.getContext().getString(R.string.continue_watching_last_updated_yesterday));
        } else if (daysDiff < 61) {
            // display in days
            extraView.setText(extraView.getContext().getResources().getQuantityString(R.plurals.continue_watching_last_updated_in_days, (int) daysDiff, (int) daysDiff));
        } else {
            // display in months
            Calendar updateCal = Calendar.getInstance();
            updateCal.setTimeInMillis(updateTime);
            Calendar nowCal = Calendar.getInstance();

            // Calendar month difference that ignores the day of the month. An update in month
            // index 10 read in month index 1 of the next year gives 1 - 10 + 12 = 3.
            int nbMonth = nowCal.get(Calendar.MONTH) - updateCal.get(Calendar.MONTH) + 12 * (nowCal.get(Calendar.YEAR) - updateCal.get(Calendar.YEAR));
            extraView.setText(extraView.getContext().getResources().getQuantityString(R.plurals.continue_watching_last_updated_in_months, nbMonth, nbMonth));
        }

        // Remembered so that episodeObserver can find this episode in the group details.
        detailItem = (Content) data.getContent();

        String id = null;
        Content.ContentType type = null;
        // A series id wins over a season id when both are set. With neither, no group is built and
        // no details are requested.
        if (!TextUtils.isEmpty(data.getSerieId())) {
            id = data.getSerieId();
            type = Content.ContentType.VOD_SERIE;
        } else if (!TextUtils.isEmpty(data.getSeasonId())) {
            id = data.getSeasonId();
            type = Content.ContentType.VOD_SEASON;
        }

        Vod group = null;
        if (id != null) {
            // Only the type and id are set on the Vod that is wrapped as the catalog or collection
            // passed to getContentDetails.
            Vod.VodBuilder vodBuilder = Vod.builder();
            vodBuilder.setContentType(type);
            vodBuilder.setId(id);

            if (type == Content.ContentType.VOD_SERIE) {
                group = ContentCatalog.fromGroup(vodBuilder.build()).build();
            } else if (type == Content.ContentType.VOD_SEASON) {
                group = ContentCollection.fromGroup(vodBuilder.build()).build();
            }
        }

        // get content for update
        ContentProvider2 contentProvider = ((GridFragmentHost) getContext().getApplicationContext()).getService(ContentProvider2.class);
        // Every call first removes the previous subscription, then subscribes again when a
        // series or season id is present.
        if (detailLiveData != null) {
            // Dropped before subscribing again, so repeated updates never stack observers on older
            // details.
            detailLiveData.removeObserver(episodeObserver);
            detailLiveData = null;
        }
        // Subscribes only when there is a lifecycle owner, a group and an episode to look for.
        if (lifecycleOwner != null && group != null && detailItem != null) {
            detailLiveData = contentProvider.getContentDetails(group);
            detailLiveData.observe(lifecycleOwner, episodeObserver);
        }

    }

    private Content findContentById(String expectedId, Content content) {
        Content contentFound = null;
        // In a catalog each bundle is searched in order and the first match wins; the result is
        // null when no bundle holds the id.
        if (content instanceof ContentCatalog) {
            ContentCatalog catalog = (ContentCatalog) content;
            for (ContentCollection bundle : catalog.getBundles()) {
                contentFound = findEpisodeById(bundle, expectedId);
                if (contentFound != null) {
                    break;
                }
            }
        } else if (content instanceof ContentCollection) {
            ContentCollection collection = (ContentCollection) content;
            contentFound = findEpisodeById(collection, expectedId);
        }
        return contentFound;
    }

    private Content findEpisodeById(ContentCollection collection, String expectedId) {
        Content content = null;

        for (Vod episode : collection.getItems()) {
            // TextUtils.equals tolerates null and treats two null ids as equal.
            if (TextUtils.equals(episode.getId(), expectedId)) {
                content = episode;
                break;
            }
        }

        return content;
    }
}
