/*
 * Sends a user-action event to the shared core event listener, keyed by the event type with the
 * customer id as its value, for components of the version page.
 */
package com.dalrera.android.services.core.sfr.ui.settings;

import android.arch.lifecycle.ViewModel;

import com.dalrera.android.services.common.api.data.Event;

import core.sfr.CoreServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple ViewModel used to report events on Version page components
 */
public class VersionViewModel extends ViewModel {

    // LOGGER

    private final static Logger LOG = LoggerFactory.getLogger(VersionViewModel.class);

    /**
     * The CoreServices singleton and its listener are looked up on each call, so this ViewModel
     * holds no reference to them.
     */
    public void reportVersionEvent(String eventType, String customerId) {
        CoreServices.getInstance().getEventListener().onEvent(Event.builder().setUserActionType().setKey(eventType).setValue(customerId).build());
    }
}
