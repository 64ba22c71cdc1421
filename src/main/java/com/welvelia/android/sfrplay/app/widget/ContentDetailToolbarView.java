/*
 * Shows a row of four action buttons (favorite, share, estimate, record) for a content detail
 * screen and reports which one was tapped. Setters called by the owning screen change each
 * button's icon, label, tint and visibility to match the content's state. Taps on the four
 * container layouts all go to one onClick, which picks the callback from the view id and forwards
 * it to a listener held only through a SoftReference.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.SoftReference;

public class ContentDetailToolbarView extends LinearLayout implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger(ContentDetailToolbarView.class);

    protected LinearLayout setFavoriteView;
    protected LinearLayout shareView;
    protected LinearLayout estimateView;
    protected LinearLayout recordView;

    protected TextView setFavoriteText;
    protected TextView shareText;
    protected TextView estimateText;
    protected TextView recordText;

    protected ImageView setFavoriteIcon;
    protected ImageView shareIcon;
    protected ImageView estimateIcon;
    protected ImageView recordIcon;

    /**
     * Null until a non-null listener is set; because it is a SoftReference, the garbage collector
     * may clear it if nothing else holds the listener, and taps are then ignored.
     */
    @Nullable
    private SoftReference<OnContentDetailToolbarClickListener> clickListener;

    public ContentDetailToolbarView(Context context) {
        this(context, null);
    }

    public ContentDetailToolbarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDetailToolbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Inflates the layout into this view and caches every child, so it must finish before any
     * setter runs, since each setter dereferences these fields without a null check. Only the four
     * container layouts get this as click listener, which is why onClick compares against the
     * container ids and not the text or icon ids.
     */
    private void initViews() {
        inflate(getContext(), R.layout.content_detail_toolbar, this);

        setFavoriteView = (LinearLayout)findViewById(R.id.content_detail_toolbar_set_favorite_view);
        setFavoriteText = (TextView)findViewById(R.id.content_detail_toolbar_set_favorite);
        setFavoriteIcon = (ImageView)findViewById(R.id.content_detail_toolbar_set_favorite_icon);
        shareView = (LinearLayout)findViewById(R.id.content_detail_toolbar_share_view);
        shareText = (TextView)findViewById(R.id.content_detail_toolbar_share);
        shareIcon = (ImageView) findViewById(R.id.content_detail_toolbar_share_icon);
        estimateView = (LinearLayout)findViewById(R.id.content_detail_toolbar_estimate_view);
        estimateText = (TextView)findViewById(R.id.content_detail_toolbar_estimate);
        estimateIcon = (ImageView)findViewById(R.id.content_detail_toolbar_estimate_icon);
        recordView = (LinearLayout)findViewById(R.id.content_detail_toolbar_record_view);
        recordText = (TextView)findViewById(R.id.content_detail_toolbar_record);
        recordIcon = (ImageView)findViewById(R.id.content_detail_toolbar_record_icon);

        setFavoriteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        estimateView.setOnClickListener(this);
        recordView.setOnClickListener(this);
    }

    /**
     * Changes only the icon; the label text stays whatever the layout defines.
     */
    public void setContentFavorite(boolean isFavorite){
        if(isFavorite){
            setFavoriteIcon.setImageResource(R.drawable.play_details_favorite_true_vector);
        }else{
            setFavoriteIcon.setImageResource(R.drawable.play_details_favorite_false_vector);
        }
    }


    /**
     * These visibility setters use GONE rather than INVISIBLE, so a hidden button gives up its
     * space in the row.
     */
    public void setEstimateViewVisible(boolean visible) {
        estimateView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSetFavoriteViewVisible(boolean visible) {
        setFavoriteView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRecordViewVisible(boolean visible) {
        recordView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShareViewVisible(boolean visible) {
        shareView.setVisibility(visible ? VISIBLE : GONE);
    }

     /**
      * Picks one of three looks: LIKE gets the like icon with a green tint, DISLIKE the don't-like
      * icon with a red tint, and any other value, null included since the checks use ==, the
      * neutral icon in white. Each branch sets icon, tint, text and text colour, so nothing from
      * an earlier rating stays behind.
      */
     public void setEstimation(Content.UserRating likeCategory) {
        if(likeCategory == Content.UserRating.LIKE){
            estimateIcon.setImageResource(R.drawable.play_details_estimate_vector);
            estimateIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_sfr_green_light));
            estimateText.setText(R.string.content_detail_toolbar_estimate_like);
            estimateText.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color_sfr_green_light));
        }else if(likeCategory == Content.UserRating.DISLIKE) {
            estimateIcon.setImageResource(R.drawable.play_details_estimate_dont_like_vector);
            estimateIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_sfr_red_light));
            estimateText.setText(R.string.content_detail_toolbar_estimate_unlike);
            estimateText.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color_sfr_red_light));
        }else{
            estimateIcon.setImageResource(R.drawable.play_details_estimate_vector);
            estimateIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.core_ui_color_white));
            estimateText.setText(R.string.content_detail_toolbar_estimate);
            estimateText.setTextColor(ContextCompat.getColor(getContext(), R.color.core_ui_color_white));
        }
    }

    /**
     * Swaps both icon and label between the recorded (check mark) and not-recorded states.
     */
    public void setRecorded(boolean isRecorded){
        if(isRecorded){
            recordIcon.setImageResource(R.drawable.play_details_download_check_vector);
            recordText.setText(R.string.content_detail_toolbar_recorded);
        }else{
            recordIcon.setImageResource(R.drawable.play_myspace_record_vector);
            recordText.setText(R.string.content_detail_toolbar_record);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener was set or the soft reference has been cleared.
        if(clickListener == null   ||  clickListener.get() == null)
            return;

        // An id matching none of the four containers falls through and does nothing.
        if(v.getId() == R.id.content_detail_toolbar_set_favorite_view){
            clickListener.get().onSetFavoriteClicked();
        }else if(v.getId() == R.id.content_detail_toolbar_share_view){
            clickListener.get().onShareClicked();
        }else if(v.getId() == R.id.content_detail_toolbar_estimate_view){
            clickListener.get().onEstimateClicked();
        }else if(v.getId() == R.id.content_detail_toolbar_record_view){
            clickListener.get().onRecordClicked();
        }
    }

    /**
     * A null argument is ignored and keeps the previous listener, so this method cannot detach
     * one.
     */
    public void setOnContentDetailToolbarClickListener(@Nullable OnContentDetailToolbarClickListener listener){
        if(listener != null){
            clickListener = new SoftReference<OnContentDetailToolbarClickListener>(listener);
        }
    }

    public interface OnContentDetailToolbarClickListener {
        void onSetFavoriteClicked();
        void onShareClicked();
        void onEstimateClicked();
        void onRecordClicked();
    }
}
