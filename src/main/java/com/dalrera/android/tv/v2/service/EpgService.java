/*
 * Holds only the Period enum, which ContentService.getEpg takes to choose its range.
 */
package com.dalrera.android.tv.v2.service;

/**
 * Programme guide service.
 */
public interface EpgService {

    enum Period {
        NOW, TODAY, WEEK
    }
}
