package com.dalrera.android.tv.v2.model.program;

import java.io.Serializable;
import java.util.Date;

/**
 * Program data with start and end times, duration, channel and an extra payload; the code shows no
 * relation between these values.
 */
public interface ProgramDetails {

    public Date getDate();

    public String getTitle();

    public String getSubtitle();

    public String getSummary();

    public long getStartTime();

    public long getEndTime();

    public int getDuration();

    public String getContentType();

    public String getDescription();

    public String getName();

    public String getProfile();

    public Serializable getExtra();

    public int getChannelId();
}
