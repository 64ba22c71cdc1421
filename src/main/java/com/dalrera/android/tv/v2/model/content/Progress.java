/*
 * Holds a single mutable long position, read through getPosition and replaced by setPosition.
 */
package com.dalrera.android.tv.v2.model.content;

public class Progress {

    protected long position;

    public long getPosition() {
        return position;
    }

    public void setPosition(long position){
        this.position = position;
    }

}
