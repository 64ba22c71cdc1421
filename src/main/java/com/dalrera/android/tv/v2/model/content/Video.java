package com.dalrera.android.tv.v2.model.content;

/**
 * A single VOD video (a film), as opposed to a series episode.
 */
public class Video extends Vod {
}
