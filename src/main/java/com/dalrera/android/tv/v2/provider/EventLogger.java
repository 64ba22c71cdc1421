package com.dalrera.android.tv.v2.provider;

import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.report.Reportable;

/**
 * Receives the reports (requests, contents, errors, infos) that the application sends for analytics.
 */
public interface EventLogger extends Provider {

    /**
     * Send the given report.
     */
    void report(@Nullable Reportable report);
}
