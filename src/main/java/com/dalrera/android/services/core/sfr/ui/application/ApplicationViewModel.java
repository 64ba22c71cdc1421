/*
 * ViewModel that caches LiveData from ApplicationProvider's API: the application list and three
 * documents in the "mobile" category (cgu, licenses, mentions). Each getter creates its LiveData
 * on first call and then returns that same instance. This lets observers that come back after a
 * configuration change attach to one source instead of starting a new request.
 */
package com.dalrera.android.services.core.sfr.ui.application;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.dalrera.android.services.core.sfr.api.data.Application;

import core.sfr.ApplicationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ApplicationViewModel extends ViewModel {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationViewModel.class);

    /**
     * Each field stays null until its getter is first called.
     */
    private LiveData<List<Application>> applications = null;
    private LiveData<String> cgu = null;
    private LiveData<String> mentions = null;
    private LiveData<String> licenses = null;

    @NonNull
    private LiveData<List<Application>> loadApplications() {
        return ApplicationProvider.getApi().getApplications();
    }

    @NonNull
    private LiveData<String> loadLicenses() {
        return ApplicationProvider.getApi().getDocument("mobile", "licenses");
    }

    @NonNull
    private LiveData<String> loadMentions() {
        return ApplicationProvider.getApi().getDocument("mobile", "mentions");
    }

    @NonNull
    public LiveData<List<Application>> getApplications() {

        // Lazy creation means the API is asked for applications at most once for each ViewModel
        // instance.
        if (applications == null) {
            applications = loadApplications();
        }

        return applications;
    }

    @NonNull
    public LiveData<String> getCgu() {

        if (cgu == null) {
            // Requests the "cgu" document directly, in the same way that the load helpers request
            // licenses and mentions.
            cgu = ApplicationProvider.getApi().getDocument("mobile", "cgu");
        }

        return cgu;
    }

    @NonNull
    public LiveData<String> getLicenses() {

        if (licenses == null) {
            licenses = loadLicenses();
        }

        return licenses;
    }

    @NonNull
    public LiveData<String> getMentions() {

        if (mentions == null) {
            mentions = loadMentions();
        }

        return mentions;
    }
}
