/*
 * Getter-only group view returned by TvRepository.getGroup, including its list of images.
 */
package app.tv.mapping;

import com.dalrera.android.tv.v2.model.Image;

import java.util.List;

public interface GroupInfo {
    String getId();
    Boolean getAccess();
    String getLegalTerms();
    List<Image> getImages();
    String getName();
}
