/*
 * Draws a standard ProgressBar upright. It swaps width and height when sizing and measuring, then
 * rotates the canvas before the parent draws, so the bar fills from bottom to top.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {

        public VerticalProgressBar(final Context context) {
            super(context);
        }
        public VerticalProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
            super(context, attrs, defStyle);
        }
        public VerticalProgressBar(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Gives the parent the new size with width and height swapped, so it lays out its
            // drawable as a horizontal bar whose length is this view's height.
            super.onSizeChanged(h, w, oldh, oldw);
        }

        @Override
        protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            // The parent measured with the specs swapped, and swapping its results back gives the
            // upright on-screen size.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        @Override
        protected void onDraw(Canvas c) {
            // Rotating by -90 degrees and then shifting by the height moves a point at parent x to
            // screen y = height - x, so the parent's left edge lands at the bottom.
            c.rotate(-90);
            c.translate(-getHeight(), 0);

            super.onDraw(c);
        }

        @Override
        public synchronized void setProgress(int progress){
            super.setProgress(progress);
            invalidate();
        }
    }
