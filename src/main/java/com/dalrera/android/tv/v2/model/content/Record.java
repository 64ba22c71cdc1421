/*
 * Represents a recording as Content with a start and end time in epoch milliseconds and a fixed
 * RECORD type. Records come from RecordBuilder, either empty through newBuilder or wrapping an
 * existing Record through toBuilder, or from fromSource, which maps a recording-model object onto
 * the builder's setters. Unlike Program's builder, setting the times here leaves durationMs
 * untouched; it changes only through setDurationMs.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Builder;
import com.dalrera.android.tv.v2.model.Image;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Recorded content.
 */
public class Record extends Content implements Comparable<Record> {

    protected long startTime;
    protected long endTime;

    public static RecordBuilder newBuilder() {
        return new RecordBuilder();
    }

    /**
     * The builder edits the given Record in place rather than a copy.
     */
    public static RecordBuilder toBuilder(Record record) {
        return new RecordBuilder(record);
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Live when the current time lies in the half-open range from startTime up to but not
     * including endTime; with both times unset at 0 it is never live.
     */
    public boolean isLive() {
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis() >= startTime && now.getTimeInMillis() < endTime;
    }

    /**
     * Title order through case-sensitive String.compareTo, as in Program.
     */
    @Override
    public int compareTo(@NonNull Record o) {
        return getTitle().compareTo(o.getTitle());
    }

    @Override
    public ContentType getContentType() {
        // Always RECORD, whatever the builder set.
        return ContentType.RECORD;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Each value comes from the Recording getter named in the chain and goes to the setter it is
     * paired with; start and end times are copied, but durationMs is not derived from them.
     */
    public static Record fromSource(com.dalrera.android.tv.v2.model.recording.Recording program) {

        List<Image> images = new ArrayList<>();
        // The image list is empty when the recording has no image URI; otherwise it holds one
        // LANDSCAPE image.
        if (program.getImageUri() != null) {
            images.add(Image.builder().withType(Image.ImageType.LANDSCAPE).withUrl(program.getImageUrl()).build());
        }

        return Record.newBuilder()
                .setId(program.getTitle())
                .setTitle(program.getProducer())
                .setSubtitle(program.getCategory())
                .setStartTime(program.getStartTime())
                .setEndTime(program.getEndTime())
                .setImages(images)
                .setProviderName(program.getEpisodeTitle())
                .setProviderImages(program.getMediaList())
                .build();
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    /**
     * Each builder holds one Record from construction; setters write into it and build hands back
     * that same object.
     */
    public static class RecordBuilder implements Builder<Record> {

        private final Record record;

        protected RecordBuilder() {
            this.record = new Record();
        }

        public RecordBuilder(Record record) {
            this.record = record;
        }

        public RecordBuilder setGroupId(String groupId) {
            this.record.groupId = groupId;
            return this;
        }

        public RecordBuilder setId(String id) {
            this.record.id = id;
            return this;
        }

        public RecordBuilder setProviderName(String providerName) {
            this.record.providerName = providerName;
            return this;
        }

        /**
         * The only setter that changes durationMs on a Record.
         */
        public RecordBuilder setDurationMs(int durationMs) {
            this.record.durationMs = durationMs;
            return this;
        }

        public RecordBuilder setSubtitle(String subtitle) {
            this.record.subtitle = subtitle;
            return this;
        }

        public RecordBuilder setTitle(String title) {
            this.record.title = title;
            return this;
        }

        @Override
        public boolean isInitialized() {
            return record.title != null && !record.title.trim().equalsIgnoreCase("");
        }

        /**
         * Only stores the time; isLive reads it, but no duration is computed from it.
         */
        public RecordBuilder setStartTime(long startTime) {
            this.record.startTime = startTime;
            return this;
        }

        public RecordBuilder setEndTime(long endTime) {
            this.record.endTime = endTime;
            return this;
        }

        public RecordBuilder setImages(List<Image> images) {
            this.record.images = images;
            return this;
        }

        public RecordBuilder setProviderImages(List<Image> providerImages) {
            this.record.providerImages = providerImages;
            return this;
        }

        public RecordBuilder putExtra(String key, String value) {
            this.record.extras.put(key, value);
            return this;
        }

        @Override
        public Record build() {
            // Repeated calls return the same Record, so setters used afterwards change what was
            // already returned.
            return record;
        }
    }
}
