package com.dalrera.android.tv.v2.model.program;

import java.io.Serializable;
import java.util.Date;

/**
 * Watched program data: content, season and series ids, start and end times, duration, position,
 * the content itself and the time of the last update.
 */
public interface ProgramDetails {

    public Date getLastUpdate();

    public String getContentId();

    public String getSerieId();

    public String getSeasonId();

    public long getStartTime();

    public long getEndTime();

    public int getDuration();

    public String getContentType();

    public String getDescription();

    public String getName();

    public String getProfile();

    public Serializable getContent();

    public int getPosition();
}
