/*
 * Says whether a content's offer is subscribed, not subscribed or unknown.
 */
package com.dalrera.android.tv.v2.model.recording;

/**
 * Whether the offer of a content is subscribed.
 */
public enum OfferStatus {
    SUBSCRIBED, NOT_SUBSCRIBED, UNKNOWN
}
