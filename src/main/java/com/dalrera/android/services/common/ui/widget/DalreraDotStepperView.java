/*
 * Draws a horizontal row of identical dots, one per step, and highlights the current page, or
 * every step up to it when includePrevious is set. The constructor reads the style attributes,
 * falling back to theme colors and a default drawable, and setDrawable derives the dot width and
 * stride from the drawable. setMaxCount recomputes the minimum size, which onMeasure and onDraw
 * then use to size and center the row. setPage only triggers a redraw. Nothing is drawn until
 * setMaxCount gives a positive count.
 */
package com.dalrera.android.services.common.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import app.ui.view.R;
import app.ui.view.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DalreraDotStepperView extends View {

    /**
     * logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(DalreraDotStepperView.class);

    protected int maxCount = 0;

    protected int dotWidth;

    /**
     * Horizontal distance from one dot's left edge to the next one's: the dot width plus the
     * spacing, rounded.
     */
    protected int dotStride;

    /**
     * When true, every dot with index up to page is selected; otherwise only the dot at page is.
     */
    protected boolean includePrevious;

    /**
     * Zero-based step index compared against each dot index in onDraw.
     */
    protected int page = 0;

    private int reserved = 0;

    protected Drawable dotDrawable = null;

    protected ColorStateList stepColors = null;

    /**
     * One rectangle reused for every dot on every draw.
     */
    private final Rect bounds = new Rect();

    public DalreraDotStepperView(Context context) {
        this(context, null);
    }

    public DalreraDotStepperView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dalreraDotStepperView);
    }

    public DalreraDotStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DalreraDotStepperView, defStyleAttr, 0);

        includePrevious = a.getBoolean(R.styleable.DalreraDotStepperView_dalreraIncludePrevious, false);
        stepColors = a.getColorStateList(R.styleable.DalreraDotStepperView_dalreraStepColor);
        // Fallback colors: the enabled entry uses colorControlNormal and the selected entry uses
        // colorAccent. In onDraw a selected dot matches the second entry. The empty state set
        // matches neither entry, so unselected dots get the default color, which is the first
        // entry's.
        if (stepColors == null) {
            int[][] state = new int[][] {ENABLED_STATE_SET, SELECTED_STATE_SET};
            int[] color = new int[] {
                    ViewUtils.getColorStateList(context, R.attr.colorControlNormal).getDefaultColor(),
                    ViewUtils.getColorStateList(context, R.attr.colorAccent).getDefaultColor()
            };
            stepColors = new ColorStateList(state, color);
        }
        Drawable dotDrawable = a.getDrawable(R.styleable.DalreraDotStepperView_dalreraStepDrawable);
        if (dotDrawable == null) dotDrawable = ContextCompat.getDrawable(context, R.drawable.dalrera_common_ui_dot_stepper);
        // Sets the width and stride only; the minimum size is not computed until setMaxCount
        // changes the count.
        setDrawable(dotDrawable);

        a.recycle();
    }

    private void setDrawable(Drawable drawable) {
        dotDrawable = drawable;
        if (dotDrawable != null) {
            dotWidth = drawable.getIntrinsicWidth();

            float spacing = getSpacing();
            // Example: a 20px dot gives a spacing of 9.0, so the stride is (int)(20 + 0.5 + 9.0) =
            // 29.
            dotStride = (int) (((float) dotWidth) + 0.5f + spacing);
        }
    }

    protected float getSpacing() {
        return ((float) dotWidth) * 0.45f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable dotDrawable = this.dotDrawable;
        if (dotDrawable == null) return;

        Rect bounds = this.bounds;
        // The shift applies to the whole difference because + and - bind tighter than >>. Example:
        // height 40, paddings 4 and 4, minimum height 12 gives (40-4-4-12)>>1 = 10, so top = 14.
        bounds.top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - getSuggestedMinimumHeight() >> 1);
        bounds.bottom = bounds.top + dotDrawable.getIntrinsicHeight();
        // The +1 rounds an odd leftover toward the right. Example: width 101, no padding, minimum
        // width 78 gives (102-78)>>1 = 12.
        int left = getPaddingLeft() + (getWidth() + 1 - getPaddingLeft() - getPaddingRight() - getSuggestedMinimumWidth() >> 1);
        final boolean includePrevious = this.includePrevious;
        final int dotStride = this.dotStride;
        final int count = maxCount;
        for (int i = 0; i < count; i++, left += dotStride) {
            boolean selected = includePrevious ? i <= page : i == page;

            // The single drawable is shared by all dots, so its state and tint are reset for each
            // one before it is drawn.
            dotDrawable.setState(selected ? SELECTED_STATE_SET : EMPTY_STATE_SET);

            if (stepColors != null) {
                dotDrawable.setColorFilter(stepColors.getColorForState(selected ? SELECTED_STATE_SET : EMPTY_STATE_SET, stepColors.getDefaultColor()), PorterDuff.Mode.SRC_IN);
            }

            bounds.left = left;
            bounds.right = left + dotWidth;
            drawDot(canvas, bounds);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public void setMaxCount(int maxCount) {
        if (this.maxCount != maxCount) {
            this.maxCount = maxCount;
            updateSize();
        }
    }

    public void setPage(int page) {
        if (this.page != page){
            this.page = page;
            invalidate();
        }
    }

    private void updateSize() {
        // The last dot has no trailing gap, so one spacing is removed. Example: 3 dots with stride
        // 29 and spacing 9 give 87 - 9 = 78, which is where the third dot, starting at 58 and 20px
        // wide, ends.
        setMinimumWidth(maxCount * dotStride - (int) getSpacing());

        Drawable dotDrawable = this.dotDrawable;
        if (dotDrawable != null) {
            setMinimumHeight(dotDrawable.getIntrinsicHeight());
        }

        // The new minimum size needs a layout pass, and the changed dot count needs a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Per-dot drawing hook that subclasses can override; the state and color filter are already
     * applied when it is called.
     */
    protected void drawDot(Canvas canvas, Rect bounds) {
        Drawable dotDrawable = this.dotDrawable;
        dotDrawable.setBounds(bounds);
        dotDrawable.draw(canvas);
    }
}
