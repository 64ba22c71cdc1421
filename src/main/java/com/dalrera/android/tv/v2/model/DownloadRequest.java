/*
 * Built only through Builder. The builder fills in one instance it creates up front, and build
 * returns that same instance. Calling a builder method after build therefore changes the request
 * already returned, and calling build twice gives the same object. No field is required, and any
 * field left unset stays null.
 */
package com.dalrera.android.tv.v2.model;

import com.dalrera.android.tv.v2.model.content.Content;

/**
 * A user request queued for later handling (optional channel subscription, content without rights).
 */
public class DownloadRequest {

    public enum RequestType {
        OPTIONAL_CHANNEL, CONTENT_WITH_NO_RIGHT
    }

    private RequestType type;
    private Content content;
    private RightsQuery rightsQuery;

    public RequestType getType() {
        return type;
    }

    public Content getContent() {
        return content;
    }

    public RightsQuery getRightsQuery() {
        return rightsQuery;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each builder owns exactly one request, created when the builder is made.
         */
        private final DownloadRequest request = new DownloadRequest();

        public Builder type(RequestType type) {
            request.type = type;
            return this;
        }

        public Builder content(Content content) {
            request.content = content;
            return this;
        }

        public Builder rightsQuery(RightsQuery rightsQuery) {
            request.rightsQuery = rightsQuery;
            return this;
        }

        /**
         * Returns the shared instance, not a copy.
         */
        public DownloadRequest build() {
            return request;
        }
    }
}
