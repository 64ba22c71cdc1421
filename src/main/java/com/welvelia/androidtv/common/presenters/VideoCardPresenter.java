/*
 * Creates focusable video cards and fills them from BaseItem data. bindCard loads the card image
 * through Glide from the item's subtitle, with a placeholder and error padding taken from the
 * app's ImageSignatureProvider, then sets the title. It takes the subtitle and progress from a
 * TypedItem, and the provider logo, option banner and progress from the Content or Recording of a
 * MediaItem or from the Content of a ContinueWatchingRowItem. The presenter is the focus listener
 * of every card it creates, so the play picto shows only while a card is focused, unless hidePicto
 * is set.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BaseCardView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.common.item.MediaItem;
import com.welvelia.androidtv.common.item.TypedItem;

/**
 * Presenter for all video cards
 *
 */
public class VideoCardPresenter extends BaseCardPresenter<BaseCardView> implements View.OnFocusChangeListener {

    /**
     * Log
     */
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(VideoCardPresenter.class);

    /**
     * Padding bottom of the image.
     */
    private static final int IMAGE_BOTTOM_PADDING = 60;

    /**
     * Tell if the cards should have a standard 16/9 height
     */
    private boolean useFixedImageHeight = false;

    /**
     * Tell if we shall hide the picto on the card
     */
    private boolean hidePicto = false;

    /**
     * Constructor
     *
     * @param context Current activity's context
     */
    public VideoCardPresenter(Context context) {
        // Defaults to the image's own layout height and a picto that shows on focus.
        this(context, false);
    }

    /**
     * Constructor
     *
     * @param context            Current activity's context
     * @param useFixedImageHeight Specify if the card should have a 16/9 height
     */
    public VideoCardPresenter(Context context, boolean useFixedImageHeight) {
        // Cards are built from this themed context, so the views inflated in createView get
        // IconCardTheme; hidePicto keeps its default of false.
        super(new ContextThemeWrapper(context, R.style.IconCardTheme));
        this.useFixedImageHeight = useFixedImageHeight;
    }

    /**
     * Constructor
     *
     * @param context             Current activity's context
     * @param useFixedImageHeight Specify if the card should have a 16/9 height
     * @param hidePicto           Specify if we shall hide the picto
     */
    public VideoCardPresenter(final Context context, final boolean useFixedImageHeight, final boolean hidePicto) {
        // Same as above, but also sets hidePicto.
        super(new ContextThemeWrapper(context, R.style.IconCardTheme));
        this.useFixedImageHeight = useFixedImageHeight;
        this.hidePicto = hidePicto;
    }

