/*
 * Shows one content item in the home list as a card with artwork, provider logo, titles, an
 * availability line, a play button, a more button and a progress bar. setContent stores the
 * content and fills the logo and text fields according to content type. updateImages reads that
 * stored content to pick and load artwork, so it has to come after setContent; the progress bar
 * appears only once updateProgress is called. Taps on play and more are passed, with the stored
 * content, to a listener held through a SoftReference, while taps on the card itself are swallowed
 * by performClick.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.android.tv.exoplayer.ui.widget.MediaSeekBar;
import com.dalrera.android.tv.v2.core.ui.util.TimeFormatter;
import com.dalrera.android.tv.v2.image.ImageSize;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.ContentItem;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.util.ContentTypes;
import com.welvelia.android.sfrplay.utils.ContentFormatter;

import java.lang.ref.SoftReference;

/**
 * Vue d'affichage d'un contenu dans la liste principale de l'{@code home/accueil}. En *plus de l'image/thumbnail, elle affiche
 * les titres secondaires, temps restant du content et un bouton play/more
 */
public class HomeItemView extends RelativeLayout {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(HomeItemView.class);

    private ImageView image;
    private ImageView providerImage;

    private TextView title;
    private TextView subtitle;
    private TextView availability;

    private RelativeLayout titlesLayout;
    private View moreButton;
    private View playButton;

    private MediaSeekBar seekBar;

    /**
     * Last content given to setContent; button clicks and updateImages do nothing while it is
     * null.
     */
    private Content content;
    /**
     * With a soft reference the listener can be reclaimed under memory pressure unless the caller
     * keeps its own strong reference.
     */
    @Nullable
    private SoftReference<OnHomeItemClickListener> listener;

    public HomeItemView(Context context) {
        super(context);

        initViews();
    }

    public HomeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {

        inflate(getContext(), R.layout.home_item_view, this);
        titlesLayout = findViewById(R.id.home_item_titles_view);
        image = findViewById(R.id.home_item_image);
        providerImage = findViewById(R.id.home_item_provider_image);
        title = findViewById(R.id.home_item_title);
        subtitle = findViewById(R.id.home_item_subtitle);
        seekBar = findViewById(R.id.home_item_progress);
        // Stays hidden until updateProgress reveals it.
        seekBar.setVisibility(INVISIBLE);
        availability = findViewById(R.id.home_item_availability);
        // fix layout
        View playMoreButtonLayout = findViewById(R.id.home_item_btn_layout);
        // bringToFront moves the button layout to the last child position, so it draws above the
        // other children and gets touches first.
        playMoreButtonLayout.bringToFront();

        moreButton = findViewById(R.id.home_item_more);
        // Reports the center of the more button in screen coordinates: a button at (100, 300)
        // sized 48 by 48 gives (124, 324). The tap is dropped when there is no listener, its
        // referent was cleared or no content is set.
        moreButton.setOnClickListener((view) -> {
            if (listener != null && listener.get() != null && content != null) {
                int[] viewPos = new int[2];
                view.getLocationOnScreen(viewPos);
                listener.get().onMoreClick(viewPos[0] + view.getWidth() / 2, viewPos[1] + view.getHeight() / 2, content);
            }
        });

        playButton = findViewById(R.id.home_item_play);
        playButton.setOnClickListener((view) -> {
            if (listener != null && listener.get() != null && content != null) {
                listener.get().onPlayClick(content);
            }
        });
    }

    /**
     * Assigner un observer à la vue {@code HomeItemView}
     *
     * @param listener l'implementation de {@link OnHomeItemClickListener}
     */
    public void setOnHomeItemClickListener(OnHomeItemClickListener listener) {
        // A null listener is ignored, so the previous one stays in place.
        if (listener != null) {
            this.listener = new SoftReference<>(listener);
        }
    }

