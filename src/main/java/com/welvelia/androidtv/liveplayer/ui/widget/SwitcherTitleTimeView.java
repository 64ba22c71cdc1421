package com.welvelia.androidtv.liveplayer.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.util.CsaRatingHelper;
import com.welvelia.androidtv.liveplayer.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage detail transitions for the player
 */
public class SwitcherTitleTimeView extends FrameLayout {

    /**
     * The logger
     */
    private static final Logger logger = LoggerFactory.getLogger(SwitcherTitleTimeView.class);

    private View frameOne;
    private View frameTwo;

    /**
     * The description text color
     */
    private int textColor = 0;

    private int maxWidth = 0;

    /**
     * Constructor for inflation from XML
     *
     * @param context the current context
     * @param attrs   the attributes associated
     */
    public SwitcherTitleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Constructor for normal use
     *
     * @param context the current context
     */
    public SwitcherTitleTimeView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * @return the visible view
     */
    public View getVisibleView() {
        return ViewSwitchHelper.findVisibleView(frameOne, frameTwo);
    }

    /**
     * @param color the text color for title
     */
    public void setTextColor(int color) {
        // The color is stored so the layout listener can reapply it to the titles once the width
        // is known.
        textColor = color;
        TitleTimeViewHolder holderOne = (TitleTimeViewHolder) frameOne.getTag(R.id.view_switched_holder_tag);
        TitleTimeViewHolder holderTwo = (TitleTimeViewHolder) frameTwo.getTag(R.id.view_switched_holder_tag);
        holderOne.title.setTextColor(color);
        holderTwo.title.setTextColor(color);
        holderOne.time.setTextColor(color);
        holderTwo.time.setTextColor(color);
    }

    /**
     * Initializes view
     *
     * @param context the current context
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_program_title_time_view, this);
        frameOne = findViewById(R.id.control_program_title_time_layout_1);
        frameTwo = findViewById(R.id.control_program_title_time_layout_2);

        TitleTimeViewHolder holderOne = new TitleTimeViewHolder();
        holderOne.title = (TextView) frameOne.findViewById(R.id.live_layout_title);
        holderOne.time = (TextView) frameOne.findViewById(R.id.live_layout_time);
        frameOne.setTag(R.id.view_switched_holder_tag, holderOne);

        TitleTimeViewHolder holderTwo = new TitleTimeViewHolder();
        holderTwo.title = (TextView) frameTwo.findViewById(R.id.live_layout_title);
        holderTwo.time = (TextView) frameTwo.findViewById(R.id.live_layout_time);
        frameTwo.setTag(R.id.view_switched_holder_tag, holderTwo);
        textColor = holderOne.title.getCurrentTextColor();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener is never removed. The check makes the sizing run only once, at the
                // first layout with a real width.
                if (maxWidth == 0) {
                    int width = getWidth();
                    if (width > 0) {
                        // The title is capped at the view width minus 33 px, e.g. 400 wide gives a
                        // 367 max width, leaving room for the rating drawable.
                        maxWidth = width - 33;
                        TitleTimeViewHolder holderOne = (TitleTimeViewHolder) frameOne.getTag(R.id.view_switched_holder_tag);
                        TitleTimeViewHolder holderTwo = (TitleTimeViewHolder) frameTwo.getTag(R.id.view_switched_holder_tag);
                        holderOne.title.setMaxWidth(maxWidth);
                        holderTwo.title.setMaxWidth(maxWidth);
                        holderOne.title.setTextColor(textColor);
                        holderTwo.title.setTextColor(textColor);
                    }
                }
            }
        });

        applyState(0, 1);
    }

    /**
     * @param mode          the animation mode
     * @param animationTime the animation speed
     * @return the current applied view
     */
    public View applyState(int mode, int animationTime) {

        View currentFrame;

        // Applies the provided mode
        if (mode == 0) {
            ViewSwitchHelper.resetViews(frameOne, frameTwo);
            currentFrame = frameOne;
        } else if (mode == 2) {
            currentFrame = ViewSwitchHelper.slideUpDefault(frameOne, frameTwo, animationTime);
        } else if (mode == 3) {
            currentFrame = ViewSwitchHelper.slideDown(frameOne, frameTwo, animationTime);
        } else if (mode == 4) {
            currentFrame = ViewSwitchHelper.slideHorizontal(frameOne, frameTwo, animationTime);
        } else {
            currentFrame = ViewSwitchHelper.fadeHorizontal(frameOne, frameTwo, animationTime);
        }
        return currentFrame;
    }

    /**
     * Sets the program title and time
     *
     * @param title  the program title
     * @param rating the program rating
     * @param time   the program time
     */
    public void setTitleTime(String title, Content.CsaRating rating, String time) {
        // The text goes to whichever frame is tagged visible, which is the incoming one right
        // after applyState.
        TitleTimeViewHolder holder = (TitleTimeViewHolder) getVisibleView().getTag(R.id.view_switched_holder_tag);
        holder.title.setText(title);

        Drawable dr = CsaRatingHelper.getRatingDrawable(getContext(), rating);
        // A null drawable from the helper removes any earlier rating icon.
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, dr, null);

        holder.time.setText(time);
    }

    /**
     * Class used to store title time TextViews
     */
    private class TitleTimeViewHolder {
        /**
         * The title TextView
         */
        TextView title;
        /**
         * The time TextView
         */
        TextView time;
    }

}
