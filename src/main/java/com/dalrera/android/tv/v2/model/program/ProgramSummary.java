package com.dalrera.android.tv.v2.model.program;

import java.util.Date;

/**
 * Same accessors as ProgramInfo, declared as a separate type.
 */
public interface ProgramSummary {

    public Date getDate();

    public String getTitle();

    public String getSubtitle();

    public String getDescription();

    public String getImageUrl();

    public String getProfile();
}
