package com.welvelia.androidtv.sfrplay;

/**
 * Entry point of the home screen for the kids profile; the manifest gives it its
 * theme.
 */
public class PlayKidsMainAndroidTv extends MainActivity {
}
