package com.welvelia.android.sfrplay.app.widget;

import android.animation.Animator;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import android.animation.AnimatorListenerAdapter;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.download.DownloadProgress;
import com.dalrera.android.tv.v2.model.download.DownloadStatus;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.home.HomeViewModel;

import java.lang.ref.SoftReference;

/**
 * <p>Vue de couverture suspendue au dessus d'une interface pour permettre l'accès à des actions
 * secondaires sur un contenu.</p>
 * <p>Pr défaut, la vue fournie comprend 4 boutons:</p>
 * <ul>
 *      <li>Téléchargement</li>
 *      <li>Partage</li>
 *      <li>Estimation</li>
 *      <li>Favoris</li>
 * </ul>
 *
 * Les actions du click sur les différents boutons sont redirigé vers un {@code OnButtonClickListener}
 *
 *  @see ButtonType
 *  @see OnButtonClickListener
 */
public class ExpandableButtonOverlayView extends RelativeLayout {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ExpandableButtonOverlayView.class);

    /**
     * Duration in ms shared by the layout fade and each button slide, so all five animations end
     * together.
     */
    private static final long ANIMATION_DURATION = 200L;
    /**
     * Start delay in ms for the collapse that follows a button click; the listener has already
     * been called by then.
     */
    private static final long CLICK_HIDE_DELAY = 150L;

    private ViewGroup buttonLayout;
    private View downloadFrame;
    private AppCompatImageButton downloadButton;
    private CircleProgressBar downloadProgress;
    private AppCompatImageButton shareButton;
    private AppCompatImageButton estimateButton;
    private AppCompatImageButton favorisButton;

    /**
     * Half the download button height, worked out on the first animation once the button has a
     * size. 0 means not yet known.
     */
    private float buttonOffset;
    /**
     * The requested state. It is set when an animation starts, not when it ends, so a repeated
     * request for the same state is ignored even mid-animation.
     */
    private boolean expanded;
    private int refY;

    /**
     * Held softly, so the overlay never keeps the listener alive. The reference can be cleared
     * under memory pressure, and clicks then reach nobody; callers keep their own reference.
     */
    @Nullable
    private SoftReference<OnButtonClickListener> listener;

    public ExpandableButtonOverlayView(Context context) {
        this(context, null);
    }

    public ExpandableButtonOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableButtonOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExpandableButtonOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Initialisation des comopsants de la vue à partir de sa spécification ressource
     */
    private void initViews() {

        inflate(getContext(), R.layout.widget_expandable_overlay_button, this);
        buttonLayout = findViewById(R.id.expandable_btn_layout);
        downloadFrame = findViewById(R.id.expanded_btn_download_frame);
        downloadButton = findViewById(R.id.expanded_btn_download);
        downloadProgress = findViewById(R.id.expanded_progress_download);
        shareButton = findViewById(R.id.expanded_btn_share);
        estimateButton = findViewById(R.id.expanded_btn_estimate);
        favorisButton = findViewById(R.id.expanded_btn_favoris);

        // onClick reads these tags back as the button type. The download frame has no tag, so a
        // click on it only collapses the overlay.
        downloadButton.setTag(ButtonType.DOWNLOAD);
        downloadProgress.setTag(ButtonType.DOWNLOAD);
        shareButton.setTag(ButtonType.SHARE);
        estimateButton.setTag(ButtonType.ESTIMATE);
        favorisButton.setTag(ButtonType.FAVORIS);

        downloadFrame.setOnClickListener(buttonClickListener);
        downloadButton.setOnClickListener(buttonClickListener);
        downloadProgress.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
        estimateButton.setOnClickListener(buttonClickListener);
        favorisButton.setOnClickListener(buttonClickListener);

        // Starts hidden; the fade-in listener in animateButtons makes it VISIBLE.
        setVisibility(INVISIBLE);
        // Children translated past this view's bounds stay drawn.
        setClipChildren(false);
        // A tap on the overlay outside the buttons collapses it at once.
        setOnClickListener((v) -> hide());
    }

    /**
     * Définir la visibilité du bout, <b>Favoris</b>
     *
     * @param visible {@code true} la visibilité du bouton est {@code VISIBLE}, sinon la visibilité est {@code GONE}
     */
    public void setFavoriteVisible(boolean visible) {
        favorisButton.setVisibility(visible ? VISIBLE : View.GONE);
    }

    /**
     * Modifier l'état du contenu pour suivie, favoris
     *
     * @param favorite {@code true} l'état du contenu pour suivie est invoqué, {@code false} sinon
     */
    public void setContentFavorite(boolean favorite) {
        if (favorite) {
            favorisButton.setImageResource(R.drawable.play_details_favorite_true_vector);
        } else {
            favorisButton.setImageResource(R.drawable.play_details_favorite_false_vector);
        }
    }

    /**
     * Modifier l'état de téléchargement du contenu
     *
     * @param available indique si le contenu est téléchargable ou pas. {@code true} le contenu est téléchargable, {@code false} sinon
     * @param status l'état de téléchargement en cours dans la quel le contenu se trouve actuellement
     * @see DownloadStatus
     */
    public void updateDownloadState(boolean available, DownloadStatus status) {

        // When unavailable the frame becomes INVISIBLE rather than GONE, so it keeps its slot in
        // the layout.
        if (available) {
            downloadFrame.setVisibility(VISIBLE);

            // status must not be null: a switch on a null enum throws NullPointerException.
            switch (status) {
                case DOWNLOADED: {
                    downloadButton.setImageResource(R.drawable.play_details_download_check_vector);
                    setDownloadProgressVisible(false);
                    break;
                }

                // PREPARING restarts the ring at 0. DOWNLOADING leaves the icon and the value as
                // they are; the value comes from setDownloadProgress.
                case PREPARING: {
                    setDownloadProgressVisible(true);
                    downloadProgress.setProgress(0f);
                    break;
                }

                // Only the progress ring is touched here. The icon set by a previous state stays.
                case DOWNLOADING: {
                    setDownloadProgressVisible(true);
                    break;
                }

                default: {
                    downloadButton.setImageResource(R.drawable.play_details_download_vector);
                    setDownloadProgressVisible(false);
                    break;
                }
            }

        } else {
            downloadFrame.setVisibility(INVISIBLE);
        }

    }

    /**
     * Liaison du view model au cycle de vie donné
     *
     * @param model l'implémentation du view model
     * @param owner implementation du lifecycle
     * @param content contenu visé
     */
    public void bindContent(HomeViewModel model, LifecycleOwner owner, Content content) {
        // Detach from the previous content first, so only one content feeds the download state.
        if (contentLiveData != null) {
            contentLiveData.removeObserver(contentObserver);
        }

        // The returned LiveData is used at once and must not be null.
        contentLiveData = model.observeDownloadProgress(content);
        contentLiveData.observe(owner, contentObserver);
    }

    /**
     * Mettre à jour la valeur de progress de la téléchargement
     *
     * @param value valeur à définir et affiché
     */
    public void setDownloadProgress(int value) {
        downloadProgress.setProgress(value);
    }

    private void setDownloadProgressVisible(boolean visible) {
        downloadProgress.setVisibility(visible ? VISIBLE : View.GONE);
    }

    /**
     * Définir la visibilité du estimation
     *
     * @param visible visible {@code true} la visibilité du bouton est {@code VISIBLE}, sinon la visibilité est {@code GONE}
     */
    public void setEstimateVisible(boolean visible) {
        estimateButton.setVisibility(visible ? VISIBLE : View.GONE);
    }

    /**
     * Définir le couleur du bouton estimation en selon la valeur du contenu
     *
     * @param rating valeur du contenu, {@link Content.UserRating}
     */
    public void setContentRating(Content.UserRating rating) {
        if (rating == Content.UserRating.LIKE) {
            estimateButton.setImageResource(R.drawable.play_details_estimate_vector);
            estimateButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_sfr_green));
        } else if (rating == Content.UserRating.DISLIKE) {
            estimateButton.setImageResource(R.drawable.play_details_estimate_dont_like_vector);
            estimateButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_sfr_red_light));
        } else {
            estimateButton.setImageResource(R.drawable.play_details_estimate_vector);
            estimateButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.core_ui_color_black));
        }
    }

    /**
     * Assigner un {@code ExpandableButtonOverlayView$OnButtonClickListener} en tant qu'observer de l'action sur les boutons
     *
     * @param listener l'instance de {@code OnButtonClickListener}
     *
     * @see OnButtonClickListener
     */
    public void setOnExpandableBtnClickListener(OnButtonClickListener listener) {
        if (listener != null) {
            this.listener = new SoftReference<>(listener);
        }
    }

    /**
     * Afficher la vue superposable aux coordonnées demandées
     *
     * @param x la position x de la nouvelle coordonnée
     * @param y la position y de la nouvelle coordonnée
     */
    public void showAt(float x, float y) {
        refY = (int) y;
        // Centres the button layout on (x, y). Example: width 200 and x 500 give translationX 400.
        // Before the first layout the size is 0, and the top-left corner lands on the point.
        buttonLayout.setTranslationX(x - buttonLayout.getWidth() / 2);
        buttonLayout.setTranslationY(y - buttonLayout.getHeight() / 2);

        animateButtons(true, 0L);
    }

    /**
     * Masquer la vue sans délai
     */
    public void hide() {
        animateButtons(false, 0L);
    }

    /**
     * A null info counts as IDLE. Progress is pushed only while DOWNLOADING. Every update passes
     * available = true, so the frame becomes visible again.
     */
    private Observer<DownloadProgress> contentObserver = info -> {
        DownloadStatus downloadState = DownloadStatus.IDLE;
        if (info != null) {
            downloadState = info.getStatus();

            if (downloadState == DownloadStatus.DOWNLOADING) {
                setDownloadProgress(info.getProgress());
            }
        }

        updateDownloadState(true, downloadState);
    };
    private LiveData<DownloadProgress> contentLiveData;

    /**
     * Animation sur le view, afficher ou le masquer
     *
     * @param expanded affiché/masqué la vue {@code true} affiche la vue rendu {@code false} le masque
     * @param delay le délai d'exécution de l'action {@link #animateButtons(boolean, long)}
     */
    private void animateButtons(final boolean expanded, long delay) {
        // Nothing to do when this state is already shown or being animated to.
        if (this.expanded == expanded) {
            return;
        }

        // cancel animation
        buttonLayout.animate().cancel();
        // Cancelling running animations lets a reverse start from the current alpha and
        // translation.
        downloadFrame.animate().cancel();
        shareButton.animate().cancel();
        estimateButton.animate().cancel();
        favorisButton.animate().cancel();

        // If the download button has no height yet, buttonOffset stays 0 and is retried on the
        // next call.
        if (buttonOffset <= 0) {
            buttonOffset = downloadButton.getHeight() / 2f;

            // Only while collapsed: move the buttons to their collapsed offsets, so the first
            // expand slides them in rather than jumping.
            if (!this.expanded) {
                downloadFrame.setTranslationY(buttonOffset);
                shareButton.setTranslationX(-buttonOffset);
                estimateButton.setTranslationY(-buttonOffset);
                favorisButton.setTranslationX(buttonOffset);
            }
        }

        // Expanding gives offset 0 and alpha 1, so the buttons return to their layout positions.
        // Collapsing with a 48 px button gives offset 24 and alpha 0.
        float buttonScale = expanded ? 0f : 1f;
        float target = expanded ? 1f : 0f;
        int offset = (int) (buttonScale * buttonOffset);

        buttonLayout.animate().setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the field rather than the parameter, so the final visibility follows the
                // most recently requested state.
                setVisibility(ExpandableButtonOverlayView.this.expanded ? View.VISIBLE : View.INVISIBLE);
            }
        }).alpha(target).setStartDelay(delay).setDuration(ANIMATION_DURATION).start();

        downloadFrame.animate().setStartDelay(delay).translationY(offset).setDuration(ANIMATION_DURATION).start();
        shareButton.animate().setStartDelay(delay).translationX(-offset).setDuration(ANIMATION_DURATION).start();
        estimateButton.animate().setStartDelay(delay).translationY(-offset).setDuration(ANIMATION_DURATION).start();
        favorisButton.animate().setStartDelay(delay).translationX(offset).setDuration(ANIMATION_DURATION).start();

        // Set now, before the animations finish, so the check at the top of this method applies
        // during the animation.
        this.expanded = expanded;
        // Collapsing drops the download observer. bindContent must be called again for updates
        // after the next show.
        if (!expanded && contentLiveData != null) {
            contentLiveData.removeObserver(contentObserver);
            contentLiveData = null;
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click with no tag, or with a cleared listener, sends no callback. Every click
            // still collapses after CLICK_HIDE_DELAY.
            if (listener != null && listener.get() != null && v.getTag() != null) {
                listener.get().onButtonClick((ButtonType) v.getTag());
            }

            animateButtons(false, CLICK_HIDE_DELAY);
        }
    };

    /**
     * Retourner la position de la vue
     *
     * @return la valeur y de la coordonnées x et y
     */
    public int getRefY() {
        // y from the last showAt, truncated to int; 0 before any call.
        return refY;
    }

    /**
     * Types aux boutons
     */
    public enum ButtonType {

        /**
         * Téléchargement du contenu
         */
        DOWNLOAD,

        /**
         * Partage du contenu
         */
        SHARE,

        /**
         * Estimation du contenu
         */
        ESTIMATE,

        /**
         * Ajouter le contenu au favoris
         */
        FAVORIS
    }

    /**
     * Interface pour le click sur les boutons
     *
     * @see ButtonType
     */
    public interface OnButtonClickListener {

        /**
         * Appelée lorsque l'utilisatuer appuis sur un bouton
         *
         * @param type type de bouton, {@link ButtonType}
         */
        void onButtonClick(ButtonType type);
    }
}
