/*
 * Spaces the items of a multi-column RecyclerView grid so that every column gets the same width
 * and all gaps between columns are equal. Each item's column comes from its adapter position
 * modulo the span count, which assumes every item takes exactly one span and rows fill in order.
 * Horizontal insets come from spacing and vertical ones from edgeSpacing.
 */
package app.ui.view2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final Logger LOG = LoggerFactory.getLogger(GridSpacingDecoration.class);

    /**
     * Total horizontal gap between neighbouring columns, split across the two facing sides.
     */
    private int spacing;
    /**
     * Vertical inset placed between rows, and at the grid's top and bottom when includeEdge is
     * set.
     */
    private int edgeSpacing;
    private int spanCount;
    /**
     * When true, the outer left, right and top edges get spacing too.
     */
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, boolean includeEdge, int size) {
        // Uses the same size for both the horizontal and the vertical spacing.
        this(spanCount, includeEdge, size, size);
    }

    public GridSpacingDecoration(int spanCount, boolean includeEdge, int size, int edgeSize) {
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        this.spacing = size;
        this.edgeSpacing = edgeSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Each column's left plus right equals spacing, so all columns shrink equally: 3
            // columns and spacing 30 give insets 30/10, 20/20 and 10/30, leaving gaps of 30
            // between columns and at both edges.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = edgeSpacing;
            }
            // Every item gets a bottom inset and only the first row a top one, so consecutive rows
            // are separated by edgeSpacing once.
            outRect.bottom = edgeSpacing; // item bottom
        } else {
            // Without edges, 3 columns and spacing 30 give 0/20, 10/10 and 20/0, so the outer
            // sides are flush and the inner gaps are 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Rows after the first get a top inset, separating rows without padding the top of the
            // grid.
            if (position >= spanCount) {
                outRect.top = edgeSpacing; // item top
            }
        }
    }
}
