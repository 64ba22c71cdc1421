/*
 * Getter-only description of a program: start date, duration, ratings and text fields; the Boolean
 * getters are boxed, so they may return null.
 */
package app.tv.mapping;

import java.util.Date;

public interface ProgramInfo {
    Date getStartDate();
    String getTitle();
    Boolean isReplayable();
    int getDuration();
    Boolean isBlocked();
    String getImage();
    int getAgeRating();
    String getDisplayName();
    String getDescription();
    String getGenre();
    int getYear();
    String getCountry();
    String getCast();
    String getDirector();
}
