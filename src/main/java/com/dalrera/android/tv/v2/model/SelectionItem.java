/*
 * Pairs a selected content with the moment it was added.
 */
package com.dalrera.android.tv.v2.model;

import com.dalrera.android.tv.v2.model.content.Content;

/**
 * An entry of the user selection.
 */
public class SelectionItem {

    public Content content;
    public long addedAt;
}
