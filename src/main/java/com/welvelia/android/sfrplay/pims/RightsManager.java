package com.welvelia.android.sfrplay.pims;

import android.arch.lifecycle.MutableLiveData;

import com.dalrera.android.tv.v2.model.RightsQuery;
import com.dalrera.android.tv.v2.model.RightsState;

/**
 * Checks the user's rights to a catalogue content; handed out by the application's ServiceProvider.
 */
public interface RightsManager {

    /** Whether the rights of this query can be checked now (known user and platform). */
    boolean isCheckable(RightsQuery query);

    /** Posts the answer of the check into result. */
    void check(RightsQuery query, MutableLiveData<RightsState> result);
}
