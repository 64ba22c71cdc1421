/*
 * Draws a fixed number of vertical columns as a rolling chart; each slot has a background part on
 * top and a foreground fill below whose height reflects the value. addValue appends values until
 * maxNumColumns is reached, then overwrites slots in a ring. currentColumn marks the slot after
 * the last write, and the target outline is drawn on the slot just written. Heights are scaled
 * against a range fixed by setRange, against the current min and max, or, when setValueThresholds
 * has supplied styles, against the band that contains each value, using paints built per band.
 * onMeasure sets the bounds that every drawing step uses.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

import com.welvelia.android.sfrplay.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View that displays data as an histogram
 */

public class Histogram extends View {

    /**
     * Default width of the target outline, replaced by the styled attribute; the bounds are inset
     * by half of it on each side.
     */
    private float targetThickness = 4;
    private int backgroundColor = 0xFF444444;
    private int foregroundColor = 0xFF444444;
    private int targetColor = 0xFF444444;
    /**
     * Live list of the shown values; getValues hands out this same list, so outside changes to it
     * affect later draws.
     */
    private List<Long> values = new ArrayList<>();
    private List<DisplayStyle> thresholds = new ArrayList<>();
    /**
     * Parallel to thresholds: index i holds the paints for the threshold at index i, and only
     * setValueThresholds fills these lists.
     */
    private List<Paint> thresholdBackgroundPaints;
    private List<Paint> thresholdForegroundPaints;
    private long rangeMin;
    private long rangeMax;

    private RectF bounds;
    private Paint targetPaint;
    private Paint backgroundPaint;
    private Paint foregroundPaint;
    /**
     * Index of the next slot to write once the list is full; it also decides where the target is
     * drawn.
     */
    private int currentColumn = 0;
    private int maxNumColumns = 10;
    private boolean useFixedRange = false;

    private static final Logger logger = LoggerFactory.getLogger(Histogram.class);

