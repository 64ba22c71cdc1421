package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;

/**
 * Chooses the card presenter of an item; items no subclass handles get a video card.
 */
public class CardPresenterSelector extends PresenterSelector {

    protected final Context context;

    private final Presenter videoPresenter;

    public CardPresenterSelector(Context context) {
        this.context = context;
        this.videoPresenter = new VideoCardPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        return videoPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return new Presenter[]{videoPresenter};
    }
}
