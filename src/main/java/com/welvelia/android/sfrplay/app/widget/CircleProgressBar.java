/*
 * Draws a circular progress ring: a faint full circle with an arc over it whose sweep follows
 * progress relative to max. The only constructor reads styled attributes and builds both paints,
 * which the color and stroke setters then update in place. onMeasure makes the view square and
 * sets the ring rectangle that onDraw paints into. animateProgress drives setProgress through an
 * ObjectAnimator.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleProgressBar extends View {

    private final static Logger LOG = LoggerFactory.getLogger(CircleProgressBar.class);

    /**
     * Width of the circle stroke, in pixels
     */
    private float strokeWidth = 4;

    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * Angle in degrees where the arc starts; -90 on Android's canvas is the top of the circle, and
     * the arc sweeps clockwise from there.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;

    private Paint backgroundPaint;
    private Paint progressPaint;

    private RectF progressRect;

    /**
     * Only this two-argument constructor exists, so the paints are built only when the view is
     * inflated with attributes or created with this signature.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * requestLayout makes onMeasure run again, which moves the ring rectangle's inset to match the
     * new stroke.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;

        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        invalidate();
        requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Only triggers a redraw; the value is not clamped, so anything above max draws more than a
     * full turn.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;

        backgroundPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);

        invalidate();
        requestLayout();
    }

    /**
     * Also allocates progressRect, which onMeasure fills in; it and the paints must exist before
     * any setter or draw.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        progressRect = new RectF();

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                0, 0
        );
        try {
            // The styleable indices are fixed positions; each read falls back to the field's
            // current default when the attribute is absent.
            strokeWidth = a.getDimension(3, strokeWidth);
            progress = a.getFloat(2, progress);
            color = a.getInt(4, color);
            min = a.getInt(1, min);
            max = a.getInt(0, max);
        } finally {
            a.recycle();
        }

        // The background ring uses the same color at 30% of its alpha; for opaque DKGRAY, 255 *
        // 0.3 = 76.5 rounds to 77.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(progressRect, backgroundPaint);
        // For example, progress 25 with max 100 gives 360 * 25 / 100 = 90 degrees, a quarter arc
        // from the top.
        float angle = 360 * progress / max;
        canvas.drawArc(progressRect, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minw = getSuggestedMinimumWidth();
        final int minh = getSuggestedMinimumHeight();

        int w = getDefaultSize(minw, widthMeasureSpec);
        int h = getDefaultSize(minh, heightMeasureSpec);

        // The smaller side wins, so a 200x120 measure becomes 120x120.
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);

        // Insetting by half the stroke keeps the stroke inside the bounds; size 100 with stroke 4
        // gives a rectangle from 2 to 98.
        progressRect.set(
                strokeWidth / 2,
                strokeWidth / 2,
                size - strokeWidth / 2,
                size - strokeWidth / 2
        );
    }

    // Utils

    public int darkenColor(int color, float fraction) {
        // Scales each RGB channel by fraction and keeps alpha; red 200 at 0.5 becomes 100.
        // Fractions above 1 brighten, with each channel capped at 255.
        float r = (float)Color.red(color);
        float g = (float)Color.green(color);
        float b = (float)Color.blue(color);

        r = r * fraction;
        g = g * fraction;
        b = b * fraction;

        int ir = Math.min(255, (int) r);
        int ig = Math.min(255, (int) g);
        int ib = Math.min(255, (int) b);
        int ia = Color.alpha(color);

        return Color.argb(ia, ir, ig, ib);
    }

    public int withAlpha(int color, float alpha) {
        // Scales only the alpha channel and rounds it, leaving RGB unchanged; alpha 200 at 0.5
        // becomes 100.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, r, g, b);
    }

    // Animation

    public void animateProgress(float value, @Nullable Integer duration) {
        // The animator sets the "progress" property through setProgress each frame, and each call
        // redraws; a null duration means 1500 ms, slowing down towards the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", value);
        animator.setDuration(duration != null ? duration : 1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }



}