    public Histogram(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(final Context context, AttributeSet attrs) {
        this.bounds = new RectF();

        // The attribute defaults are the fields' initial values, and the TypedArray is recycled in
        // finally even if a lookup throws.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Histogram, 0, 0);
        try {
            this.targetThickness = ta.getDimension(R.styleable.Histogram_targetThickness, this.targetThickness);
            this.backgroundColor = ta.getInt(R.styleable.Histogram_backgroundColor, this.backgroundColor);
            this.foregroundColor = ta.getInt(R.styleable.Histogram_foregroundColor, this.foregroundColor);
            this.targetColor = ta.getInt(R.styleable.Histogram_targetColor, this.targetColor);
        } finally {
            ta.recycle();
        }

        this.targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.targetPaint.setColor(targetColor);
        this.targetPaint.setStyle(Paint.Style.STROKE);
        this.targetPaint.setStrokeWidth(this.targetThickness);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setStrokeWidth(this.targetThickness);

        this.foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.foregroundPaint.setColor(this.foregroundColor);
        this.foregroundPaint.setStyle(Paint.Style.FILL);
        this.foregroundPaint.setStrokeWidth(this.targetThickness);
    }

    public List<Long> getValues() {
        return values;
    }

    private RectF barRect = new RectF();
    private RectF fillRect = new RectF();
    private RectF targetRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {

            // draw background
            canvas.drawRect(bounds, backgroundPaint);

            // The background rectangle is drawn first, so an empty histogram still shows its frame
            // area.
            if (values == null || values.size() <= 0) {
                return;
            }

            long rMin, rMax;
            float width;
            int nbSlots = maxNumColumns;

            width = bounds.right - bounds.left;
            float height = bounds.bottom - bounds.top;
            // Slot width divides by the column capacity, not by the current count, so early values
            // fill only the left part. Example: width 200 with 10 columns gives 20-pixel slots,
            // and 3 values fill 60 pixels.
            float slotWidth = width / nbSlots;

            long rRange;

            // Without setRange, the range follows the values present, so the smallest value shows
            // as an empty column and the largest as a full one.
            if (useFixedRange) {
                rMin = rangeMin;
                rMax = rangeMax;
            } else {
                rMin = Collections.min(values);
                rMax = Collections.max(values);
            }
            rRange = rMax - rMin;

            for (int i = 0; i < values.size(); i++) {

                // Clamping stops a value outside a fixed range from drawing a bar taller than the
                // view or a negative background height.
                long value = values.get(i);
                if (value < rMin) {
                    value = rMin;
                }
                if (value > rMax) {
                    value = rMax;
                }

                // this class has an optional way to color the histogram columns depending on which threshold the value is
                // if this 'thresholds' structure is defined, then we use it to calculate the height
                // of the bars
                if (thresholds != null && thresholds.size() > 0) {

                    // Values are clamped to the span from the first threshold's start to the last
                    // threshold's end, so the thresholds are expected in ascending order.
                    if (value < thresholds.get(0).startMs) {
                        value = thresholds.get(0).startMs;
                    }
                    if (value > thresholds.get(thresholds.size() - 1).endMs) {
                        value = thresholds.get(thresholds.size() - 1).endMs;
                    }

                    // The first threshold that contains the value wins, so a value on a shared
                    // boundary uses the earlier band; a value that falls in a gap between bands
                    // draws no column.
                    for (int idxThreshold = 0; idxThreshold < thresholds.size(); idxThreshold++) {

                        // different implementation based on the range thresholds
                        DisplayStyle vt = thresholds.get(idxThreshold);
                        if (value >= vt.startMs && value <= vt.endMs) {

                            // Draw bars based on this threshold

                            float vRange = vt.endMs - vt.startMs;
                            // Height is relative to the band's own span, not to the overall range.
                            // Example: a band from 0 to 1000 and a value of 250 give a ratio of
                            // 0.75, so the top 75% of the slot gets the band's background and the
                            // bottom 25% its foreground.
                            float ratio = 1 - (float) (value - vt.startMs) / vRange;
                            float barHeight = ratio * height;

                            Paint backgroundPaint = thresholdBackgroundPaints.get(idxThreshold);
                            Paint foregroundPaint = thresholdForegroundPaints.get(idxThreshold);

                            barRect.set(bounds.left + i * slotWidth, bounds.top, bounds.left + (i + 1) * slotWidth, bounds.top + barHeight);
                            canvas.drawRect(barRect, backgroundPaint);

                            fillRect.set(bounds.left + i * slotWidth, bounds.top + barHeight, bounds.left + (i + 1) * slotWidth, bounds.bottom);
                            canvas.drawRect(fillRect, foregroundPaint);

                            break;
                        }

                    }

                } else {

                    // Same scaling over the whole range: rMin 0, rMax 100 and a value of 25 give a
                    // ratio of 0.75, so the foreground fills the bottom quarter.
                    float ratio = 1 - (float) (value - rMin) / rRange;
                    float barHeight = ratio * height;

                    barRect.set(bounds.left + i * slotWidth, bounds.top, bounds.left + (i + 1) * slotWidth, bounds.top + barHeight);
                    canvas.drawRect(barRect, backgroundPaint);

                    fillRect.set(bounds.left + i * slotWidth, bounds.top + barHeight, bounds.left + (i + 1) * slotWidth, bounds.bottom);
                    canvas.drawRect(fillRect, foregroundPaint);

                }
            }

            // draw target
            targetRect.set(bounds.left + (currentColumn - 1) * slotWidth, bounds.top, bounds.left + (currentColumn) * slotWidth, bounds.bottom);
            // The target is drawn with the stroked target paint on slot currentColumn - 1, the
            // column written last; after the eleventh value in a 10-column view, currentColumn is
            // 1, so slot 0 is outlined.
            canvas.drawRect(targetRect, targetPaint);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredHeight = this.getSuggestedMinimumHeight();
        int height = View.getDefaultSize(desiredHeight, heightMeasureSpec);
        int desiredWidth = this.getSuggestedMinimumWidth();
        int width = View.getDefaultSize(desiredWidth, widthMeasureSpec);
        this.setMeasuredDimension(width, height);

        // Insetting by half the stroke width keeps the target outline inside the view. Example: a
        // thickness of 4 in a 200x100 view gives bounds from (2,2) to (198,98).
        this.bounds.set((0.0f + this.targetThickness / 2.0f), (0.0f + this.targetThickness / 2.0f), (width - this.targetThickness / 2.0f), (height - this.targetThickness / 2.0f));
    }

    /**
     * Changing the capacity does not trim existing values or reset currentColumn.
     */
    public void setMaxNumColumns(int maxNumColumns) {
        this.maxNumColumns = maxNumColumns;
    }

    /**
     * Paints are rebuilt from each style's backgroundColor and textColor, so lookups by index at
     * draw time match the styles. Passing null clears both the styles and the paints and returns
     * to range-based drawing.
     */
    public void setValueThresholds(List<DisplayStyle> thresholds) {

        this.thresholds = thresholds;

        thresholdBackgroundPaints = new ArrayList<>();
        thresholdForegroundPaints = new ArrayList<>();

        if (thresholds != null) {
            for (int idxThreshold = 0; idxThreshold < thresholds.size(); idxThreshold++) {
                DisplayStyle style = thresholds.get(idxThreshold);

                Paint backgroundPaint;
                Paint foregroundPaint;

                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(style.backgroundColor);
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setStrokeWidth(this.targetThickness);
                thresholdBackgroundPaints.add(backgroundPaint);

                foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                foregroundPaint.setColor(style.textColor);
                foregroundPaint.setStyle(Paint.Style.FILL);
                foregroundPaint.setStrokeWidth(this.targetThickness);
                thresholdForegroundPaints.add(foregroundPaint);
            }
        }
    }

    /**
     * Once called, the range stays fixed; nothing in this class turns useFixedRange back off.
     */
    public void setRange(long min, long max) {
        this.rangeMin = min;
        this.rangeMax = max;
        this.useFixedRange = true;
    }

    /**
     * Clears the value list in place and recreates the three base paints from the stored colors;
     * the threshold paints, the fixed range and the capacity are left as they were.
     */
    public void reset() {
        if (this.values != null) {
            this.values.clear();
        }

        this.targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.targetPaint.setColor(targetColor);
        this.targetPaint.setStyle(Paint.Style.STROKE);
        this.targetPaint.setStrokeWidth(this.targetThickness);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setStrokeWidth(this.targetThickness);

        this.foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.foregroundPaint.setColor(this.foregroundColor);
        this.foregroundPaint.setStyle(Paint.Style.FILL);
        this.foregroundPaint.setStrokeWidth(this.targetThickness);
        currentColumn = 0;
        invalidate();
    }

    public void addValue(long value) {
        try  {
            if (values != null) {
                // Ring behavior: once the list is full, currentColumn wraps to 0 when it reaches
                // capacity, and the write replaces that slot. Example with capacity 10: values 1
                // to 10 are appended, the eleventh overwrites slot 0 and the twelfth overwrites
                // slot 1.
                if (values.size() >= maxNumColumns) {
                    if (currentColumn >= maxNumColumns) {
                        currentColumn = 0;
                    }
                    values.set(currentColumn, value);
                } else {
                    values.add(value);
                }
                currentColumn += 1;

                invalidate();
            }
        } catch (Exception ex) {
        }
    }
}
