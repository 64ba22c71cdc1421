/*
 * Shows a static, focusable 'more' tile by inflating the given layout straight into the card; it
 * carries no data, so ContentCardPresenter's bindCard leaves it untouched.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.view.LayoutInflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreCardView extends BaseCardView {

    private static final Logger logger = LoggerFactory.getLogger(MoreCardView.class);

    public MoreCardView(Context context, int cardLayoutId) {
        super(context, null);
        LayoutInflater.from(getContext()).inflate(cardLayoutId, this);
        setFocusable(true);
    }
}
