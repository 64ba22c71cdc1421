/*
 * Holds per-row layout settings on a leanback ListRow so that whatever binds the row can read
 * them. The values start as one grid row, no preset selection, no background and dimming and
 * shadow on. Only the number of rows can be changed after construction; the other settings keep
 * their defaults.
 */
package com.welvelia.androidtv.common.rows;

import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * A ListRow that carries its own layout settings: number of grid rows, initial selected position,
 * background (padding) resource, and whether the row is dimmed and shadowed. The row presenters
 * read them when binding.
 */
public class ConfigurableListRow extends ListRow {

    /**
     * One line of items by default; the setter stores any value without checking it.
     */
    private int numRows = 1;

    /** Negative: no preset selection */
    private int initPos = -1;

    /** Background resource of the row, 0 for none */
    private int padding = 0;

    private boolean dimEnabled = true;

    private boolean shadowEnabled = true;

    public ConfigurableListRow(ObjectAdapter adapter) {
        super(adapter);
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public int getInitPos() {
        return initPos;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isDimEnabled() {
        return dimEnabled;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }
}
