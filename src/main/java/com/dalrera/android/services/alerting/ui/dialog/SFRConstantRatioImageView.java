/*
 * Image view whose measured size follows a ConstantRatioMeasurer. onMeasure rewrites the incoming
 * specs through the measurer before the normal measurement, and setImageBitmapAndRatio switches
 * the ratio to the bitmap's own proportions. In layout editor preview a default 1:1 measurer is
 * used instead of reading attributes.
 */
package com.dalrera.android.services.alerting.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFRConstantRatioImageView extends AppCompatImageView {

    private static final Logger LOG =  LoggerFactory.getLogger(SFRConstantRatioImageView.class);

    private ConstantRatioHelper.ConstantRatioMeasurer ratio = null;

    /**
     * Delegates to the two-argument constructor, so attributes are read with defStyleAttr 0.
     */
    public SFRConstantRatioImageView(Context context) {
        this(context, null);
    }

    public SFRConstantRatioImageView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!isInEditMode()) {
            initRatio(context, attributeSet, 0);
        } else {
            ratio = new ConstantRatioHelper.ConstantRatioMeasurer();
        }
    }

    public SFRConstantRatioImageView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (!isInEditMode()) {
            initRatio(context, attributeSet, defStyleAttr);
        } else {
            ratio = new ConstantRatioHelper.ConstantRatioMeasurer();
        }
    }

    private void initRatio(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        ratio = ConstantRatioHelper.fromAttributes(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every constructor assigns ratio, so it is non-null here.
        int[] size = ratio.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(size[0], size[1]);
    }

    /**
     * A 1200x600 bitmap sets the ratio to 2:1, so in width mode a view 300 px wide measures 150 px
     * high. The bitmap must be non-null.
     */
    public void setImageBitmapAndRatio(Bitmap imageBitmap) {
        ratio.setRatio(imageBitmap.getWidth(), imageBitmap.getHeight());
        setImageBitmap(imageBitmap);
    }
}
