/*
 * Computes measure specs that keep a view at a fixed width-to-height ratio, with optional inner
 * margins left out of the scaled part. fromAttributes reads the ratio, the fixed-side mode and the
 * margins from the ThemeDrawable styleable into a ConstantRatioMeasurer. A view calls its measure
 * from onMeasure, and setRatio can replace the ratio later.
 */
package com.dalrera.android.services.alerting.ui.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalrera.android.services.alerting.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantRatioHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ConstantRatioHelper.class);

    /**
     * A fixSize of 0 takes the width from the spec and derives the height; any other value takes
     * the height and derives the width.
     */
    private static final int DEFAULT_FIX_SIZE = 0;
    private static final int DEFAULT_RATIO_W = 1;
    private static final int DEFAULT_RATIO_H = 1;

    public static class ConstantRatioMeasurer {
        private int fixSize = DEFAULT_FIX_SIZE;
        private int ratioW = DEFAULT_RATIO_W;
        private int ratioH = DEFAULT_RATIO_H;

        /**
         * innerMarginW is subtracted innerMarginNbW times before scaling, and innerMarginH is
         * added innerMarginNbH times after it, and likewise in the opposite direction.
         */
        private int innerMarginW = 0;
        private int innerMarginH = 0;
        private int innerMarginNbW = 1;
        private int innerMarginNbH = 1;

        /**
         * Width mode example: width 300, ratio 4:3 and no margins give an exact height of 225.
         * With innerMarginW 10 counted twice and innerMarginH 5 counted once, the height is
         * (300-20)*3/4+5 = 215. The width spec is returned unchanged.
         */
        public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            int[] result = new int[2];
            if (fixSize == DEFAULT_FIX_SIZE) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                result[0] = widthMeasureSpec;
                result[1] = View.MeasureSpec.makeMeasureSpec((int) (1.0f * (width - (innerMarginNbW * innerMarginW)) * ratioH / ratioW) + (innerMarginNbH * innerMarginH),
                        View.MeasureSpec.EXACTLY);
            } else {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);

                // Starts from height+1 and keeps that width only if it maps back to exactly the
                // given height. At ratio 3:2 and height 100 this gives 151, and 151*2/3 truncates
                // to 100, so 151 is kept. At ratio 3:1 it gives 303, which maps back to 101, so
                // the plain 100*3 = 300 is used instead.
                int oldWidth = (int) (1.0F * (height + 1 - (innerMarginNbH * innerMarginH)) * ratioW / ratioH) + (innerMarginNbW * innerMarginW);
                int width = (int) (1.0F * (oldWidth - (innerMarginNbW * innerMarginW)) * ratioH / ratioW) + (innerMarginNbH * innerMarginH) != height
                        ? (int) (1.0F * (height - (innerMarginNbH * innerMarginH)) * ratioW / ratioH) + (innerMarginNbW * innerMarginW)
                        : oldWidth;

                result[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                result[1] = heightMeasureSpec;
            }
            return result;
        }

        /**
         * Takes effect at the next measure pass; this method does not request a layout itself.
         */
        public void setRatio(int w, int h) {
            ratioW = w;
            ratioH = h;
        }

        @NonNull
        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Missing attributes fall back to fixSize 0, a 1:1 ratio, zero margins and margin counts of 1.
     * The TypedArray is recycled once all values are copied out.
     */
    public static ConstantRatioMeasurer fromAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        ConstantRatioMeasurer result = new ConstantRatioMeasurer();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeDrawable, defStyleAttr, 0);
        result.fixSize = a.getInt(R.styleable.ThemeDrawable_themeFixSize, DEFAULT_FIX_SIZE);
        result.ratioW = a.getInt(R.styleable.ThemeDrawable_themeRatioW, DEFAULT_RATIO_W);
        result.ratioH = a.getInt(R.styleable.ThemeDrawable_themeRatioH, DEFAULT_RATIO_H);
        result.innerMarginW = a.getDimensionPixelSize(R.styleable.ThemeDrawable_themeInnerMarginW, 0);
        result.innerMarginH = a.getDimensionPixelSize(R.styleable.ThemeDrawable_themeInnerMarginH, 0);
        result.innerMarginNbW = a.getInt(R.styleable.ThemeDrawable_themeInnerMarginNbW, 1);
        result.innerMarginNbH = a.getInt(R.styleable.ThemeDrawable_themeInnerMarginNbH, 1);
        a.recycle();
        return result;
    }
}
