/*
 * Models one network recording, both as sent to the recording service and as read back from it.
 * Gson reads and writes the raw fields. The getters and setters for state, aspect ratio and age
 * rating convert between those raw strings or integers and the nested enums through each enum's
 * fromValue and toValue. The constructor sets the service id, title and time span. Other fields
 * come from the server or from setters, and streamUrl holds a playback stream once one is
 * attached.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import com.dalrera.android.tv.gaia.v2.ws.vod.Cast;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recording {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(Recording.class);

    @SerializedName("recordingId")
    private String recordingId;
    /**
     * Plain longs, so a missing beginTimestamp or endTimestamp reads as 0 rather than null.
     */
    @SerializedName("beginTimestamp")
    private long beginTimestamp;
    @SerializedName("endTimestamp")
    private long endTimestamp;
    /**
     * Kept as the raw string so Gson reads and writes it unchanged; getRecordingState and
     * setRecordingState convert it to and from RecordingState.
     */
    @SerializedName("recordingState")
    private String recordingState;

    @SerializedName("epgId")
    private String epgId;
    @SerializedName("channelId")
    private String channelId;
    @SerializedName("uniqueTvServiceId")
    private String uniqueTvServiceId;
    @SerializedName("serviceId")
    private String serviceId;
    @SerializedName("category")
    private String category;
    @SerializedName("diffusionId")
    private String diffusionId;

    @SerializedName("title")
    private String title;
    @SerializedName("longSynopsis")
    private String longSynopsis;
    @SerializedName("shortSynopsis")
    private String shortSynopsis;
    @SerializedName("videoDefinition")
    private String videoDefinition;
    /**
     * Raw ratio string such as "169", converted by DiffusionRatio in its getter and setter.
     */
    @SerializedName("diffusionRatio")
    private String diffusionRatio;
    @SerializedName("audioVersion")
    private String audioVersion;
    @SerializedName("urlImage")
    private String urlImage;
    @SerializedName("programType")
    private String programType;
    @SerializedName("year")
    private Integer year;
    /**
     * Boxed so that an absent value stays null rather than 0, which lets getMoralityLevel return
     * null instead of looking up level 0.
     */
    @SerializedName("moralityLevel")
    private Integer moralityLevel;
    @SerializedName("spectatorReview")
    private String spectatorReview;
    @SerializedName("spectatorRating")
    private Integer spectatorRating;
    /**
     * Read from the castings key as a list of Cast items; null when absent.
     */
    @SerializedName("castings")
    private List<Cast> castings = null;

    /**
     * Read from the streamUrlDTO key; setStreamUrl can also attach a stream fetched separately.
     */
    @SerializedName("streamUrlDTO")
    private RecordingStream streamUrl;

    /**
     * With no no-argument constructor, Gson builds parsed instances without running any
     * constructor or field initializer, so unset fields default to null, 0 or false.
     */
    public Recording(String serviceId, String title, long beginTimestamp, long endTimestamp) {
        this.serviceId = serviceId;
        this.title = title;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public void setStreamUrl(RecordingStream streamUrlDTO) {
        this.streamUrl = streamUrlDTO;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public List<Cast> getCastings() {
        return castings;
    }

    public void setDiffusionId(String diffusionId) {
        this.diffusionId = diffusionId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDiffusionId() {
        return diffusionId;
    }

    /**
     * Looks up the stored string, so "43" gives RATIO_43; an unknown or missing string gives null.
     */
    public Recording.DiffusionRatio getDiffusionRatio() {
        return DiffusionRatio.fromValue(this.diffusionRatio);
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getEpgId() {
        return epgId;
    }

    public RecordingStream getStreamUrl() {
        return streamUrl;
    }

    public String getLongSynopsis() {
        return longSynopsis;
    }

    public Recording.MoralityLevel getMoralityLevel() {
        // The null check must come first because intValue on a null Integer would throw a
        // NullPointerException.
        if (this.moralityLevel == null) {
            return null;
        }
        // For example, 3 gives LESS_12Y, and a value outside 1 to 5 gives null.
        return MoralityLevel.fromValue(this.moralityLevel.intValue());
    }

    public String getProgramType() {
        return programType;
    }

    public String getRecordingId() {
        return recordingId;
    }

    /**
     * Matching ignores case, so "ONGOING" gives ONGOING; a null or unknown string gives null.
     */
    public Recording.RecordingState getRecordingState() {
        return RecordingState.fromValue(this.recordingState);
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public Integer getSpectatorRating() {
        return spectatorRating;
    }

    public String getSpectatorReview() {
        return spectatorReview;
    }

    public String getTitle() {
        return title;
    }

    public String getUniqueTvServiceId() {
        return uniqueTvServiceId;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getVideoDefinition() {
        return videoDefinition;
    }

    public Integer getYear() {
        return year;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCategory() {
        return category;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public void setLongSynopsis(String longSynopsis) {
        this.longSynopsis = longSynopsis;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public void setSpectatorReview(String spectatorReview) {
        this.spectatorReview = spectatorReview;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUniqueTvServiceId(String uniqueTvServiceId) {
        this.uniqueTvServiceId = uniqueTvServiceId;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setVideoDefinition(String videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public String getAudioVersion() {
        return audioVersion;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Passing null stores null, since toValue finds no constant equal to null.
     */
    public void setRecordingState(Recording.RecordingState recordingState) {
        this.recordingState = RecordingState.toValue(recordingState);
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * A null level stores null, and getMoralityLevel later returns null for it.
     */
    public void setMoralityLevel(Recording.MoralityLevel moralityLevel) {
        this.moralityLevel = MoralityLevel.toValue(moralityLevel);
    }

    public void setDiffusionRatio(Recording.DiffusionRatio diffusionRatio) {
        this.diffusionRatio = DiffusionRatio.toValue(diffusionRatio);
    }

    public void setCastings(List<Cast> castings) {
        this.castings = castings;
    }

    public void setAudioVersion(String audioVersion) {
        this.audioVersion = audioVersion;
    }

    public void setSpectatorRating(Integer spectatorRating) {
        this.spectatorRating = spectatorRating;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Each constant carries the lowercase string used in JSON. fromValue maps a string back to a
     * constant and toValue maps the other way, both by scanning values().
     */
    public enum RecordingState {
        SCHEDULED("scheduled"), ONGOING("ongoing"), COMPLETED("completed");

        private final String value;


        RecordingState(String value) {
            this.value = value;
        }


        public static RecordingState fromValue(final String value) {
            for (RecordingState v : values()) {
                // equalsIgnoreCase is called on the constant's non-null string, so a null argument
                // fails to match rather than throwing.
                if (v.value.equalsIgnoreCase(value)) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Returns the constant's string, or null when recordingState is null.
         */
        public static String toValue(final RecordingState recordingState) {
            for (RecordingState v : values()) {
                if (v == recordingState) {
                    return v.value;
                }
            }
            return null;
        }
    }

    public enum DiffusionRatio {
        /**
         * Each constant maps to the digit string stored in the diffusionRatio field.
         */
        RATIO_169("169"), RATIO_43("43");
        private final String value;


        DiffusionRatio(String value) {
            this.value = value;
        }


        /**
         * A string outside "169" and "43", or null, matches no constant and gives null.
         */
        public static DiffusionRatio fromValue(final String value) {
            for (DiffusionRatio v : values()) {
                if (v.value.equalsIgnoreCase(value)) {
                    return v;
                }
            }
            return null;
        }

        public static String toValue(DiffusionRatio diffusionRatio) {
            for (DiffusionRatio v : values()) {
                if (v == diffusionRatio) {
                    return v.value;
                }
            }
            return null;
        }

    }

    public enum MoralityLevel {
        /**
         * Each level maps to the integer stored in moralityLevel, from 1 for ALL to 5 for
         * LESS_18Y.
         */
        ALL(1), LESS_10Y(2), LESS_12Y(3), LESS_16Y(4), LESS_18Y(5);
        private final int value;


        MoralityLevel(int value) {
            this.value = value;
        }


        public static MoralityLevel fromValue(final int value) {
            for (MoralityLevel v : values()) {
                // Compares primitive ints, so the boxed field must be unboxed first, which
                // getMoralityLevel does after its null check.
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Returns Integer rather than int so that a null level can map to null.
         */
        public static Integer toValue(MoralityLevel moralityLevel) {
            for (MoralityLevel v : values()) {
                if (v == moralityLevel) {
                    return v.value;
                }
            }
            return null;
        }
    }
}
