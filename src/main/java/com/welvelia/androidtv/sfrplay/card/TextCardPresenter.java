/*
 * Leanback presenter that shows a row item as a single text card. The text is an Integer's decimal
 * form, a String as is, or a PromoItem's title, and any other item type sets null text.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.app.item.PromoItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter that displays Integer, String or {@link PromoItem} row items as text cards.
 */
public class TextCardPresenter extends Presenter {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(TextCardPresenter.class);

    public TextCardPresenter() {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because the row's container adds the view itself.
        View view = li.inflate(R.layout.play_vod_detail_text_card, parent, false);

        return new Presenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        String text = null;
        if (item instanceof Integer) {
            // For example, the Integer 42 is shown as "42".
            text = String.valueOf((Integer) item);
        } else if (item instanceof String) {
            text = (String)item;
        } else if (item instanceof PromoItem) {
            text = ((PromoItem) item).getTitle();
        }

        TextView textView = (TextView) viewHolder.view.findViewById(R.id.card_text_view);
        textView.setText(text);
    }

    /**
     * Nothing is released on unbind, and the text stays until the holder is bound again.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
}
