/*
 * Chooses a row presenter for each row from four DimmableRowPresenter instances that are built
 * once and shared by all rows. ConfigurableListRow items are matched on their dim and shadow
 * flags; any other item, and a row with dimming off but shadow on, gets the default presenter.
 */
package com.welvelia.androidtv.common.presenters;

import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import com.welvelia.androidtv.common.rows.ConfigurableListRow;

public class DimmerPresenterSelector extends PresenterSelector {

    /**
     * The default presenter
     */
    private final DimmableRowPresenter defaultPresenter;

    /**
     * The no dimmer presenter
     */
    private final DimmableRowPresenter noDimmerPresenter;

    /**
     * The item dimmer presenter without shadow
     */
    private final DimmableRowPresenter itemDimmerPresenter;

    /**
     * The item dimmer presenter with shadow
     */
    private final DimmableRowPresenter fullItemDimmerPresenter;

    /**
     * Constructor
     */
    public DimmerPresenterSelector() {

        // Default settings: dims the selected item, zooms on focus and has shadow enabled, the
        // same settings as fullItemDimmerPresenter.
        defaultPresenter = new DimmableRowPresenter();

        // Keeps the focus zoom but turns off both dimming and shadow.
        noDimmerPresenter = new DimmableRowPresenter(
                DimmableRowPresenter.DimmerMode.NO_DIMMER, true, false);

        itemDimmerPresenter = new DimmableRowPresenter(
                DimmableRowPresenter.DimmerMode.SELECTED_ITEM_DIMMER, true, false);

        fullItemDimmerPresenter = new DimmableRowPresenter(
                DimmableRowPresenter.DimmerMode.SELECTED_ITEM_DIMMER, true, true);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof ConfigurableListRow) {
            final ConfigurableListRow row = (ConfigurableListRow) item;
            if (row.isDimEnabled() && row.isShadowEnabled()) {
                return fullItemDimmerPresenter;
            } else if (row.isDimEnabled() && !row.isShadowEnabled()) {
                return itemDimmerPresenter;
            } else if (!row.isDimEnabled() && !row.isShadowEnabled()) {
                return noDimmerPresenter;
            }
        }
        return defaultPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Builds a new array on each call, listing every instance that getPresenter can return.
        return new Presenter[]{defaultPresenter, fullItemDimmerPresenter, itemDimmerPresenter, noDimmerPresenter};
    }
}
