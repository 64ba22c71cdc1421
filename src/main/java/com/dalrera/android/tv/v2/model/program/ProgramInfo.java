package com.dalrera.android.tv.v2.model.program;

import java.util.Date;

/**
 * Read-only track data of a program: content, series and season ids, name, profile and last update.
 */
public interface ProgramInfo {

    public Date getLastUpdate();

    public String getContentId();

    public String getSerieId();

    public String getSeasonId();

    public String getName();

    public String getProfile();
}
