/*
 * Base for data models: keeps the raw JSON text, an optional title, the source of the data, and
 * fetch and cache times used to pick a date label. Subclasses add their parsed fields, while
 * equals and hashCode here look only at cachedAt and the raw json.
 */
package data.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class BaseModel implements Serializable {
    public final static String EMPTY = "";
    public final static int UNSET_INT = Integer.MIN_VALUE;
    public final static String NOT_AVAILABLE = "Non Dispo";
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM à HH:mm", Locale.FRANCE);
    private static final long serialVersionUID = 1L;

    /**
     * Times in milliseconds since the epoch, as passed to Date; 0 means unset, which
     * getDisplayDate relies on to choose a label.
     */
    private long fetchedAt = 0;
    private long cachedAt = 0;

    private String title;
    private String json; // raw json content of the parsed data
    private Source source = Source.NOT_SET;

    public BaseModel() {}

    public BaseModel(String json) {
        setJson(json);
    }

    public BaseModel(JSONObject data) {
        parseJson(data);
    }

    /**
     * Stores only the JSON text; a null object leaves the current json unchanged.
     */
    public void parseJson(JSONObject data) {
        if (data != null) setJson(data.toString());
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getCachedAt() {
        return cachedAt;
    }

    public String getCachedDateText() {
        Date date = new Date(cachedAt);
        return DATE_FORMAT.format(date);
    }

    public String getFetchedDateText() {
        Date date = new Date(fetchedAt);
        return DATE_FORMAT.format(date);
    }

    /**
     * Prefers the cache time, then the fetch time, and falls back to the current time when both
     * are 0 or negative.
     */
    public String getDisplayDate() {
        if (cachedAt > 0) {
            return getCachedDateText();
        } else if (fetchedAt > 0)
            return getFetchedDateText();
        else { // no date set: current date is displayed
            Date date = new Date();
            return DATE_FORMAT.format(date);
        }

    }

    /**
     * Models are equal when of the same class with the same cachedAt and raw json content;
     * hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        BaseModel model = (BaseModel) o;
        // title, fetchedAt and source are not compared, so two models differing only there are
        // equal.
        return cachedAt == model.cachedAt
                && (json == null ? model.json == null : json.equals(model.json));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit cachedAt into an int by xoring its high and low halves, then mixes in
        // the json hash, using the same two fields as equals.
        return 31 * (int) (cachedAt ^ (cachedAt >>> 32)) + (json == null ? 0 : json.hashCode());
    }

    public String getTitle() {
        return title;
    }

    public long getFetchedAt() {
        return fetchedAt;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        if (json == null) return super.toString();
        else return json;
    }

    public void setSource(Source source) {

        this.source = source;
    }

    public Source getSource() {
        return source;
    }

    /**
     * A null title is ignored, so once set the title cannot be cleared through this setter.
     */
    public void setTitle(String title) {
        if( title != null)
            this.title = title;
    }

    public void setFetchedAt(long fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    public void setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
    }

    public enum Source {CACHE, DATABASE, WEB_SERVICE, NOT_SET}

}
