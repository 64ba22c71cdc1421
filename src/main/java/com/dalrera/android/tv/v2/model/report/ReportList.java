package com.dalrera.android.tv.v2.model.report;

import com.dalrera.android.tv.v2.provider.EventLogger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implementation of an {@link EventLogger} that directly forward data to others {@link EventLogger} inside this list
 */
public class ReportList extends ArrayList<EventLogger> implements EventLogger {

    @Override
    public boolean add(EventLogger eventLogger) {
        return super.add(eventLogger);
    }

    /**
     * Forwards the report to each logger in insertion order; an exception from one logger stops
     * the rest from receiving it.
     */
    @Override
    public void report(Reportable report) {
        Iterator <EventLogger> it = this.iterator();
        while(it.hasNext()) {
            it.next().report(report);
        }
    }
}
