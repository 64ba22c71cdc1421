package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;

/**
 * Chooses the card presenter of an item; items no subclass handles get a video card, texts (the
 * rows' waiting and empty labels) a text card.
 */
public class CardPresenterSelector extends PresenterSelector {

    protected final Context context;

    private final Presenter videoPresenter;

    private final Presenter textPresenter = new TextCardPresenter();

    public CardPresenterSelector(Context context) {
        this.context = context;
        this.videoPresenter = new VideoCardPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        return item instanceof String ? textPresenter : videoPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{videoPresenter, textPresenter};
    }
}
