/*
 * Builds and binds live-channel cards for a leanback row: each LiveCardView created gets the
 * theme-wrapped context and the lifecycle owner, and binding passes only LiveItem entries on to
 * the card.
 */
package com.welvelia.androidtv.liveplayer.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.presenters.BaseCardPresenter;

public class LiveCardPresenter extends BaseCardPresenter<LiveCardView> {

    private LifecycleOwner lifecycleOwner;

    public LiveCardPresenter(Context context, final LifecycleOwner lifecycleOwner) {
        // Cards are inflated under IconCardTheme, layered over the caller's context.
        super(new ContextThemeWrapper(context, R.style.IconCardTheme));
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    protected LiveCardView createView() {
        return new LiveCardView(getContext(), lifecycleOwner);
    }

    @Override
    public void bindCard(BaseItem item, LiveCardView card) {
        // Items of any other type leave the card unchanged.
        if (item instanceof LiveItem) {
            final LiveItem entry = (LiveItem) item;
            card.bind(entry);
        }
    }
    @Override
    public void onViewCreated(LiveCardView cardView) {
        // Clears the item, player and program observer before the card is first bound.
        cardView.unbind();
    }
}
