package com.welvelia.androidtv.sfrplay;

/**
 * Entry point of the home screen for the standard profile; the manifest gives it its
 * theme and the launcher intent.
 */
public class PlayDefaultMainAndroidTv extends MainActivity {
}
