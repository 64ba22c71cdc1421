/*
 * Reports which kind of source is used; the list getter and HARD_CODED_LIST are deprecated.
 */
package com.dalrera.android.tv.v2.provider;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface SourceProvider extends ProviderTag {

    SourceType getSourceType();

    @Deprecated
    List<String> getSources();

    enum SourceType {
        NONE,
        @Deprecated
        HARD_CODED_LIST,
        WS
    }
}
