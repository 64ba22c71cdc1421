/*
 * Builds row headers by inflating one layout resource, given at construction, with no data binding
 * of its own.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Presenter for all header displaying as a pure resources
 *
 */
public class ResourceRowHeaderPresenter extends RowHeaderPresenter {

    /**
     * Log
     */
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ResourceRowHeaderPresenter.class);

    private final int layoutResourceId;

    public ResourceRowHeaderPresenter(int resId) {
        this.layoutResourceId = resId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();

        // Inflating with a null root means the layout params of the layout's root view are not
        // applied.
        View v = LayoutInflater.from(context).inflate(layoutResourceId, null);
        ViewHolder vh = new ViewHolder(v);
        // Puts the new header at select level 0, the unselected level.
        setSelectLevel(vh, 0);
        return vh;
    }

}
