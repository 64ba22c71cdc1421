/*
 * Picks which card presenter draws each browse row item, adding VOD, continue-watching, editorial,
 * promo and live cards on top of the shared selector it extends. The constructor builds the
 * content and live presenters from one lifecycle owner so their cards can observe data while that
 * owner is active. getPresenter then dispatches by item type, and anything unmatched falls through
 * to the parent. getPresenters reports the parent's presenters followed by the ones appended here.
 */
package com.welvelia.androidtv.sfrplay.card;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v17.leanback.widget.Presenter;

import com.welvelia.androidtv.common.item.ContinueWatchingRowItem;
import com.welvelia.androidtv.sfrplay.app.item.ContentItem;
import com.welvelia.androidtv.sfrplay.app.item.EditorialItem;
import com.welvelia.androidtv.liveplayer.ui.LiveItem;
import com.welvelia.androidtv.sfrplay.app.item.ProgramItem;
import com.welvelia.androidtv.sfrplay.app.item.PromoItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardPresenterSelector extends com.welvelia.androidtv.common.presenters.CardPresenterSelector {

    private static final Logger logger = LoggerFactory.getLogger(CardPresenterSelector.class);

    private Presenter vodPresenter;
    private Presenter vodMorePresenter;
    private Presenter continueWatchingPresenter;
    private Presenter continueWatchingMorePresenter;
    /**
     * Field initializers run after super(context) returns, so context here is the parent's field,
     * already set from the constructor argument.
     */
    private Presenter editorialPresenter = new EditorialCardPresenter(context);
    private Presenter promoPresenter = new TextCardPresenter();
    /**
     * Built in the constructor because it needs the lifecycle owner passed there.
     */
    private final LiveCardPresenter liveCardPresenter;

    public CardPresenterSelector(Context context, LifecycleOwner lifecycleOwner) {
        super(context);

        vodPresenter = ContentCardPresenter.createVodPresenter(this.context, lifecycleOwner);
        vodMorePresenter = ContentCardPresenter.createVodMorePresenter(this.context, lifecycleOwner);
        // ContinueWatching
        continueWatchingPresenter = ContentCardPresenter.createContinueWatchingPresenter(this.context, lifecycleOwner);
        continueWatchingMorePresenter = ContentCardPresenter.createContinueWatchingMorePresenter(this.context, lifecycleOwner);

        liveCardPresenter = new LiveCardPresenter(this.context, lifecycleOwner);
    }

    @Override
    public Presenter getPresenter(Object item) {

        // Checks run top to bottom and the first matching type wins; a ProgramItem is split again
        // by its continue-watching flag, so a program being watched gets the continue-watching
        // 'more' card and any other program gets the VOD 'more' card.
        if (item instanceof ContentItem) {
            return vodPresenter;
        } else if (item instanceof ContinueWatchingRowItem) {
            return continueWatchingPresenter;
        } else if (item instanceof ProgramItem) {
            if (((ProgramItem) item).isContinueWatching()) {
                return continueWatchingMorePresenter;
            } else {
                return vodMorePresenter;
            }
        } else if (item instanceof EditorialItem) {
            return editorialPresenter;
        } else if (item instanceof PromoItem) {
            return promoPresenter;
        } else if (item instanceof LiveItem) {
            return liveCardPresenter;
        }

        return super.getPresenter(item);
    }

    @Override
    public Presenter[] getPresenters() {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list whose add would
        // throw.
        List<Presenter> presenterList = new ArrayList<>(Arrays.asList(super.getPresenters()));
        presenterList.add(vodPresenter);
        presenterList.add(continueWatchingPresenter);
        presenterList.add(editorialPresenter);
        presenterList.add(promoPresenter);
        presenterList.add(liveCardPresenter);

        return presenterList.toArray(new Presenter[presenterList.size()]);
    }
}
