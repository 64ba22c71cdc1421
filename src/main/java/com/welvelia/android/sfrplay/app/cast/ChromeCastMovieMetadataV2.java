/*
 * Holds the metadata of one movie or stream for a Cast session as plain string and boolean fields,
 * and turns them into org.json objects. toJson(false) gives the full content block, and
 * toJson(true) gives a shorter summary of title, images, start date, duration, genre and
 * description. toCustomMessageJson wraps the full block with the custom data, an optional license
 * server URL and the preferred audio and caption, then caches the result for getJsonCustomMessage.
 * Fields start as empty strings or fixed defaults, so keys are emitted with "" until a setter
 * runs; a setter given null makes JSONObject.put drop that key instead.
 */
package com.welvelia.android.sfrplay.app.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class ChromeCastMovieMetadataV2 extends MediaMetadata {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChromeCastMovieMetadataV2.class);

    /**
     * Top-level keys of the message built by toCustomMessageJson; the content metadata block is
     * nested under "contentMetadata".
     */
    public static final String JSON_KEY_CONTENT_METADATA = "contentMetadata";
    public static final String JSON_KEY_CUSTOM_DATA = "customData";
    public static final String JSON_KEY_LICENSE_SERVER_URL = "licenseServerUrl";
    public static final String JSON_KEY_SENDER_DETAILS = "senderInformation";
    public static final String JSON_KEY_PREFERED_AUDIO = "preferedAudio";
    public static final String JSON_KEY_PREFERED_CAPTION = "preferedCaption";

    /**
     * Exact JSON names written by toJson, so renaming a value here changes the emitted message
     * format.
     */
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_IMAGE_URL = "imageURL";
    public static final String JSON_KEY_PLACEHOLDER_IMAGE = "placeHolderImageURL";
    public static final String JSON_KEY_START_DATE = "startDate";
    public static final String JSON_KEY_DURATION = "duration";
    public static final String JSON_KEY_DATE = "date";
    public static final String JSON_KEY_DIRECTOR = "director";
    public static final String JSON_KEY_ACTOR = "actor";
    public static final String JSON_KEY_RATING = "rating";
    public static final String JSON_KEY_CSA = "csa";
    public static final String JSON_KEY_PROVIDER_IMAGE = "providerImageURL";
    public static final String JSON_KEY_GENRE = "genre";
    public static final String JSON_KEY_HD = "hd";
    public static final String JSON_KEY_HD_AVAILABLE = "hdAvailable";
    public static final String JSON_KEY_DRM_TYPE = "drmType";
    public static final String JSON_KEY_CONTENT_TYPE = "contentType";
    public static final String JSON_KEY_SERVICE_TYPE = "serviceType";
    public static final String JSON_KEY_DEEPLINK = "deepLink";
    public static final String JSON_KEY_MEDIA_ID = "id";
    public static final String JSON_KEY_CANAL_PLAY = "canalPlay";
    public static final String JSON_KEY_DESCRIPTION = "description";
    public static final String JSON_KEY_CHANNEL_SERVICE_ID = "channelServiceId";

    /**
     * Named values for drmType; the field starts at DRM_TYPE_NONE, but setDrmType stores any
     * string without checking it against these.
     */
    public static final String DRM_TYPE_NONE = "none";
    public static final String DRM_TYPE_LEGACY = "legacy";
    public static final String DRM_TYPE_PLAYREADY = "playready";

    /**
     * Named values for serviceType; setServiceType stores any string without checking it against
     * them.
     */
    public static final String SERVICE_TYPE_VOD = "vod";
    public static final String SERVICE_TYPE_VOD_TRAILER = "vod_trailer";
    public static final String SERVICE_TYPE_RADIO = "radio";
    public static final String SERVICE_TYPE_LIVE = "live";
    public static final String SERVICE_TYPE_CATCHUP = "catchup";
    public static final String SERVICE_TYPE_PVR = "pvr";


    /**
     * Named values for contentType; as with the other groups, nothing in this class enforces them.
     */
    public static final String CONTENT_TYPE_MP3 = "mp3";
    public static final String CONTENT_TYPE_HLS = "hls";
    public static final String CONTENT_TYPE_HSS = "hss";


    /**
     * Empty-string defaults mean a fresh instance serialises every key with "" rather than leaving
     * it out.
     */
    private String title = "";
    private String imageURL = "";
    private String placeHolderImageURL = "";
    private String startDate = "";
    private String duration = "";
    private String date = "";
    private String director = "";
    private String actor = "";
    private String rating = "";
    private String csa = "";
    private String providerImageURL = "";
    private String genre = "";
    /**
     * Boxed but initialised to false, and their setters take primitives, so these can never hold
     * null and isHd and isHdAvailable can unbox them directly.
     */
    private Boolean hd = false;
    private Boolean hdAvailable = false;

    private String metadataType = "1";
    private String drmType = DRM_TYPE_NONE;
    private String contentType = "";
    private String serviceType = "";
    private String deepLink = "";
    private String customData = "";
    private String mediaId = "";
    /**
     * Defaults to true, and its setter takes a Boolean, so it can become null; JSONObject.put with
     * a null value then drops "canalPlay" from toJson's output.
     */
    private Boolean canalPlay = true;
    private String description = "";
    private String channelServiceId = "";
    /**
     * Written to the custom message only when not empty; a null here reaches equals in
     * toCustomMessageJson and throws NullPointerException, which the JSONException catch does not
     * handle.
     */
    private String licenseServerUrl = "";
    private String preferedAudio = "";
    private String preferedCaption = "";
    /**
     * Cached result of the last toCustomMessageJson call; null until that method runs, and later
     * setter calls do not update it.
     */
    private JSONObject jsonCustomMessage = null;


    /**
     * Nests the full, non-summary metadata under "contentMetadata" beside customData, the
     * preferred audio and the preferred caption. Each call rebuilds the object and overwrites the
     * cache. If a put throws partway through, the cache still receives the object holding the keys
     * added before the failure.
     */
    public JSONObject toCustomMessageJson(Context context) {
        JSONObject jsonObj = new JSONObject();
        JSONObject metadataJson = new JSONObject();
        try {
            metadataJson = toJson(false);
            jsonObj.put(JSON_KEY_CUSTOM_DATA, customData);
            // With the default "", the key is left out entirely rather than sent empty;
            // setLicenseServerUrl("") removes it from the next message.
            if(!licenseServerUrl.equals("")){
                jsonObj.put(JSON_KEY_LICENSE_SERVER_URL, licenseServerUrl);
            }
            jsonObj.put(JSON_KEY_CONTENT_METADATA, metadataJson);
            jsonObj.put(JSON_KEY_PREFERED_AUDIO, preferedAudio);
            jsonObj.put(JSON_KEY_PREFERED_CAPTION, preferedCaption);
        } catch (JSONException e) {
        }
        jsonCustomMessage = jsonObj;
        return jsonCustomMessage;
    }

    /**
     * Builds a new object on each call. The summary branch writes 7 keys; the full branch writes
     * 22, adding date, director, actor, rating, csa, providerImageURL, the two HD flags, drmType,
     * contentType, serviceType, deepLink, id, channelServiceId and canalPlay. Any exception ends
     * the puts early and returns the partly filled object.
     */
    public JSONObject toJson(boolean isSummary) {
        JSONObject jsonObj = new JSONObject();
        try {
            if(isSummary){
                jsonObj.put(JSON_KEY_TITLE, title);
                jsonObj.put(JSON_KEY_IMAGE_URL, imageURL);
                jsonObj.put(JSON_KEY_PLACEHOLDER_IMAGE, placeHolderImageURL);

                jsonObj.put(JSON_KEY_START_DATE, startDate);
                jsonObj.put(JSON_KEY_DURATION, duration);
                jsonObj.put(JSON_KEY_GENRE, genre);
                jsonObj.put(JSON_KEY_DESCRIPTION, description);
            } else {
                jsonObj.put(JSON_KEY_TITLE, title);
                jsonObj.put(JSON_KEY_IMAGE_URL, imageURL);
                jsonObj.put(JSON_KEY_PLACEHOLDER_IMAGE, placeHolderImageURL);

                jsonObj.put(JSON_KEY_START_DATE, startDate);
                jsonObj.put(JSON_KEY_DURATION, duration);
                jsonObj.put(JSON_KEY_DATE, date);
                jsonObj.put(JSON_KEY_DIRECTOR, director);
                jsonObj.put(JSON_KEY_ACTOR, actor);
                jsonObj.put(JSON_KEY_RATING, rating);
                jsonObj.put(JSON_KEY_CSA, csa);
                jsonObj.put(JSON_KEY_PROVIDER_IMAGE, providerImageURL);
                jsonObj.put(JSON_KEY_GENRE, genre);

                // The HD flags and canalPlay are the only values emitted as JSON booleans; every
                // other field is emitted as a string.
                jsonObj.put(JSON_KEY_HD, hd);
                jsonObj.put(JSON_KEY_HD_AVAILABLE, hdAvailable);

                jsonObj.put(JSON_KEY_DRM_TYPE, drmType);
                jsonObj.put(JSON_KEY_CONTENT_TYPE, contentType);
                jsonObj.put(JSON_KEY_SERVICE_TYPE, serviceType);
                jsonObj.put(JSON_KEY_DEEPLINK, deepLink);
                // The media id goes out under the plain key "id", not "mediaId".
                jsonObj.put(JSON_KEY_MEDIA_ID, mediaId);
                jsonObj.put(JSON_KEY_CHANNEL_SERVICE_ID, channelServiceId);
                jsonObj.put(JSON_KEY_CANAL_PLAY, canalPlay);
                jsonObj.put(JSON_KEY_DESCRIPTION, description);
            }

        } catch (Exception ignored) {
        }
        return jsonObj;
    }

    /**
     * Returns the object cached by the last toCustomMessageJson call, or null if that was never
     * called; call toCustomMessageJson again after changing fields.
     */
    public JSONObject getJsonCustomMessage(){
        return jsonCustomMessage;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String image) {
        this.imageURL = image;
    }

    public String getPlaceHolderImageURL() {
        return placeHolderImageURL;
    }

    public void setPlaceHolderImageURL(String placeHolderImageURL) {
        this.placeHolderImageURL = placeHolderImageURL;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCsa() {
        return csa;
    }

    public void setCsa(String csa) {
        this.csa = csa;
    }

    public String getProviderImageURL() {
        return providerImageURL;
    }

    public void setProviderImageURL(String providerImageURL) {
        this.providerImageURL = providerImageURL;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public boolean isHd() {
        return hd;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }

    public boolean isHdAvailable() {
        return hdAvailable;
    }

    public void setHdAvailable(boolean hdAvailable) {
        this.hdAvailable = hdAvailable;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String token) {
        this.drmType = token;
    }
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String type) {
        this.contentType = type;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String type) {
        this.serviceType = type;
    }


    public void setDeepLink(String link) {
        this.deepLink = link;
    }
    public String getDeepLink() {
        return deepLink;
    }

    public void setMediaId(String id) {
        this.mediaId = id;
    }
    public String getMediaId() {
        return mediaId;
    }

    public void setChannelServiceId(String channelServiceId) {
        this.channelServiceId = channelServiceId;
    }
    public String getChannelServiceId() {
        return channelServiceId;
    }

    public void setCanalPlay(Boolean enable) {
        this.canalPlay = enable;
    }
    public Boolean getCanalPlay() {
        return canalPlay;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }

    public void setCustomData(String data) {
        this.customData = data;
    }
    public String getCustomData() {
        return customData;
    }

    public void setLicenseServerUrl(String url) {
        this.licenseServerUrl = url;
    }
    public String getLicenseServerUrl() {
        return licenseServerUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreferedAudio() { return preferedAudio; }

    public void setPreferedAudio(String preferedAudio) { this.preferedAudio = preferedAudio; }

    public String getPreferedCaption() { return preferedCaption; }

    public void setPreferedCaption(String preferedCaption) { this.preferedCaption = preferedCaption; }
}
