package com.dalrera.android.tv.v2.model.program;

import java.util.Date;

/**
 * Read-only program data including date, texts, image and profile.
 */
public interface ProgramInfo {

    public Date getDate();

    public String getTitle();

    public String getSubtitle();

    public String getDescription();

    public String getImageUrl();

    public String getProfile();
}
