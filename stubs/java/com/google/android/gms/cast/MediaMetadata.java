/*
 * Stand-in for com.google.android.gms.cast.MediaMetadata (play-services-cast is not served here):
 * the base of the program's cast metadata. There are no cast devices on this machine; subclasses
 * keep and serialise their own fields.
 */
package com.google.android.gms.cast;

public class MediaMetadata {

    public MediaMetadata() {
    }
}
