/*
 * Describes a rights question about a catalogue content: the code, the catalogue, the content id
 * and the platform. Instances come only from builder(), whose setters write straight into one
 * hidden instance. The object has no setters of its own, so any field not set on the builder stays
 * null.
 */
package com.dalrera.android.tv.v2.model;

/**
 * Question whether the user has the rights to a catalogue content.
 */
public class RightsQuery {

    public enum CatalogType {
        VOD_CATALOG, REPLAY_CATALOG
    }

    private String code;
    private CatalogType catalogType;
    private String id;
    private String platformId;

    public String getCode() {
        return code;
    }

    public CatalogType getCatalogType() {
        return catalogType;
    }

    public String getId() {
        return id;
    }

    public String getPlatformId() {
        return platformId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build() returns this same object, so a setter called after build() still changes the
         * query already handed out.
         */
        private final RightsQuery query = new RightsQuery();

        public Builder code(String code) {
            query.code = code;
            return this;
        }

        public Builder catalogType(CatalogType catalogType) {
            query.catalogType = catalogType;
            return this;
        }

        public Builder id(String id) {
            query.id = id;
            return this;
        }

        public Builder platformId(String platformId) {
            query.platformId = platformId;
            return this;
        }

        public RightsQuery build() {
            return query;
        }
    }
}
