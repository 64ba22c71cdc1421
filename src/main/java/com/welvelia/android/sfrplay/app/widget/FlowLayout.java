/*
 * Arranges children left to right in rows that wrap when the next child no longer fits in the
 * content width, and stretches the children of each full row so together they fill it. onMeasure
 * does the work in two passes: it measures each child no wider than the content, stores a row,
 * column and width in its FlowLayoutParams, then measures every child again at exactly that stored
 * width and the height of the tallest child. onLayout only reads those stored rows and widths, so
 * it relies on a measure pass having run first. childPadding is both the horizontal gap between
 * children and the vertical gap between rows.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.android.sfrplay.R;

public class FlowLayout extends ViewGroup {

    private final static org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(FlowLayout.class);
    private final static boolean DEBUG = false;

    /**
     * Rows found by the last measure pass; it is at least one even when no child is visible.
     */
    private int rowCount = 1;
    private int childPadding = 0;
    /**
     * Height of the tallest child at the last measure pass; every row uses this height.
     */
    private int rowHeight = 0;
    private boolean fillLastRow = false;

    /**
     * Carries the row, column and final width that onMeasure writes and onLayout reads for each
     * child.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {

        /**
         * Marks row and column as not yet assigned by a measure pass.
         */
        static final int UNSET = Integer.MIN_VALUE;
        private int row = UNSET;
        private int column = UNSET;
        /**
         * Final pixel width: the child's measured width plus any share of leftover row space.
         */
        private int layoutWidth = 0;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowLayoutParams(LayoutParams layoutParams) {
            super(layoutParams);
        }

        public FlowLayoutParams(MarginLayoutParams layoutParams) {
            super(layoutParams);
        }

        public FlowLayoutParams(FlowLayoutParams layoutParams) {
            super(layoutParams);
            this.row = layoutParams.row;
            this.column = layoutParams.column;
            this.layoutWidth = layoutParams.layoutWidth;
        }

        /**
         * Two params are equal when row and column match; margins, sizes and layoutWidth are
         * ignored, and hashCode uses the same two fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            FlowLayoutParams that = (FlowLayoutParams) o;

            if (column != that.column)
                return false;

            return row == that.row;
        }

        @Override
        public int hashCode() {
            int result = row;
            result = 31 * result + column;
            return result;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
        return wrapLayoutParams(layoutParams);
    }

    public FlowLayout(Context context) {
        super(context);

        // The gap comes from a dimension resource, and each constructor reads it the same way.
        childPadding = getContext().getResources().getDimensionPixelSize(R.dimen.tv_detailed_content_view_tags_margin);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        childPadding = getContext().getResources().getDimensionPixelSize(R.dimen.tv_detailed_content_view_tags_margin);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        childPadding = getContext().getResources().getDimensionPixelSize(R.dimen.tv_detailed_content_view_tags_margin);
    }

    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    /**
     * The constructor is picked by the static type of the argument, so the one taking the base
     * LayoutParams runs: only width and height carry over, and row and column start UNSET.
     */
    protected FlowLayoutParams wrapLayoutParams(LayoutParams layoutParams) {
        return new FlowLayoutParams(layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calculate size
        int width = FlowLayout.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Content width available to children, with horizontal padding removed.
        width = width - getPaddingLeft() - getPaddingRight();

        int maxHeight = 0;

        int count = getChildCount();
        // Width still free in the current row.
        int extra = width;
        int col = 0;
        int row = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            FlowLayoutParams fp = (FlowLayoutParams) child.getLayoutParams();
            // measure child
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, fp.width), getChildMeasureSpec(heightMeasureSpec, 0, fp.height));
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();

            // The measured pixel width is kept apart from the requested width. The final pass
            // measures the child at exactly this width, including any share of leftover added below.
            fp.layoutWidth = child.getMeasuredWidth();

            if (h > maxHeight) {
                maxHeight = h;
            }

            // A child wraps only when the row already holds at least one child, so a first child
            // stays in its row even if it alone fills it.
            if ((col != 0) && (extra < (childPadding + w))) {
                // share the remaining width among the children of the full row
                for (int j = i - col; j < i; j++) {
                    FlowLayoutParams rowFp = (FlowLayoutParams) getChildAt(j).getLayoutParams();

                    // Each share is what is left divided by the children not yet served, so the
                    // remainder falls to the last one: 10 pixels over three children gives 3, 3
                    // and 4.
                    int eatup = extra / (i - j);
                    rowFp.layoutWidth += eatup;
                    extra -= eatup;
                }
                col = 0;
                row++;
                extra = width;
            }

            fp.row = row;
            fp.column = col;

            // The gap is charged only in front of a child that is not first in its row.
            extra -= (w + ((col != 0) ? childPadding : 0));

            col++;
        }

        // Without this step the last row keeps its natural widths and stays packed at the left.
        if (fillLastRow) {
            // fill last row
            for (int i = count - col; i < count; i++) {
                final View child = getChildAt(i);
                FlowLayoutParams fp = (FlowLayoutParams) child.getLayoutParams();

                int eatup = extra / (count - i);
                fp.layoutWidth += eatup;
                extra -= eatup;
            }
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            FlowLayoutParams fp = (FlowLayoutParams) child.getLayoutParams();
            // measure child
            child.measure(MeasureSpec.makeMeasureSpec(fp.layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }

        rowCount = row + 1;
        rowHeight = maxHeight;

        // The measured width is always the full available width, not the width the children use.
        width += getPaddingRight() + getPaddingLeft();
        // Rows plus the gaps between them: two rows of 40 pixels with an 8 pixel gap give 2 * 48 -
        // 8 = 88.
        int height = rowCount * (maxHeight + childPadding) - childPadding;
        height += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int x = getPaddingLeft();
        int y = getPaddingTop();

        int currentRow = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            FlowLayoutParams fp = (FlowLayoutParams) child.getLayoutParams();

            // Rows are assigned in increasing order, so a change means the next row: x returns to
            // the left padding and y moves down by one row and one gap.
            if (fp.row != currentRow) {
                x = getPaddingLeft();
                y += (childPadding + rowHeight);
                currentRow = fp.row;
            }

            int leftX = x;

            int majorSize = fp.layoutWidth;

            // place the item
            child.layout(leftX, y, leftX + majorSize, y + rowHeight);

            // Moves past the child and the gap to where the next column starts.
            x += (majorSize + childPadding);
        }
    }

    @SuppressWarnings("unused")
    public void setChildPadding(int childPadding) {
        // No new layout is requested here, so the value applies at the next measure pass.
        this.childPadding = childPadding;
    }

    /**
     * If we should attempt to keep all the children filling the last row.
     */
    public void setFillLastRow(boolean fillLastRow) {
        this.fillLastRow = fillLastRow;
    }
}
