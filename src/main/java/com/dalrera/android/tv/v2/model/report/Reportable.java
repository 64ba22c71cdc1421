package com.dalrera.android.tv.v2.model.report;

/**
 * Reportable message
 * For each report definition we use a specific definition to carry data
 *
 * @see com.dalrera.android.tv.v2.provider.EventLogger
 */
public interface Reportable {
}
