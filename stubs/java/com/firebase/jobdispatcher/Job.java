/*
 * Stand-in for com.firebase.jobdispatcher.Job (firebase-jobdispatcher is not served): the job
 * description handed to FirebaseJobDispatcher, which turns it into a framework JobInfo.
 */
package com.firebase.jobdispatcher;

public final class Job {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger trigger;
    final int lifetime;
    final boolean replaceCurrent;
    final int[] constraints;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        trigger = builder.trigger;
        lifetime = builder.lifetime;
        replaceCurrent = builder.replaceCurrent;
        constraints = builder.constraints;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private Trigger trigger;
        private int lifetime = FirebaseJobDispatcher.LIFETIME_UNTIL_NEXT_BOOT;
        private boolean replaceCurrent;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * {@link FirebaseJobDispatcher#LIFETIME_UNTIL_NEXT_BOOT} or {@link FirebaseJobDispatcher#LIFETIME_FOREVER}
         */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Flags of {@link FirebaseJobDispatcher} CONSTRAINT_*
         */
        public Builder setConstraints(int... constraints) {
            this.constraints = constraints != null ? constraints : new int[0];
            return this;
        }

        public Job build() {
            // Only a missing service, tag or trigger is refused, with IllegalStateException; the
            // library's builder defaults the trigger to Trigger.NOW and runs its validator, which
            // throws its own ValidationException and checks more, such as the tag's length.
            if (service == null || tag == null || trigger == null) {
                throw new IllegalStateException("A job needs a service, a tag and a trigger");
            }
            return new Job(this);
        }
    }
}
