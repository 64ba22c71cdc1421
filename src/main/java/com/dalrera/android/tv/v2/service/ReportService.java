/*
 * A single call that hands a ReportEvent to the service.
 */
package com.dalrera.android.tv.v2.service;

import com.dalrera.android.tv.v2.model.report.ReportEvent;

/**
 * Sends usage reports.
 */
public interface ReportService {

    void send(ReportEvent event);
}
