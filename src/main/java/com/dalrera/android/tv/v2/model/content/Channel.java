/*
 * Models a channel as Content of type CHANNEL, adding a number, logo, group, streams, tags, an EPG
 * id and a set of boolean flags. ChannelBuilder fills one Channel in place: builder() starts a new
 * one, toBuilder() edits an existing one, and build() returns that same object. The flag setters
 * take nullable Booleans, so parsed data can be passed as it is. Equality extends Content.equals
 * with the hidden and favorite flags, and ordering is by title.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Builder;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Playback;

import java.util.List;

public class Channel extends Content implements Comparable<Channel> {

    protected String logoUrl;
    protected int number;
    public List<String> tags;

    /**
     * These flags start false, and passing null to their builder setter also gives false.
     */
    protected boolean hidden = false;
    protected String group;
    protected boolean adult = false;
    protected boolean multiCast = false;
    protected boolean favorite = false;
    protected String code;
    protected List<Playback> streams;
    protected boolean catchup = false;
    protected boolean startOver = false;
    protected boolean recordable = false;
    protected String epgId;
    /**
     * Starts true, and setIncluded(null) keeps it true, so a channel counts as included unless it
     * is explicitly set to false.
     */
    protected boolean included = true;

    /**
     * GETTERS
     */

    public List<String> getTags(){return tags;}

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<Playback> getStreams(){
        return streams;
    }

    public String getGroup(){
        return group;
    }

    public int getNumber(){
        return number;
    }

    public String getCode(){
        return code;
    }

    public boolean isHidden(){
        return hidden;
    }

    public boolean isFavorite(){
        return favorite;
    }

    public boolean isStartOver() {return startOver;}

    public boolean isCatchup(){return catchup;}

    public boolean isAdult(){return adult;}

    public boolean isMultiCast(){ return multiCast;}

    public boolean isRecordable(){ return recordable;}

    /**
     * Same value as getId(); a channel uses the Content id as its channel id.
     */
    public String getChannelId(){
        return id;
    }

    /**
     * The id of the channel in the EPG; the channel id when none was set.
     */
    public String getEpgId(){
        return epgId != null ? epgId : id;
    }

    /**
     * Alias of getEpgId(), so it keeps the fallback to the channel id.
     */
    public String getEpgChannelId(){
        return getEpgId();
    }

    /**
     * Reads Content.providerRights, which stays true unless a builder sets it otherwise.
     */
    public boolean hasProviderRights(){
        return isProviderRights();
    }

    /**
     * A channel is a provider's channel when it carries the provider's name.
     */
    public boolean isProviderChannel(){
        return !android.text.TextUtils.isEmpty(providerName);
    }

    /**
     * Whether the channel is included in the user's offer (true unless set otherwise).
     */
    public boolean isIncluded(){
        return included;
    }

    /**
     * Returns the same included flag as isIncluded(), so the two names are interchangeable.
     */
    public boolean isSubscribed(){
        return included;
    }

    /**
     * Alias of getStreams(), returning the same list reference.
     */
    public List<Playback> getPlaybacks(){
        return streams;
    }


    /**
     * BUILDER
     */

    public static class ChannelBuilder implements Builder<Channel> {

        /**
         * The single Channel that all setters write into; build() returns it without copying.
         */
        private final Channel channel;

        protected ChannelBuilder() {
            this.channel = new Channel();
        }

        /**
         * Wraps an existing channel, so setters change that object directly rather than a copy.
         */
        public ChannelBuilder(Channel channel) {
            this.channel = channel;
        }

        public ChannelBuilder setTitle(String title) {
            this.channel.title = title;
            return this;
        }

        public ChannelBuilder setLogoUrl(String logoUrl) {
            this.channel.logoUrl = logoUrl;
            return this;
        }

        public ChannelBuilder putExtra(String key, String extra) {
            // Writes into the HashMap that Content creates with every instance, so no null check
            // is needed. A repeated key replaces its earlier value, and null or empty values are
            // stored as given.
            this.channel.extras.put(key, extra);
            return this;
        }

        @Override
        public boolean isInitialized() {
            // True only when the title is non-null and not blank after trimming.
            return (
                    this.channel.title != null
                            && !this.channel.title.trim().equalsIgnoreCase("")
            );
        }

        public ChannelBuilder setImages(List<Image> imageList) {
            this.channel.images = imageList;
            return this;
        }

        public ChannelBuilder setId(String id) {
            this.channel.id = id;
            return this;
        }


        public ChannelBuilder setContentItemObject(Object contentItemObject) {
            this.channel.contentItemObject = contentItemObject;
            return this;
        }

        public ChannelBuilder setStreams(List<Playback> streams){
            this.channel.streams = streams;
            return this;
        }

        public ChannelBuilder setGroup(String group){
            this.channel.group = group;
            return this;
        }

        public ChannelBuilder setCode(String code){
            this.channel.code = code;
            return this;
        }

        public ChannelBuilder setTags(List<String> tags){
            this.channel.tags = tags;
            return this;
        }

        public ChannelBuilder setFavorite(Boolean isFavorite){
            // A null Boolean is treated as false, so setFavorite(null) clears the flag; the flag
            // setters below follow the same rule.
            if(isFavorite == null) {
                this.channel.favorite = false;
            }else{
                this.channel.favorite = isFavorite;
            }
            return this;
        }
        public ChannelBuilder setHidden(Boolean isHidden){
            if(isHidden == null) {
                this.channel.hidden = false;
            }else{
                this.channel.hidden = isHidden;
            }
            return this;
        }
        public ChannelBuilder setAdult(Boolean isAdult){
            if(isAdult == null) {
                this.channel.adult = false;
            }else{
                this.channel.adult = isAdult;
            }
            return this;
        }

        public ChannelBuilder setStartOver(Boolean isStartOver){
            if(isStartOver == null) {
                this.channel.startOver = false;
            }else{
                this.channel.startOver = isStartOver;
            }
            return this;
        }

        public ChannelBuilder setRecordable(Boolean isRecordable){
            if(isRecordable == null) {
                this.channel.recordable = false;
            }else{
                this.channel.recordable = isRecordable;
            }
            return this;
        }

        public ChannelBuilder setCatchup(Boolean hasCatchup){
            if(hasCatchup == null) {
                this.channel.catchup = false;
            }else{
                this.channel.catchup = hasCatchup;
            }
            return this;
        }

        public ChannelBuilder setMultiCast(Boolean hasMultiCast){
            if(hasMultiCast == null) {
                this.channel.multiCast = false;
            }else{
                this.channel.multiCast = hasMultiCast;
            }
            return this;
        }

        public ChannelBuilder setDescription(String description){
            this.channel.description = description;
            return this;
        }

        public ChannelBuilder setNumber(int number){
            this.channel.number = number;
            return this;
        }

        /**
         * Leaving this null makes getEpgId() fall back to the channel id.
         */
        public ChannelBuilder epgId(String epgId){
            this.channel.epgId = epgId;
            return this;
        }

        public ChannelBuilder setIncluded(Boolean isIncluded){
            // Unlike the other flag setters, null maps to true here: setIncluded(null) gives true
            // and setIncluded(Boolean.FALSE) gives false.
            this.channel.included = isIncluded == null || isIncluded;
            return this;
        }

        @Override
        public Channel build() {
            return this.channel;
        }
    }

    /*
     * COMPARETO
     */

    @Override
    public int compareTo(@NonNull Channel o) {
        // Orders channels by title using case-sensitive String.compareTo, not by channel number;
        // both titles must be non-null.
        return this.getTitle().compareTo(o.getTitle());
    }

    /**
     * STATIC BUILDER
     */

    public static ChannelBuilder builder(){
        return new ChannelBuilder();
    }

    public static ChannelBuilder toBuilder(Channel channel){
        return new ChannelBuilder(channel);
    }

    /**
     * EQUALS
     */

    @Override
    public boolean equals(Object obj) {
        // Starts false, so equality is reported only by the identity shortcut or by a path that
        // passes every check below.
        boolean compareState = false;

        if(this == obj){
            return true;
        }

        // Requires the exact Channel class, so an instance of a subclass never equals a Channel,
        // even when its fields match.
        if(obj != null && Channel.class == obj.getClass()){
            final Channel channel = (Channel) obj;
            // Content.equals compares content type, title, provider rights and, when this id is
            // non-null, the id; hidden and favorite are checked only if that passes. hashCode is
            // inherited, and it stays consistent with equals because equal channels share type,
            // title and providerRights.
            compareState = super.equals(obj);
            if (compareState){
                compareState = (hidden == channel.isHidden());
            }
            if (compareState){
                compareState = (favorite == channel.isFavorite());
            }
        }
        return compareState;
    }

    /**
     * TOSTRING
     */

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    /**
     * CONTENT TYPE
     */

    @Override
    public ContentType getContentType() {
        return ContentType.CHANNEL;
    }

}
