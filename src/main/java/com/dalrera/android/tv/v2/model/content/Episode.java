package com.dalrera.android.tv.v2.model.content;

/**
 * One episode of a VOD series.
 */
public class Episode extends Vod {
}
