/*
 * Gson model for one watch-progress entry, adding a boxed event date to the inherited program
 * detail and exposing the inherited offset as its position.
 */
package com.dalrera.android.tv.gaia.v2.ws.cw;

import api.model.ProgramDetail;
import com.google.gson.annotations.SerializedName;

public class ContinueWatchingItem extends ProgramDetail {

    @SerializedName("eventDate")
    private Long eventDate;

    @Override
    public String toString() {
        return "";
    }

    public Long getEventDate() {
        return eventDate;
    }

    public Integer getPosition() {
        return offset;
    }
}
