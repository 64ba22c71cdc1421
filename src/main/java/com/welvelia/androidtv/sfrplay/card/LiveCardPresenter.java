/*
 * Presents live-channel cards, creating one LiveCardView per card with a themed context and the
 * lifecycle owner that its program observation uses. Binding passes LiveItem items to the view and
 * ignores any other type. Right after a view is made, its player and current-program observer are
 * released.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.ContextThemeWrapper;

import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.presenters.BaseCardPresenter;
import com.welvelia.androidtv.liveplayer.ui.LiveItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveCardPresenter  extends BaseCardPresenter<LiveCardView> {

    private static final Logger logger = LoggerFactory.getLogger(LiveCardPresenter.class);

    private LifecycleOwner lifecycleOwner;

    public LiveCardPresenter(Context context, LifecycleOwner lifecycleOwner) {
        // The ContextThemeWrapper applies the IconCardTheme style to every view this presenter
        // creates.
        super(new ContextThemeWrapper(context, R.style.IconCardTheme));
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
    }

    @Override
    protected LiveCardView createView() {
        return new LiveCardView(getContext(), lifecycleOwner);
    }

    @Override
    public void bindCard(BaseItem item, LiveCardView view) {
        if (item instanceof LiveItem) {
            view.bind((LiveItem) item);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        super.onUnbindViewHolder(viewHolder);
    }

    @Override
    public void onViewCreated(LiveCardView cardView) {
        cardView.unobserve();
    }


}
