/*
 * View model for the PIMS webview screen. It looks up the session repository through the
 * application, which acts as a service locator, and offers one package-private action that clears
 * the stored session.
 */
package com.welvelia.android.sfrplay.pims;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.dalrera.android.tv.v2.services.SessionRepository;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View model for PIMS webview activity.
 * Retrieve injected objects
 *
 */
public class PimsWebviewViewModel extends AndroidViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(PimsWebviewViewModel.class);

    private final SessionRepository sessionRepository;

    public PimsWebviewViewModel(Application application) {
        super(application);

        // The cast throws ClassCastException if the Application does not implement
        // ServiceProvider. The lookup happens once, at construction.
        ServiceProvider serviceProvider = (ServiceProvider) getApplication();
        this.sessionRepository = serviceProvider.getService(SessionRepository.class);
    }

    /**
     * Delegates directly to the repository, with no extra state or checks of its own.
     */
    void clearSession() {
        sessionRepository.clearSession();
    }
}
