/*
 * Single-method interface: implementers expose only an id string.
 */
package com.dalrera.android.tv.v2.model;

/**
 * Reference of a content by id.
 */
public interface ContentReference {

    String getId();
}
