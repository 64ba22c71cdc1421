/*
 * Shows a single text label for items of several kinds. The card layout is inflated once per view
 * holder, and each bind writes a title into its header_label TextView.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.item.ObjectItem;

/**
 * Simple text presenter.
 *
 */
public class TextCardPresenter extends Presenter {

    /**
     * Log
     */
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(TextCardPresenter.class);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot set to false, the parent supplies the layout params, but the row's
        // grid adds the view, not this method.
        View view = inflater.inflate(R.layout.card_text_horizontal_selector_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {

        // The title stays null for any other item type, and TextView shows null as empty text, so
        // such a card is blank. An Integer 7 gives "7".
        String title = null;
        if (item instanceof Integer) {
            title = String.valueOf(((Integer) item).intValue());
        } else if (item instanceof String) {
            title = (String) item;
        } else if (item instanceof Content) {
            title = ((Content) item).getTitle();
        } else if (item instanceof Asset) {
            title = ((Asset) item).getTitle();
        } else if (item instanceof ObjectItem) {
            title = ((ObjectItem) item).getTitle();
        }

        View v = holder.view;
        // Focusability is set on every bind as well as the title.
        v.setFocusable(true);
        ((TextView) v.findViewById(R.id.header_label)).setText(title);

    }

    /**
     * Nothing is released on unbind; the label is overwritten on the next bind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
    }

    @Override
    public void setOnClickListener(ViewHolder viewHolder, View.OnClickListener listener) {
        super.setOnClickListener(viewHolder, listener);
    }

}
