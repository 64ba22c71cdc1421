/*
 * Plain holder for an offer's id, name and stream URL.
 */
package com.dalrera.android.tv.v2.model;

/**
 * An offer giving access to a content.
 */
public class Offer {

    public String id;
    public String name;
    public String streamUrl;
}
