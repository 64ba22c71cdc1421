/*
 * Shows a NetworkErrorItem row as a single text line from the androidtv_message_row layout, with
 * no header and no selection dimming.
 */
package com.welvelia.androidtv.common.presenters;

import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.androidtv.common.R;

/**
 * Presents a {@link NetworkErrorItem} as a line of text in the rows.
 */
public class MessageRowPresenter extends RowPresenter {

    public MessageRowPresenter() {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.androidtv_message_row, parent, false);
        return new RowPresenter.ViewHolder(view);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        TextView messageView = vh.view.findViewById(R.id.message_text_view);
        // Any other item sets the text to null, so a reused view does not keep an earlier message.
        messageView.setText(item instanceof NetworkErrorItem ? ((NetworkErrorItem) item).getMessage() : null);
    }
}
