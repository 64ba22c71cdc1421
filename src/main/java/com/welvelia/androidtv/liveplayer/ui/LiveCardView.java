/*
 * Shows one live channel as a card: bind loads the channel logo, resets the texts to a placeholder
 * state and observes the channel's current program, whose arrival fills in titles, time range,
 * image and progress. The observer runs on the lifecycle owner given to the constructor and is
 * swapped by bind and removed by unbind. The bound item also serves as the key for skipping a
 * repeat bind. A player view is created on request into its container; play shows that container
 * over the info frame and detachPlayer reverses this.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.dalrera.android.tv.v2.provider.program.ProgramProvider;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.exoplayer.ui.SimpleMediaPlayerView;

import app.tv.connection.TvSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LiveCardView extends android.support.v17.leanback.widget.BaseCardView {

    private static final Logger LOG = LoggerFactory.getLogger(LiveCardView.class);

    private final ImageView providerLogo;
    private final ImageView imageView;
    private final View infoFrame;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView timeView;
    private final ProgressBar progressBar;
    private final View optionView;
    private final ImageSignatureProvider placeholderProvider;
    private final ProgramProvider programProvider;
    private LiveData<Program> programLiveData;
    /**
     * Latest program delivered by the observer; null until one arrives, and it decides whether a
     * repeat bind can be skipped.
     */
    private Program nowPlaying;
    /**
     * Kept so the next bind can cancel a logo load still running for the previous channel.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> logoTarget;

    private SimpleMediaPlayerView playerView;
    private final ViewGroup playerContainer;

    private LiveItem item;
    private LifecycleOwner lifecycleOwner;


    public LiveCardView(Context context, LifecycleOwner lifecycleOwner) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;

        // The application context must implement GridFragmentHost, otherwise this cast throws
        // ClassCastException.
        TvSession session = (GridFragmentHost) getContext().getApplicationContext();
        placeholderProvider = session.getService(ImageSignatureProvider.class);
        programProvider = session.getService(ProgramProvider.class);
        setFocusable(true);

        // Inflated without a parent, then added as this card's only child.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.card_live, null);
        addView(v);

        playerContainer = (ViewGroup) v.findViewById(R.id.live_insert_point_for_simple_media_player_view);
        providerLogo = (ImageView) v.findViewById(R.id.live_provider_logo);
        imageView = (ImageView) v.findViewById(R.id.live_image);
        infoFrame = v.findViewById(R.id.frame_live_info);
        titleView = (TextView) v.findViewById(R.id.live_title);
        subtitleView = (TextView) v.findViewById(R.id.live_subtitle);
        timeView = (TextView) v.findViewById(R.id.program_time);
        progressBar = (ProgressBar) v.findViewById(R.id.live_progress);
        optionView = v.findViewById(R.id.live_option);
     }

    public android.widget.ImageView getImageView() {
        return this.imageView;
    }

    public SimpleMediaPlayerView getSimpleMediaPlayerView() {
        // Created only once; later calls return the same view until detachPlayer sets the field
        // back to null.
        if (this.playerView == null) {
            this.playerView = new SimpleMediaPlayerView(getContext(), null);
            this.playerContainer.addView(this.playerView);
        }
        return this.playerView;
    }

    private void updateProgress() {
        // A zero progress hides the bar. A progress of 0.42 gives (int) (0.42 * 100) = 42.
        if (nowPlaying != null && nowPlaying.getProgress() > 0) {
            progressBar.setProgress((int) (nowPlaying.getProgress() * 100));
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            // Even when asked to show it, an empty title stays hidden so it takes no space.
            if (titleView.getText().equals("")) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
            }
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public boolean isPlayerAttached() {
        return (this.playerView != null);
    }

    public void releasePlayer() {
        if (this.playerView != null) {
            // Hidden first, then stopped and removed by detachPlayer(true).
            this.playerView.hide();
        }

        this.detachPlayer(true);
    }

    public void unbind() {
        // Clearing the item makes the next bind a full one, even for the same item.
        this.item = null;

        this.detachPlayer(true);

        if (this.programLiveData != null) {
            // Without this the observer would keep updating a card that is now reused for another
            // channel.
            this.programLiveData.removeObserver(this.programObserver);
        }
    }

    public void bind(LiveItem item) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name is the shared prefix plus the channel title, so each channel's
            // card can be matched by name.
            this.setTransitionName(getContext().getString(R.string.libtv_exoplayer_live_player_transition_name) + item.getChannel().getTitle());
        }

        // Same instance, already bound, with a program received: only the progress needs
        // refreshing, since time has moved on.
        if (this.item != null && this.item == item && nowPlaying != null) {
            // Do nothing more
            updateProgress();
            return;
        }

        this.item = item;
        final boolean hideOption = item.getChannel().isHidden();

        if (logoTarget != null) {
            // Cancels the previous channel's logo request, so a late result can't overwrite the
            // new logo.
            com.bumptech.glide.Glide.with(this).clear(logoTarget);
            providerLogo.setImageDrawable(null);
        }
        logoTarget = com.bumptech.glide.Glide.with(this).asBitmap()
                .load(item.getChannel().getImageUri(com.dalrera.android.tv.v2.model.Image.ImageType.LOGO))
                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        // A failed logo load hides the logo but keeps its space.
                        providerLogo.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        providerLogo.setImageBitmap(bitmap);
                        providerLogo.setVisibility(VISIBLE);
                    }
                });

        String title = item.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        this.titleView.setText(title);
        this.imageView.setImageResource(placeholderProvider.getLandscapePlaceholder(getContext(), Content.ContentType.PROGRAM));
        this.subtitleView.setText("");
        this.timeView.setText("");
        this.progressBar.setProgress(0);
        // Hidden channels show no option view.
        this.optionView.setVisibility(hideOption ? GONE : VISIBLE);
        this.progressBar.setVisibility(GONE);
        this.progressBar.setProgress(0);
        // Title stays hidden until a program arrives.
        setTitleVisible(false);

        if (this.programLiveData != null) {
            // Drops the observer from the previous channel's LiveData before it is replaced.
            programLiveData.removeObserver(programObserver);
        }

        // Without a lifecycle owner no program is observed, and the card keeps the channel title
        // and the placeholder image.
        if (lifecycleOwner != null) {
            programLiveData = programProvider.getCurrentProgram(item.getChannel());
            programLiveData.observe(lifecycleOwner, programObserver);
        }
    }

    private Observer<Program> programObserver = new Observer<Program>() {
        @Override
        public void onChanged(@Nullable Program program) {
            // A null program keeps the old texts on screen but clears nowPlaying, so the next bind
            // of this item runs in full.
            nowPlaying = program;

            if (program != null) {
                // The program's subtitle goes to titleView and its title to subtitleView.
                titleView.setText(program.getSubtitle());
                subtitleView.setText(program.getTitle());
                timeView.setText(formatTimeRange(program));

                // If the image load fails, the same landscape placeholder set in bind is shown.
                com.bumptech.glide.Glide.with(getContext()).load(program.getImage(com.dalrera.android.tv.v2.model.Image.ImageType.LANDSCAPE_SMALL))
                        .apply(com.bumptech.glide.request.RequestOptions.errorOf(placeholderProvider.getLandscapePlaceholder(getContext(), Content.ContentType.PROGRAM)))
                        .into(imageView);

                updateProgress();
            }
        }
    };

    public void detachPlayer(boolean kill) {
        if (this.playerView != null) {
            // kill stops playback before removal; with false the view is only taken out of the
            // container.
            if (kill) {
                this.playerView.stop();
            }
            this.playerContainer.removeAllViews();
        }
        // Nulling the field makes getSimpleMediaPlayerView create a fresh view next time.
        this.playerView = null;

        this.infoFrame.setVisibility(VISIBLE);
        this.playerContainer.setVisibility(GONE);
    }

    /**
     * Shows the player's frame over the card; the media set on the player starts when ready.
     */
    public void play() {
        // Reversed by detachPlayer, which shows the info frame again and hides the container.
        infoFrame.setVisibility(GONE);
        playerContainer.setVisibility(VISIBLE);
    }

    public void setPlayerVisible(boolean visible) {
        playerContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void onItemFocused() {
        playerContainer.setVisibility(VISIBLE);
        // Selection lets the text views scroll long text, if the layout sets marquee ellipsizing.
        titleView.setSelected(true);
        subtitleView.setSelected(true);
    }

    private String formatTimeRange(Program program) {

        Calendar instance = Calendar.getInstance();
        // Uses the default time zone, so a program from 20:15 to 21:00 local time gives "20:15 -
        // 21:00" on the 24-hour clock.
        instance.setTimeInMillis(program.getStartTime());
        Calendar instanceEnd = Calendar.getInstance();
        instanceEnd.setTimeInMillis(program.getEndTime());

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(instance.getTime()) + " - " + sdf.format(instanceEnd.getTime());
    }
}
