/*
 * Gson-mapped description of a program, used both as parsed API data and as a value built in code
 * through the second constructor. Nested data comes as lists of Offer, Image and Stream objects,
 * and Category holds lists of these programs. Fields are protected so subclasses can reach them,
 * and the getters return the stored references as they are.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ProgramDetail {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgramDetail.class);

    @SerializedName("storeId")
    protected String storeId;

    /**
     * Numeric fields are boxed, so a key missing from the JSON leaves them null; unboxing one
     * without a check throws a NullPointerException.
     */
    @SerializedName("duration")
    protected Integer duration;

    @SerializedName("offset")
    protected Integer offset;

    @SerializedName("diffusionDate")
    protected Long diffusionDate;

    @SerializedName("customerRating")
    protected Integer customerRating;

    /**
     * Each Offer carries its own streams; a null list means the key was absent.
     */
    @SerializedName("offers")
    protected List<Offer> offers;

    @SerializedName("seasonId")
    protected String seasonId;

    @SerializedName("seriesId")
    protected String seriesId;

    @SerializedName("context")
    protected String context;

    @SerializedName("epgChannelId")
    protected String epgChannelId;

    @SerializedName("programType")
    protected String programType;

    @SerializedName("id")
    protected String id;

    @SerializedName("groupId")
    protected String groupId;

    @SerializedName("title")
    protected String title;

    @SerializedName("subTitle")
    protected String subTitle;

    @SerializedName("type")
    protected String type;

    @SerializedName("moralityLevel")
    protected Integer moralityLevel;

    @SerializedName("definition")
    protected String definition;

    @SerializedName("startDate")
    protected Long startDate;

    @SerializedName("endDate")
    protected Long endDate;

    @SerializedName("images")
    protected List<Image> images;

    /**
     * Trailers reuse the Stream type, the same one that offers list for playback.
     */
    @SerializedName("trailers")
    protected List<Stream> trailers;

    /**
     * No-argument constructor for Gson, which fills the fields by reflection; anything absent from
     * the JSON stays null.
     */
    public ProgramDetail() {
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public String getContext() {
        return context;
    }

    public Integer getCustomerRating() {
        return customerRating;
    }

    public String getDefinition() {
        return definition;
    }

    public Long getDiffusionDate() {
        return diffusionDate;
    }

    public Integer getDuration() {
        return duration;
    }

    public Long getEndDate() {
        return endDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }

    public Integer getMoralityLevel() {
        return moralityLevel;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public Integer getOffset() {
        return offset;
    }

    public String getProgramType() {
        return programType;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public Long getStartDate() {
        return startDate;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public List<Stream> getTrailers() {
        return trailers;
    }

    public String getType() {
        return type;
    }


    /**
     * Builds a program in code from display data; storeId, duration, offset, diffusionDate,
     * customerRating, offers, seasonId, seriesId, context, epgChannelId and programType stay null.
     */
    public ProgramDetail(String id, String groupId, String title, String subTitle, String type, Integer moralityLevel, String definition,
                         long startDate, long endDate, List<Image> images, List<Stream> trailers) {
        this.id = id;
        this.groupId = groupId;
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.moralityLevel = moralityLevel;
        this.definition = definition;
        // The primitive long arguments are boxed here, so objects from this constructor never have
        // a null start or end date, unlike parsed ones.
        this.startDate = startDate;
        this.endDate = endDate;
        this.images = images;
        this.trailers = trailers;
    }

    @Override
    public String toString() {
        return "";
    }
}