    @Override
    public void bindCard(BaseItem item, final BaseCardView holder) {

        String imageUrl = item.getSubtitle();
        // The application context must be a GridFragmentHost, or this cast throws
        // ClassCastException.
        final ImageSignatureProvider provider = ((GridFragmentHost) getContext().getApplicationContext()).getProvider(ImageSignatureProvider.class);
        // The landscape placeholder for program content, passed to placeholderOf as a resource id
        // and shown while the image loads.
        final int imageSize = provider.getLandscapePlaceholder(getContext(), Content.ContentType.PROGRAM);

        final ImageView imageView = holder.findViewById(R.id.video_image);
        final TextView videoTitle = holder.findViewById(R.id.video_title);
        final TextView videoSubtitle = holder.findViewById(R.id.video_subtitle);
        final ProgressBar progressBar = holder.findViewById(R.id.video_progress);
        final ImageView videoProviderLogo = holder.findViewById(R.id.video_provider_logo);

        // The card image is centre-cropped to fill the view.
        com.bumptech.glide.Glide
                .with(getContext())
                .load(imageUrl)
                .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(imageSize).centerCrop())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure, when the provider enables it, the image gets 60 px of bottom
                    // padding and the android_tv_color_black background; returning false leaves
                    // Glide's usual failure handling of the target in place.
                    if (provider.isLoadErrorPaddingEnabled()) {
                        imageView.setPadding(0, 0, 0, IMAGE_BOTTOM_PADDING);
                        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.android_tv_color_black));
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Clears any padding that a failed load may have left on this reused card.
                    imageView.setPadding(0, 0, 0, 0);
                    return false;
                    }
                })
                .into(imageView);

        final ImageView optionBannerView = holder.findViewById(R.id.video_option_banner);

        // Set the title
        videoTitle.setText(item.getTitle());

        // Only TypedItem items supply a label and rank here.
        if (item instanceof TypedItem) {
            TypedItem typedItem = (TypedItem) item;

            // Set the subtitle visibility
            videoSubtitle.setVisibility(TextUtils.isEmpty(typedItem.getLabel()) ? View.GONE : View.VISIBLE);

            // Sets the subtitle text if needed
            if (!TextUtils.isEmpty(typedItem.getLabel())) {
                videoSubtitle.setText(typedItem.getLabel());
            }

            // Rank is used as the progress value: a rank of 0 or less hides the bar, and a rank of
            // 35 shows it at 35.
            progressBar.setVisibility(typedItem.getRank() > 0 ? View.VISIBLE : View.GONE);
            progressBar.setProgress(typedItem.getRank());
        }

        // Stays null when no logo is found; Glide then treats the null model as a failed load, so
        // the logo view does not keep an earlier image.
        Uri videoProviderLogoUri = null;

        if (item instanceof MediaItem) {
        	final MediaItem mediaItem = (MediaItem) item;

        	if (mediaItem.getData() instanceof Content) {
        		final Content itemContent = (Content) mediaItem.getData();

                // The black-and-white provider logo is preferred; the colour logo is used only
                // when it is missing.
                videoProviderLogoUri = itemContent.getProviderImageUri(Image.ImageType.BW_LOGO);

        		if (videoProviderLogoUri == null) {
        			videoProviderLogoUri = itemContent.getProviderImageUri(Image.ImageType.LOGO);
        		}

        		// The option banner shows when the content has no provider rights.
        		if (!itemContent.isProviderRights()) {
                    optionBannerView.setVisibility(View.VISIBLE);
                } else {
                    optionBannerView.setVisibility(View.GONE);
                }

            } else if (mediaItem.getData() instanceof Recording) {

                // For recordings, the logo URI is parsed from the item's image string.
                if (item.getImage() != null) {
                    videoProviderLogoUri = Uri.parse(item.getImage());
                }

                Recording itemProgram = (Recording) mediaItem.getData();

                // Runs after the TypedItem block, so for a recording these settings win: the bar
                // shows only while on air, and a progress of 0.42 becomes 42.
                progressBar.setVisibility(itemProgram.isOnAir() ? View.VISIBLE : View.GONE);
                progressBar.setProgress((int) (itemProgram.getProgress() * 100));
            }

            // hidePicto also hides the picto at bind time, in addition to the focus listener.
            if (hidePicto) {
                TextView videoTitleView = holder.findViewById(R.id.video_title);
                ImageView videoPlayerPicto = holder.findViewById(R.id.video_player_picto);
                videoPlayerPicto.setVisibility(View.GONE);
            }

        } else if (item instanceof ContinueWatchingRowItem) {
        	// Same logo and banner rules as for Content above.
        	final Content content = ((ContinueWatchingRowItem) item).getContent();

        	videoProviderLogoUri = content.getProviderImageUri(Image.ImageType.BW_LOGO);
        	if (videoProviderLogoUri == null) {
        	    videoProviderLogoUri = content.getProviderImageUri(Image.ImageType.LOGO);
            }
            if (!content.isProviderRights()) {
                optionBannerView.setVisibility(View.VISIBLE);
            } else {
                optionBannerView.setVisibility(View.GONE);
            }

            if (hidePicto) {
                TextView videoTitleView = holder.findViewById(R.id.video_title);
                ImageView videoPlayerPicto = holder.findViewById(R.id.video_player_picto);
                videoPlayerPicto.setVisibility(View.GONE);
            }
        }

        // The logo is scaled to fit inside its view without cropping.
        com.bumptech.glide.Glide.with(getContext())
                .load(videoProviderLogoUri)
                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform())
                .into(videoProviderLogo);
    }

    @Override
    protected BaseCardView createView() {
        // Each card is focusable, wraps the inflated card_video layout and reports focus changes
        // to this presenter.
        final BaseCardView card = new BaseCardView(getContext());
        card.setFocusable(true);
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.card_video, null);
        card.addView(cardView);
        card.setOnFocusChangeListener(this);

        if (useFixedImageHeight) {
            // Replaces the image height from the layout with the 16:9 card height dimension,
            // truncated to whole pixels.
            int imageHeight = (int) getContext().getResources().getDimension(R.dimen.androidtv_16_9_image_card_height);
            cardView.findViewById(R.id.video_image).getLayoutParams().height = imageHeight;
        }

        return card;
    }

    // Gestion du focused du player_picto
    @Override
    public void onFocusChange(View v, boolean focused) {
        // The picto follows focus only when hidePicto is off; with it on, the picto is never made
        // visible here.
        if (!hidePicto) {
            final ImageView imageView = v.findViewById(R.id.video_player_picto);
            imageView.setVisibility(focused ? View.VISIBLE : View.GONE);
        }
        final TextView titleView = v.findViewById(R.id.video_title);
        // The title's selected state tracks focus; views without a video_title are skipped.
        if (titleView != null) {
            titleView.setSelected(focused);
        }
    }

}
