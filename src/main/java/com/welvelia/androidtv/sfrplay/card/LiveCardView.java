/*
 * Renders a live channel card: channel logo, current-program title, time range, image and
 * progress, plus an optional inline player. bind fills the static parts from the LiveItem, blanks
 * the program fields, then subscribes to the channel's current-program LiveData; the observer
 * fills those fields as each program arrives. The player view is made lazily by
 * getSimpleMediaPlayerView inside the insert point and torn down by releasePlayer, which restores
 * the info frame; stopPlayback and unobserve both go through it. Because observer and liveData are
 * shared across rebinds, each bind detaches the old subscription first.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.BaseCardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tv.connection.TvSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.exoplayer.ui.SimpleMediaPlayerView;
import com.welvelia.androidtv.liveplayer.ui.LiveItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LiveCardView extends BaseCardView {

    private static final Logger logger = LoggerFactory.getLogger(LiveCardView.class);

    private final ImageView providerLogo;
    private final ImageView flagView;
    private final ImageView image;
    private final ViewGroup insertPoint;
    private final ProgressBar progressBar;
    private final TextView title;
    private final TextView subtitle;
    private final TextView programTime;
    private final View optionView;
    private final View infoFrame;

    private LiveItem liveItem;
    private LifecycleOwner lifecycleOwner;
    private final ContentProvider2 programProvider;
    private final ImageSignatureProvider placeholderProvider;

    /**
     * Null when no inline player exists; hasPlayerView reports exactly this.
     */
    private SimpleMediaPlayerView simpleMediaPlayerView;

    /**
     * The LiveData currently observed, kept so the observer can be removed on rebind or unobserve.
     */
    private LiveData<Program> liveData;

    public LiveCardView(Context context, LifecycleOwner lifecycleOwner) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;


        // Services come from the application object, which must implement the session's service
        // lookup or this cast fails.
        TvSession gridFragmentHost = (GridFragmentHost) getContext().getApplicationContext();

        placeholderProvider = gridFragmentHost.getService(ImageSignatureProvider.class);
        programProvider = gridFragmentHost.getService(ContentProvider2.class);

        setFocusable(true);

        // Inflated with a null root and added as a child, so the card wraps the layout instead of
        // being its root.
        View cardView = LayoutInflater.from(getContext()).inflate(R.layout.play_card_live, null);
        addView(cardView);

        insertPoint = (ViewGroup) cardView.findViewById(R.id.play_live_insert_point_for_simple_media_player_view);
        providerLogo = (ImageView) cardView.findViewById(R.id.play_live_provider_logo);
        image = (ImageView) cardView.findViewById(R.id.play_live_image);
        infoFrame = cardView.findViewById(R.id.play_frame_live_info);
        title = (TextView) cardView.findViewById(R.id.play_live_title);
        subtitle = (TextView) cardView.findViewById(R.id.play_live_subtitle);
        programTime = (TextView) cardView.findViewById(R.id.play_program_time);
        progressBar = (ProgressBar) cardView.findViewById(R.id.play_live_progress);
        optionView = cardView.findViewById(R.id.play_live_option);
        flagView = (ImageView) cardView.findViewById(R.id.play_live_flag);
    }

    public ImageView getImageView() {
        return image;
    }

    /**
     * Creates the player once and adds it to the insert point; later calls return the same
     * instance until releasePlayer clears it.
     */
    public SimpleMediaPlayerView getSimpleMediaPlayerView() {
        if (simpleMediaPlayerView == null) {
            simpleMediaPlayerView = new SimpleMediaPlayerView(getContext(), null);
            insertPoint.addView(simpleMediaPlayerView);
        }
        return simpleMediaPlayerView;
    }

    /**
     * stop decides whether playback is stopped before the view is removed; either way the field is
     * cleared, the info frame shown and the insert point hidden, so a call with no player only
     * resets visibility.
     */
    public void releasePlayer(boolean stop) {
        if (simpleMediaPlayerView != null) {
            if (stop) {
                simpleMediaPlayerView.stop();
            }
            insertPoint.removeAllViews();
        }
        simpleMediaPlayerView = null;

        infoFrame.setVisibility(VISIBLE);
        insertPoint.setVisibility(GONE);
    }

    /**
     * Selecting the title and subtitle is what starts marquee scrolling when their layout uses it.
     */
    public void showLiveInfo() {
        insertPoint.setVisibility(VISIBLE);

        title.setSelected(true);
        subtitle.setSelected(true);
    }

    public boolean hasPlayerView() {
        return simpleMediaPlayerView != null;
    }

    /**
     * Hides the player first, then releases it with stop set.
     */
    public void stopPlayback() {
        if (simpleMediaPlayerView != null) {
            simpleMediaPlayerView.hide();
        }
        releasePlayer(true);
    }

    /**
     * A null program leaves the card as bind left it. The program's subtitle goes into the title
     * view, made visible here, and its title into the subtitle view. Progress is multiplied by 100
     * and truncated, so 0.427 gives 42; a program that is not live hides the bar. The placeholder
     * appears only if the program image fails.
     */
    private Observer<Program> observer = new Observer<Program>() {
        @Override
        public void onChanged(@Nullable Program program) {
            if (program != null) {
                title.setText(program.getSubtitle());
                title.setVisibility(VISIBLE);
                subtitle.setText(program.getTitle());

                programTime.setText(formatTimeRange(program));
                Glide.with(getContext())
                        .load(program.getImageUri(Image.ImageType.LANDSCAPE_SMALL))
                        .apply(RequestOptions.errorOf(
                                placeholderProvider.getLandscapePlaceholder(getContext().getApplicationContext(), Content.ContentType.PROGRAM)
                        ))
                        .into(image);

                if (program.isLive()) {
                    progressBar.setProgress((int) (program.getProgress() * 100));
                    progressBar.setVisibility(VISIBLE);
                } else {
                    progressBar.setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Stops and releases the player as well as detaching the observer; the liveData reference
     * itself is kept.
     */
    public void unobserve() {
        releasePlayer(true);
        if (liveData != null) {
            liveData.removeObserver(observer);
        }
    }

    public void bind(LiveItem item) {
        liveItem = item;
        // The option view is shown for programs that are not replayable.
        final boolean hasPlayback = !liveItem.getProgram().isReplayable();

        Glide.with(this).asBitmap()
                .load(liveItem.getProgram().getImageUri(Image.ImageType.LOGO))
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

        // The title is set but hidden until the observer delivers a program and shows it.
        String title = liveItem.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        this.title.setText(title);
        this.title.setVisibility(GONE);

        // Resets program fields so a reused card shows none of its previous channel's data while
        // the new program loads.
        image.setImageResource(placeholderProvider.getLandscapePlaceholder(getContext().getApplicationContext(), Content.ContentType.PROGRAM));
        subtitle.setText("");
        programTime.setText("");
        progressBar.setProgress(0);

        if (hasPlayback) {
            optionView.setVisibility(VISIBLE);
        } else {
            optionView.setVisibility(GONE);
        }
        flagView.setVisibility(VISIBLE);

        // Detaches the previous subscription before observing the new channel, or one view would
        // receive updates for two channels. With no lifecycle owner nothing is observed and the
        // blanks remain.
        if (liveData != null) {
            liveData.removeObserver(observer);
        }
        if (lifecycleOwner != null) {
            liveData = programProvider.observeCurrentProgram(liveItem.getChannel());
            liveData.observe(lifecycleOwner, observer);
        }
    }

    // Format the time range in 24 hours mode
    private String formatTimeRange(Program program) {
        // Start and end are epoch millis shown in the device time zone; a program running from
        // 20:50 to 22:30 local time yields "20:50 - 22:30".
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(program.getStartTime());
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(program.getEndTime());

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return sdf.format(calendarStart.getTime()) + " - " + sdf.format(calendarEnd.getTime());
    }

}
