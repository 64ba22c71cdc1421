/*
 * Pairs a Tolerance with a list of Recording programs, both filled in via Builder. A Schedule
 * counts as initialized only once both are set.
 */
package com.dalrera.android.tv.v2.model.u;

import com.dalrera.android.tv.v2.model.recording.Recording;

import java.util.List;

public class Schedule {

    private Tolerance tolerance;
    /**
     * Stays null until setPrograms is called, so getPrograms can return null for a partly built
     * Schedule.
     */
    private List<Recording> programs = null;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder toBuilder(Schedule origin) {
        return new Builder(origin);
    }

    public List<Recording> getPrograms() {
        return programs;
    }

    public Tolerance getTolerance() {
        return tolerance;
    }

    @Override
    public String toString() {
        return "";
    }

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<Schedule> {

        private Schedule schedule;

        protected Builder() {
            schedule = new Schedule();
        }

        public Builder(Schedule origin) {
            // Wraps origin itself, so setters change the Schedule that was passed in.
            this.schedule = origin;
        }

        @Override
        public boolean isInitialized() {
            // Checks only for null. An empty programs list passes, and so does a Tolerance whose
            // own builder would report it uninitialized.
            return schedule.tolerance != null && schedule.programs != null;
        }
        
        public Builder setTolerance(Tolerance tolerance) {
            schedule.tolerance = tolerance;
            return this;
        }

        public Builder setPrograms(List<Recording> programs) {
            schedule.programs = programs;
            return this;
        }

        @Override
        public Schedule build() {
            return schedule;
        }

    }

}
