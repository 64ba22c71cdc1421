/*
 * Stores integer settings in the Room table settings, one row per string key; because the key is
 * the primary key, each key has at most one value.
 */
package com.dalrera.android.tv.v2.persistence.npvr.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Entity SettingsEntity
 */
@Entity(tableName = "settings")
public class SettingsEntity {

    @ColumnInfo(name = "key")
    @PrimaryKey
    @NonNull
    private String key;

    /**
     * Boxed Integer, so a row may hold NULL; callers that unbox it into an int must check for null
     * first.
     */
    @ColumnInfo(name = "value")
    private Integer value;


    /**
     * Key
     */
    @NonNull
    public String getKey() {
        return key;
    }

    /**
     * Value
     */
    public Integer getValue() {
        return value;
    }

    //Setters

    public void setKey(@NonNull String key) {
        this.key = key;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

}
