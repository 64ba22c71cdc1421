/*
 * Supplies Measurement values as observable LiveData.
 */
package com.dalrera.android.tv.v2.model.metrics;

import android.arch.lifecycle.LiveData;

public interface MeasurementSource {

    LiveData<Measurement> getMeasurements();
}
