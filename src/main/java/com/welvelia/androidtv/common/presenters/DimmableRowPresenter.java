package com.welvelia.androidtv.common.presenters;

import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;
import com.welvelia.androidtv.common.rows.ConfigurableListRow;

/**
 * A {@link DimmableRowPresenter} is {@link ListRowPresenter} that may have its items dimmed when
 * the row has selection focus.
 */
public class DimmableRowPresenter extends ListRowPresenter {

    /**
     * The zoom factor of the item when selected
     */
    private static final int FOCUS_ZOOM_FACTOR = 2;

    /**
     * {@code true} if the shadow effect is enabled
     */
    private boolean shadowEnabled;

    /**
     * The possible behaviors of the row dimmer
     */
    public enum DimmerMode {

        /**
         * Dim the selected item
         */
        SELECTED_ITEM_DIMMER(true, false),

        /**
         * Dim the items husk of the selected row
         */
        SELECTED_ROW_DIMMER(false, true),

        /**
         * Do not dim items
         */
        NO_DIMMER(false, false);

        /**
         * {@code true} if the items shall be dimmed
         */
        public boolean dimsItem;

        /**
         * {@code true} if the items husk shall be dimmed
         */
        public boolean dimsRow;

        /**
         * Constructor
         *
         * @param dimsItem {@code true} if items shall be dimmed
         * @param dimsRow  {@code true} if items husk shall be dimmed
         */
        DimmerMode(boolean dimsItem, boolean dimsRow) {
            this.dimsItem = dimsItem;
            this.dimsRow = dimsRow;
        }
    }

    /**
     * Constructor
     */
    public DimmableRowPresenter() {
        // The defaults are item dimming, zoom factor 2 and shadow enabled.
        this(DimmerMode.SELECTED_ITEM_DIMMER, true, true);
    }

    /**
     * Constructor
     *
     * @param dimmerMode The desired behavior for the dimmer behavior
     */
    public DimmableRowPresenter(DimmerMode dimmerMode) {
        this(dimmerMode, true, true);
    }

    /**
     * Constructor
     *
     * @param dimmerMode The desired behavior for the dimmer behavior
     * @param focusable  {@code true} if the items shall zoom when focused
     * @param shadowable Shadow effect on the highlight are enabled or not
     */
    public DimmableRowPresenter(DimmerMode dimmerMode, boolean focusable, boolean shadowable) {
        // A true focusable maps to FOCUS_ZOOM_FACTOR (2) and a false one maps to 0, which is
        // passed on as the row focus zoom mode.
        this(dimmerMode, focusable ? FOCUS_ZOOM_FACTOR : 0, shadowable);
    }

    /**
     * Constructor
     *
     * @param dimmerMode       The desired behavior for the dimmer behavior
     * @param rowFocusZoomMode The desired behavior for the row focus zoom effect
     * @param shadowable       Shadow effect on the highlight are enabled or not
     */
    public DimmableRowPresenter(DimmerMode dimmerMode, int rowFocusZoomMode, boolean shadowable) {
        // The second argument is dimmerMode.dimsItem, which is true only for SELECTED_ITEM_DIMMER,
        // so the other two modes both build a presenter that does not dim items.
        super(rowFocusZoomMode, dimmerMode.dimsItem);
        shadowEnabled = shadowable;
        setSelectEffectEnabled(false);
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return shadowEnabled;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        // The superclass binding runs first, so the row-specific settings below are applied on top
        // of it.
        super.onBindRowViewHolder(holder, item);
        final ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) holder;
        if (item instanceof ConfigurableListRow) {
            // gestion du nombre de ligne de la ListRow
            final ConfigurableListRow row = (ConfigurableListRow) item;
            final int numRows = row.getNumRows();
            vh.getGridView().setNumRows(numRows);

            // A negative initial position means no preset selection, so the grid keeps whatever
            // selection it has.
            if (row.getInitPos() >= 0) {
                vh.getGridView().setSelectedPosition(row.getInitPos());
            }

            // padding de la row
            if (vh.view.getParent() != null) {
                ((View) vh.view.getParent()).setBackgroundResource(row.getPadding());
            } else {
                vh.view.setBackgroundResource(row.getPadding());
            }


        } else {
            // Holders are recycled, so plain rows reset the grid to one row; resource id 0 clears
            // the background.
            vh.getGridView().setNumRows(1);
            if (vh.view.getParent() != null) {
                ((View) vh.view.getParent()).setBackgroundResource(0);
            } else {
                vh.view.setBackgroundResource(0);
            }
        }

    }


}
