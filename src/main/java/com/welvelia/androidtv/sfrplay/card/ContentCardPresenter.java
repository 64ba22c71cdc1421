/*
 * Renders content cards in four flavours chosen by two flags fixed at construction:
 * continueWatching picks the continue-watching or the VOD family, and more picks a plain 'more'
 * tile instead of a full card. Only the static factories can build it, one per flag pair.
 * createView makes the matching view, bindCard hands the item to that view when item and view
 * types agree, and onViewCreated calls the new card's observer cleanup before it is used.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;

import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.common.presenters.BaseCardPresenter;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;

// manage Cards for VOD contents and continue watching
public class ContentCardPresenter extends BaseCardPresenter<BaseCardView> {

    /**
     * When true, createView returns a static MoreCardView instead of a data-bound card.
     */
    private boolean more;
    /**
     * Selects the continue-watching family of views rather than the VOD family.
     */
    private boolean continueWatching;

    private LifecycleOwner lifecycleOwner;

    /**
     * Private so callers go through the four factories, which between them cover every combination
     * of the two flags.
     */
    private ContentCardPresenter(Context context, boolean continueWatching, boolean more, LifecycleOwner lifecycleOwner) {
        super(context);
        this.continueWatching = continueWatching;
        this.more = more;
        this.lifecycleOwner = lifecycleOwner;
    }

    public static ContentCardPresenter createContinueWatchingPresenter(Context context, LifecycleOwner lifecycleOwner) {
        return new ContentCardPresenter(context, true, false, lifecycleOwner);
    }

    public static ContentCardPresenter createContinueWatchingMorePresenter(Context context, LifecycleOwner lifecycleOwner) {
        return new ContentCardPresenter(context, true, true, lifecycleOwner);
    }

    public static ContentCardPresenter createVodPresenter(Context context, LifecycleOwner lifecycleOwner) {
        return new ContentCardPresenter(context, false, false, lifecycleOwner);
    }

    public static ContentCardPresenter createVodMorePresenter(Context context, LifecycleOwner lifecycleOwner) {
        return new ContentCardPresenter(context, false, true, lifecycleOwner);
    }



    @Override
    public void bindCard(BaseItem item, BaseCardView view) {
        // Both type checks must match; a MoreCardView or a mismatched item is left unbound, so
        // 'more' tiles show only their inflated layout.
        if (item instanceof ContentItem
                && view instanceof VodCardView) {
            ((VodCardView) view).bind((ContentItem) item);
        } else if (item instanceof ContinueWatchingRowItem
                && view instanceof ContinueWatchingCard) {
            ((ContinueWatchingCard) view).bind((ContinueWatchingRowItem) item);
        }
    }

    @Override
    protected BaseCardView createView() {

        BaseCardView cardView;
        // Example: createContinueWatchingMorePresenter sets continueWatching and more to true, so
        // this path builds a MoreCardView with the continue-watching more layout.
        if (continueWatching) {
            if (more) {
                cardView = new MoreCardView(getContext(), R.layout.play_continue_watching_more_card);
            } else {
                cardView = new ContinueWatchingCard(getContext(), lifecycleOwner);
            }
        } else {
            if (more) {
                cardView = new MoreCardView(getContext(), R.layout.play_vod_more_card);
            } else {
                cardView = new VodCardView(getContext(), lifecycleOwner);
            }
        }
        // Every flavour gets the same card type.
        cardView.setCardType(2);

        return cardView;
    }

    @Override
    public void onViewCreated(BaseCardView cardView) {
        super.onViewCreated(cardView);

        // MoreCardView holds no observer, so only the two data-bound card types need cleanup here.
        if (cardView instanceof VodCardView) {
            ((VodCardView) cardView).unobserve();
        } else if (cardView instanceof ContinueWatchingCard) {
            ((ContinueWatchingCard) cardView).clearObservers();
        }
    }

}
