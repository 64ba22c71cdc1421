/*
 * Names a report event and collects its string values in a map that starts empty and can be filled
 * after creation.
 */
package com.dalrera.android.tv.v2.model.report;

import java.util.HashMap;
import java.util.Map;

/**
 * One usage report event (screen or action tag and its values).
 */
public class ReportEvent {

    public final String name;
    public final Map<String, String> values = new HashMap<>();

    public ReportEvent(String name) {
        this.name = name;
    }
}