    /**
     * Définir le contenu et mettre à jour l'état du view
     *
     * @param content le content (Vod/Live) à afficher
     */
    public void setContent(Content content) {
        this.content = content;

        playButton.setVisibility(VISIBLE);
        moreButton.setVisibility(VISIBLE);

        // The black and white logo is preferred, but VOD content always uses the colour logo, as
        // does any content that has no black and white one.
        Uri providerLogo = this.content.getProviderImageUri(Image.ImageType.BW_LOGO);
        if ((providerLogo == null) || ContentTypes.isVod(this.content)) {
            providerLogo = this.content.getProviderImageUri(Image.ImageType.LOGO);
        }
        // When no logo is found at all, the provider image is removed from the layout.
        if (providerLogo != null) {
            com.bumptech.glide.Glide
                    .with(providerImage)
                    .load(providerLogo)
                    .into(providerImage);

            providerImage.setVisibility(VISIBLE);
        } else {
            providerImage.setVisibility(GONE);
        }

        // Live and replay content is cast to Program so the time left until its end can be
        // computed.
        if ((this.content != null) && (ContentTypes.isLive(this.content) || ContentTypes.isReplay(this.content))) {

            // titre
            title.setText(this.content.getTitle());
            // sous-titre
            if (!TextUtils.isEmpty(this.content.getSubtitle())) {
                subtitle.setText(this.content.getSubtitle());
                subtitle.setVisibility(VISIBLE);
            } else {
                subtitle.setText(null);
            }

            // temps restant
            long leftDuration = ((Program) this.content).getEndTime() - System.currentTimeMillis();
            // Milliseconds from now to the program end; the text only changes when setContent runs
            // again, and an empty result hides the availability line.
            String remainingTime = TimeFormatter.formatRemainingTime(getContext(), leftDuration);

            if (!TextUtils.isEmpty(remainingTime)) {
                availability.setText(remainingTime);
                availability.setVisibility(VISIBLE);
            } else {
                availability.setVisibility(GONE);
            }

        } else if ((this.content != null) && ContentTypes.isVod(this.content)) {

            // titre
            title.setText(this.content.getTitle());
            // sous-titre
            if (!TextUtils.isEmpty(this.content.getSubtitle())) {
                subtitle.setText(this.content.getSubtitle());
                subtitle.setVisibility(VISIBLE);
            } else {
                subtitle.setVisibility(GONE);
            }

            // durée
            Vod vodContent = (Vod) this.content;
            // Stays empty when the duration is zero or less, which hides the availability line.
            String durationMessage = "";
            long contentDuration = vodContent.getDurationMs();
            if (contentDuration > 0) {
                // Hours and minutes are formatted separately and joined by one space.
                durationMessage = ContentFormatter.formatHours(getContext(), contentDuration)
                        + " "
                        + ContentFormatter.formatMinutes(getContext(), contentDuration);
            }

            if (!TextUtils.isEmpty(durationMessage)) {
                availability.setText(durationMessage);
                availability.setVisibility(VISIBLE);
            } else {
                availability.setVisibility(GONE);
            }

        } else {
            // For any other type only the availability line is hidden; title and subtitle keep
            // whatever they showed before.
            availability.setVisibility(GONE);
        }

    }

    /**
     * Ajuster la taille des images en function de la définition de la taille de la vue
     *
     * @param imageSize de la classe {@link ImageSize}
     * @param landscape l'orientation la liste des articles {@code true} orienattion paysage (landscape) ou {@code false} orientation
     *                  portrait
     */
    public void updateImages(ImageSize imageSize, boolean landscape) {
        // Nothing is loaded while no content is set.
        if (this.content != null) {
            int size;
            Uri artwork;

            // Prefers artwork that matches the orientation and falls back to the other kind.
            if (!landscape) {
                size = imageSize.getPortraitSize(getContext(), content.getId());
                artwork = content.getImageUri(Image.ImageType.PORTRAIT);
                if (artwork == null) {
                    artwork = content.getImageUri(Image.ImageType.LANDSCAPE);
                }
            } else {
                size = imageSize.getLandscapeSize(getContext(), content.getId());
                artwork = content.getImageUri(Image.ImageType.LANDSCAPE);
                if (artwork == null) {
                    artwork = content.getImageUri(Image.ImageType.PORTRAIT);
                }
            }

            com.bumptech.glide.Glide.with(getContext())
                    .load(artwork)
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(size).error(size))
                    .into(image);
        }

    }

    /**
     * Indiquer l'état d'un contenu pour le visionage, position actuelle et la durée globale
     * @param position la position actuelle du content
     * @param duration la durée globale du contenu
     */
    public void updateProgress(long position, long duration) {
        // progress
        seekBar.setVisibility(VISIBLE);
        // Display only: the user cannot drag it, and max and maxAvailable both equal the duration
        // so the whole range counts as available. Position and duration are cast from long to int.
        seekBar.setSeekable(false);
        // The label shows the current position formatted as a duration.
        seekBar.setCurrentText(TimeFormatter.formatDuration(position));
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        seekBar.setMaxAvailable((int) duration);
        seekBar.setCurrentIndicatorVisible(true);
    }

    public RelativeLayout getTitlesView() {
        return titlesLayout;
    }

    /**
     * Returns true without calling super, so a click listener set on the card itself is never run
     * through performClick.
     */
    @Override
    public boolean performClick() {
        // consume the click without any action
        return true;
    }

    /**
     * Interface à implémenter pour suivre les actions liés à un {@code HomeItemView}
     */
    public interface OnHomeItemClickListener {
        /**
         * Receives the content stored at the time of the tap.
         */
        void onPlayClick(Content item);

        /**
         * x and y are the screen coordinates of the more button's center.
         */
        void onMoreClick(int x, int y, Content item);
    }
}
