/*
 * Read-only program record with the same six getters as ProgramInfo: update date, ids, name and
 * profile.
 */
package com.dalrera.android.tv.v2.model.program;

import java.util.Date;

public interface ProgramSummary {

    public Date getLastUpdate();

    public String getContentId();

    public String getSerieId();

    public String getSeasonId();

    public String getName();

    public String getProfile();
}
