/*
 * Holds a base URL, a genre list and a source type, and hands the list and the type to
 * SourceProvider callers; sourceType starts as WS.
 */
package app.gaia.client;

import com.dalrera.android.tv.v2.provider.SourceProvider;

import java.util.List;

public class ContentSettings implements SourceProvider {

    public String baseUrl;
    public List<String> genres;

    public SourceType sourceType = SourceType.WS;

    public void setSourceType(SourceType s) {
        sourceType = s;
    }

    // SourceProvider

    @Deprecated
    @Override
    public List<String> getSources() {
        // Returns the genres field itself, which is null until a caller assigns it.
        return genres;
    }

    @Override
    public SourceType getSourceType() {
        return sourceType;
    }
}
