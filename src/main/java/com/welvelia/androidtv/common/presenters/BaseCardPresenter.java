/*
 * Fixes the order in which a card is made. onCreateViewHolder is final: it calls the subclass's
 * createView, runs the onViewCreated hook once on the new view, then wraps the view in a
 * ViewHolder. onBindViewHolder passes only BaseItem items to bindCard, and unbinding does nothing.
 */
package com.welvelia.androidtv.common.presenters;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.welvelia.androidtv.common.item.BaseItem;

/**
 * Base presenter of the cards: a subclass makes the card view and binds an item to it.
 */
public abstract class BaseCardPresenter<T extends BaseCardView> extends Presenter {

    private final Context context;

    public BaseCardPresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract T createView();

    public abstract void bindCard(BaseItem item, T cardView);

    /**
     * Called once for each new card view, before it is first bound.
     */
    public void onViewCreated(T cardView) {
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = createView();
        onViewCreated(cardView);
        return new ViewHolder(cardView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items that are not a BaseItem leave the view as it was. The unchecked cast holds because
        // every view here comes from createView, which returns T.
        if (item instanceof BaseItem) {
            bindCard((BaseItem) item, (T) viewHolder.view);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
