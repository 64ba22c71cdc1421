package com.welvelia.androidtv.liveplayer.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelia.androidtv.liveplayer.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitcherImageView extends RelativeLayout {

    /**
     * The logger
     */
    private static final Logger logger = LoggerFactory.getLogger(SwitcherImageView.class);

    private View frameOne;
    private View frameTwo;

    /**
     * 0 means no placeholder; setImageResource(0) clears the image.
     */
    private int placeHolderResource = 0;

    /**
     * Class used to store ImageView objects
     */
    private class ImageViewHolder {
        /**
         * The TextView
         */
        TextView text;
        /**
         * The ImageView
         */
        ImageView image;
    }

    /**
     * Constructor for inflation from XML
     *
     * @param context the current context
     * @param attrs   the attributes associated
     */
    public SwitcherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Constructor for normal use
     *
     * @param context the current context
     */
    public SwitcherImageView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Helper method to initialize hierarchy
     *
     * @param context the current context
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_image_switcher_view, this);
        frameOne = findViewById(R.id.image_switcher_frame_1);
        frameTwo = findViewById(R.id.image_switcher_frame_2);

        ImageViewHolder holderOne = new ImageViewHolder();
        holderOne.text = (TextView) frameOne.findViewById(R.id.image_switcher_text_1);
        holderOne.image = (ImageView) frameOne.findViewById(R.id.image_switcher_image_1);
        frameOne.setTag(R.id.view_switched_holder_tag, holderOne);

        ImageViewHolder holderTwo = new ImageViewHolder();
        holderTwo.text = (TextView) frameTwo.findViewById(R.id.image_switcher_text_2);
        holderTwo.image = (ImageView) frameTwo.findViewById(R.id.image_switcher_image_2);
        frameTwo.setTag(R.id.view_switched_holder_tag, holderTwo);
        // Mode 0 here forces a known start state with one frame visible and tagged.
        applyState(0, 1);
    }


    /**
     * Gets the current ImageView used for display
     *
     * @return the visible ImageView
     */
    public ImageView getVisibleImageView() {
        View currentFrame = ViewSwitchHelper.findVisibleView(frameOne, frameTwo);
        ImageViewHolder holder = (ImageViewHolder) currentFrame.getTag(R.id.view_switched_holder_tag);
        return holder.image;
    }

    /**
     * Sets the resource to be used as a place holder
     *
     * @param resource the place holder resource id
     */
    public void setPlaceHolderResource(int resource) {
        placeHolderResource = resource;
    }

    /**
     * Applies a new scale type for image views
     *
     * @param scaleType the new ScaleType
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        ((ImageViewHolder) frameOne.getTag(R.id.view_switched_holder_tag)).image.setScaleType(scaleType);
        ((ImageViewHolder) frameTwo.getTag(R.id.view_switched_holder_tag)).image.setScaleType(scaleType);
    }

    /**
     * @param mode          the animation mode
     * @param animationTime the animation speed
     * @return the current applied view
     */
    public ImageView applyState(int mode, int animationTime) {

        View hideView;

        // Mode 0 swaps frames without animation. Modes 2 and 3 slide a full frame height without
        // fading. Mode 4 slides sideways and mode 5 fades. Any other value leaves the frames as
        // they are.
        switch (mode) {
            case 0:
                hideView = ViewSwitchHelper.findVisibleView(frameOne, frameTwo);
                ViewSwitchHelper.resetViews(ViewSwitchHelper.findHiddenView(frameOne, frameTwo), hideView);
                break;
            case 2:
                ViewSwitchHelper.slideUpWithListener(frameOne, frameTwo, null, animationTime);
                break;
            case 3:
                ViewSwitchHelper.slideDownWithListener(frameOne, frameTwo, null, animationTime);
                break;
            case 4:
                ViewSwitchHelper.slideHorizontal(frameOne, frameTwo, animationTime);
                break;
            case 5:
                ViewSwitchHelper.fadeHorizontal(frameOne, frameTwo, animationTime);
                break;
            default:
                break;
        }
        // Apply mode to the current image view
        ImageViewHolder holder = (ImageViewHolder) ViewSwitchHelper.findVisibleView(frameOne, frameTwo).getTag(R.id.view_switched_holder_tag);
        holder.image.setVisibility(View.VISIBLE);
        // Every state change restores the placeholder. Callers then fill the frame through
        // showBitmap or showText.
        holder.image.setImageResource(placeHolderResource);
        holder.text.setVisibility(View.GONE);

        // The returned view is the incoming image, so a caller can load into it directly.
        return holder.image;
    }

    /**
     * Displays the text holder
     *
     * @param text the text to be shown
     */
    public void showText(String text) {
        // Only the visible frame is changed; the hidden frame keeps its old content until it is
        // switched in.
        ImageViewHolder holder = (ImageViewHolder) ViewSwitchHelper.findVisibleView(frameOne, frameTwo).getTag(R.id.view_switched_holder_tag);
        holder.image.setVisibility(View.GONE);
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setText(text);
    }

    /**
     * Shows the image holder
     *
     * @param image the image to be applied
     */
    public void showBitmap(Bitmap image) {
        ImageViewHolder holder = (ImageViewHolder) ViewSwitchHelper.findVisibleView(frameOne, frameTwo).getTag(R.id.view_switched_holder_tag);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(image);
        holder.text.setVisibility(View.GONE);
    }

}
