/*
 * Serializable description of a channel: name, url, enabled and available flags, and start and end
 * times stored as longs. Values are set only through Builder. builder() starts a fresh instance,
 * while toBuilder wraps an existing one.
 */
package com.dalrera.android.tv.v2.model.u;

import java.io.Serializable;

public class ChannelInfo implements Serializable {

    public static Builder builder() {
        return new Builder();
    }

    public static Builder toBuilder(ChannelInfo origin) {
        return new Builder(origin);
    }

    private String name;
    private String url;
    private boolean available;
    private boolean enabled;
    private long startTime;
    private long endTime;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the same available field as isAvailable, so the two getters always agree.
     */
    public boolean isReady() {
        return available;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "";
    }

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<ChannelInfo> {

        private ChannelInfo channelInfo;

        protected Builder() {
            channelInfo = new ChannelInfo();
        }

        /**
         * Wraps origin itself rather than a copy, so setters on this builder change the original
         * ChannelInfo.
         */
        public Builder(ChannelInfo origin) {
            this.channelInfo = origin;
        }

        @Override
        public boolean isInitialized() {
            // Only the name is checked. url, the flags and the times may stay at their defaults
            // (null, false, 0) and the builder still counts as initialized.
            return channelInfo.name != null;
        }

        public Builder setName(String name) {
            channelInfo.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            channelInfo.url = url;
            return this;
        }

        public Builder setStartTime(long start) {
            channelInfo.startTime = start;
            return this;
        }

        public Builder setEndTime(long end) {
            channelInfo.endTime = end;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            channelInfo.enabled = enabled;
            return this;
        }

        public Builder setAvailable(boolean available) {
            channelInfo.available = available;
            return this;
        }

        @Override
        public ChannelInfo build() {
            // Returns the live instance, so a builder reused after build keeps changing that
            // object.
            return channelInfo;
        }

    }

}
