/*
 * Mutable pair of a count and a score; toString returns an empty string.
 */
package com.dalrera.android.tv.v2.model.metrics;

public class Measurement {

    public int count;
    public double score;

    @Override
    public String toString() {
        return "";
    }
}
