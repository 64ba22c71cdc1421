/*
 * Builds one instance of each card presenter when the selector is created and reuses them for its
 * whole life. getPresenter routes each item to one of them by its runtime type.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;

import com.welvelia.androidtv.common.item.SettingItem;

/**
 * Chooses the card presenter of an item; setting items get an icon card, texts (the rows' waiting
 * and empty labels) a text card, items no subclass handles a video card.
 */
public class CardPresenterSelector extends PresenterSelector {

    protected final Context context;

    private final Presenter videoPresenter;

    private final Presenter iconPresenter;

    private final Presenter textPresenter = new TextCardPresenter();

    public CardPresenterSelector(Context context) {
        this.context = context;
        this.videoPresenter = new VideoCardPresenter(context);
        this.iconPresenter = new IconCardPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // SettingItem is checked first, so a setting item always gets the icon card.
        if (item instanceof SettingItem) {
            return iconPresenter;
        }
        // Any other object that is not a String, including null, falls back to the video card.
        return item instanceof String ? textPresenter : videoPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Returns a new array on each call, holding the same three instances that getPresenter
        // hands out.
        return new Presenter[]{videoPresenter, iconPresenter, textPresenter};
    }
}
