/*
 * Getter-only versioned feature record, the bound for TvRepository's F type.
 */
package app.tv.mapping;

import java.util.Date;

public interface ReleaseInfo {
    Date getLastUpdate();
    String getFeature();
    String getVersion();
}
