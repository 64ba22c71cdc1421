/*
 * Holds only Info, the mutable record of a program, position and duration that
 * ContentService.getTimeshiftInfo returns.
 */
package com.dalrera.android.tv.v2.service.timeshift;

import com.dalrera.android.tv.v2.model.content.Program;

/**
 * Time shift of a live channel.
 */
public interface Timeshift {

    class Info {
        public Program program;
        public long position;
        public long duration;
    }
}
