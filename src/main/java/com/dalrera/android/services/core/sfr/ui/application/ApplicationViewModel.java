package com.dalrera.android.services.core.sfr.ui.application;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.dalrera.android.services.core.sfr.api.data.Application;

import core.sfr.ApplicationProvider;

import h.b.c_2;
import h.b.d_2;

import java.util.List;

/**
 * Each LiveData is created on first access and then reused, so repeated calls and configuration
 * changes share one source.
 */
public class ApplicationViewModel extends ViewModel {

    private static final c_2 LOGGER = d_2.a(ApplicationViewModel.class);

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
        // Licenses, mentions and cgu all read legal content of type "mobile" and differ only by
        // the second key.
        return ApplicationProvider.getApi().getLegalContent("mobile", "licenses");
    }

    @NonNull
    private LiveData<String> loadMentions() {
        return ApplicationProvider.getApi().getLegalContent("mobile", "mentions");
    }

    @NonNull
    public LiveData<List<Application>> getApplications() {

        // Lazy load: the provider is queried only once for this ViewModel's lifetime.
        if (applications == null) {
            applications = loadApplications();
        }

        return applications;
    }

    @NonNull
    public LiveData<String> getCgu() {

        // Unlike the other getters, cgu is loaded inline rather than through a helper.
        if (cgu == null) {
            cgu = ApplicationProvider.getApi().getLegalContent("mobile", "cgu");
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
