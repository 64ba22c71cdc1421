/*
 * Base fragment that watches a time-check pair from CheckTimeViewModel and tells subclasses
 * whether the clock is in sync. Observation starts in onAttach and stops in onDetach. Each
 * complete pair is checked against a window built from its first value: a pair outside the window
 * sends an event through the settings accessor and calls onTimeDrift, and any other pair calls
 * onTimeInSync.
 */
package com.dalrera.android.services.core.ui.config;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.core.services.SettingsAccessor;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.LongPair;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CheckTimeFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(CheckTimeFragment.class);

    private CheckTimeViewModel viewModel;

    public CheckTimeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        viewModel = ViewModelProviders.of(this).get(CheckTimeViewModel.class);
        viewModel.getCheckTime().observe(this, checkTimeObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (viewModel != null) {
            viewModel.getCheckTime().removeObservers(this);
        }
    }

    public Observer<LongPair> checkTimeObserver = new Observer<LongPair>() {
        @Override
        public void onChanged(@Nullable LongPair checkTime) {
            // A null pair or a pair with a null element calls neither callback.
            if (checkTime != null && checkTime.first != null && checkTime.second != null) {

                // A first value of -1 always counts as in sync. Otherwise drift means second lies
                // outside (-first*1000, first*1000]; for example, with first = 5, a second of 5000
                // or -4999 is in sync, while 5001 or -5000 is drift.
                if (checkTime.first != -1 && (checkTime.second <= -(checkTime.first * 1000) || checkTime.second > checkTime.first * 1000)) {

                    // The event is only sent while a context is attached, but onTimeDrift is still
                    // called either way.
                    Context context = getContext();
                    if (context != null) {
                        SettingsAccessor.getSettings().onEvent(
                                Event.builder().setType(context.getString(R.string.dalrera_core_stat_type)).setKey(context.getString(R.string.dalrera_core_ui_stat_key_check_time))
                                        .putKeyValue(context.getString(R.string.dalrera_core_ui_stat_kv_check_time_delta), Long.toString(checkTime.second)).build()
                        );
                    }

                    onTimeDrift(checkTime);

                } else {
                    onTimeInSync(checkTime);
                }
            }
        }
    };

    public abstract void onTimeDrift(LongPair checkTime);

    public abstract void onTimeInSync(LongPair checkTime);

}
