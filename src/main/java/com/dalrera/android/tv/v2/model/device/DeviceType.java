/*
 * Two device kinds, each with a string label and an integer rank (mobile 10, Android TV 20).
 */
package com.dalrera.android.tv.v2.model.device;

public enum DeviceType {
    MOBILE("mobile", 10),
    ANDROID_TV("tv-android", 20);

    public String label;

    public int rank;

    DeviceType(String label, int rank){
        this.label = label;
        this.rank = rank;
    }
}
