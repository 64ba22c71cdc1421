package com.welvelia.androidtv.liveplayer.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.welvelia.androidtv.liveplayer.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to manage the mini guide preview for details on selection
 */
public class MiniGuidePreviewView extends RelativeLayout {

    private static final Logger logger = LoggerFactory.getLogger(MiniGuidePreviewView.class);

    private View primaryView;
    private View secondaryView;

    private Channel program;

    /**
     * Constructor for inflation from XML
     *
     * @param context the current context
     * @param attrs   the attributes associated
     */
    public MiniGuidePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Method to bind view holders and initialize the views
     *
     * @param view the view to bind
     */
    private void bindHolder(View view) {
        view.setVisibility(View.GONE);
        ChannelViewHolder holder = new ChannelViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.miniguide_preview_channel_image);
        holder.channelText = (TextView) view.findViewById(R.id.miniguide_preview_channel_text);
        holder.programTitle = (TextView) view.findViewById(R.id.miniguide_preview_program_title);
        // The holder is kept in a tag so the callbacks below can find the widgets of whichever
        // copy is currently visible.
        view.setTag(R.id.view_switched_holder_tag, holder);
        addView(view);
        // The id is generated only after the view is added, so both inflated copies of the same
        // layout get distinct ids.
        view.setId(View.generateViewId());
    }

    /**
     * Constructor for normal use
     *
     * @param context the current context
     */
    public MiniGuidePreviewView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * @param mode          the animation mode
     * @param speed         the animation speed
     * @param fetchedLogo   false to display the logo in grayscale
     */
    public void applyMode(int mode, int speed, boolean fetchedLogo) {
        // Mode 2 slides up and mode 3 slides down, both at half the view height with fading. Any
        // other mode switches instantly: the hidden copy becomes visible and the visible one is
        // hidden.
        if (mode == 2) {
            ViewSwitchHelper.slideUpDefault(primaryView, secondaryView, speed);
        } else if (mode == 3) {
            ViewSwitchHelper.slideDown(primaryView, secondaryView, speed);
        } else {
            View visibleView = ViewSwitchHelper.findVisibleView(primaryView, secondaryView);
            View hiddenView = ViewSwitchHelper.findHiddenView(primaryView, secondaryView);
            ViewSwitchHelper.resetViews(hiddenView, visibleView);
        }

        // Resets the visible holder
        ChannelViewHolder holder = (ChannelViewHolder) ViewSwitchHelper.findVisibleView(primaryView, secondaryView).getTag(R.id.view_switched_holder_tag);
        holder.image.setVisibility(View.VISIBLE);
        // Resource 0 clears the previous logo until the new one loads.
        holder.image.setImageResource(0);
        holder.channelText.setVisibility(View.GONE);


        ColorMatrix matrix = new ColorMatrix();

        // Saturation 0 gives grayscale. Otherwise the identity matrix is set, which clears any
        // grayscale left from an earlier call.
        if (!fetchedLogo) {
            matrix.setSaturation(0);
        }

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.image.setColorFilter(filter);
    }

    /**
     * @param channel the channel to be displayed
     */
    public void loadLogo(Channel channel) {
        // Cancels any pending logo request
        Glide.with(this).clear(logoTarget);
        program = channel;

        // With a null channel, nothing is requested and the view keeps its cleared image.
        if (channel != null) {
            Uri uri = channel.getImageUri(Image.ImageType.LOGO);
            Glide.with(this).asBitmap().load(uri).apply(RequestOptions.centerInsideTransform()).into(logoTarget);
        }
    }

    /**
     * Initializes the views and holders
     *
     * @param context the current context
     */
    private void initViews(Context context) {
        primaryView = LayoutInflater.from(context).inflate(R.layout.live_miniguide_preview_view, this, false);
        bindHolder(primaryView);
        secondaryView = LayoutInflater.from(context).inflate(R.layout.live_miniguide_preview_view, this, false);
        bindHolder(secondaryView);
        // The primary copy starts visible and tagged; the secondary starts hidden.
        ViewSwitchHelper.resetViews(primaryView, secondaryView);
    }

    /**
     * Sets the program title
     *
     * @param title the given title
     */
    public void setProgramTitle(String title) {
        ChannelViewHolder holder = (ChannelViewHolder) ViewSwitchHelper.findVisibleView(primaryView, secondaryView).getTag(R.id.view_switched_holder_tag);

        // Order of fallback: the given title, then the channel title, then the "unavailable"
        // string when no channel is set.
        if (TextUtils.isEmpty(title)) {
            if (program == null) {
                title = getContext().getString(R.string.exoplayer_live_ui_unavailable_program);
            } else {
                title = program.getTitle();
            }
        }
        holder.programTitle.setText(title);
    }

    /**
     * The target used for logo loading
     */
    private SimpleTarget<Bitmap> logoTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // On failure, the channel title is shown in place of the logo. This relies on program
            // having been set by loadLogo before the request.
            ChannelViewHolder holder = (ChannelViewHolder) ViewSwitchHelper.findVisibleView(primaryView, secondaryView).getTag(R.id.view_switched_holder_tag);
            holder.image.setVisibility(View.GONE);
            holder.channelText.setVisibility(View.VISIBLE);
            holder.channelText.setText(program.getTitle());
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            ChannelViewHolder holder = (ChannelViewHolder) ViewSwitchHelper.findVisibleView(primaryView, secondaryView).getTag(R.id.view_switched_holder_tag);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(resource);
            holder.channelText.setVisibility(View.GONE);
        }
    };

    /**
     * Base holder class for channel information
     */
    private class ChannelViewHolder {

        /**
         * The tv channel image
         */
        ImageView image;

        /**
         * The program title
         */
        TextView programTitle;

        /**
         * Alternate text when logo is missing
         */
        TextView channelText;


    }

}
