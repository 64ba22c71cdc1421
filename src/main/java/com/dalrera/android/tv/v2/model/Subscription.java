/*
 * Describes a subscription request as a type plus the content it concerns. The only way to fill it
 * is builder(). Each builder call writes into the single instance that build() returns, so unset
 * fields stay null and later builder calls still change it.
 */
package com.dalrera.android.tv.v2.model;

import com.dalrera.android.tv.v2.model.content.Content;

/**
 * A subscription request.
 */
public class Subscription {

    public enum Type {
        OPTIONAL_CHANNEL, OFFER
    }

    private Type type;
    private Content content;

    public Type getType() {
        return type;
    }

    public Content getContent() {
        return content;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Subscription subscription = new Subscription();

        public Builder type(Type type) {
            subscription.type = type;
            return this;
        }

        public Builder content(Content content) {
            subscription.content = content;
            return this;
        }

        public Subscription build() {
            return subscription;
        }
    }
}
