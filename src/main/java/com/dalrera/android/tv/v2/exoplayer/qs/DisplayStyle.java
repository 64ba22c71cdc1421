/*
 * Plain mutable holder with public fields and no checks. Nothing keeps startMs at or below endMs.
 */
package com.dalrera.android.tv.v2.exoplayer.qs;

/**
 * Colours used to draw the values that fall in the range [startMs, endMs].
 */
public class DisplayStyle {
    public long startMs;
    public long endMs;
    public int backgroundColor;
    public int textColor;
}
