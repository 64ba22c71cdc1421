/*
 * Room entity that caches one store category as JSON text under the category id, in the same shape
 * as the application entity. When built from a StoreCategory, the value is serialized through
 * DatabaseJsonConverter. Otherwise the id and JSON string are stored as given.
 */
package com.dalrera.android.services.core.internal.data.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.dalrera.android.services.core.database.DatabaseJsonConverter;
import com.dalrera.android.services.core.internal.data.get.StoreCategory;

@Entity(tableName = "store_category_table")
public class StoreCategoryEntity {

    /**
     * Category Id
     */
    @PrimaryKey
    private final @NonNull
    String id;

    /**
     * Json serialized value
     */
    private final @NonNull
    String jsonValue;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public StoreCategoryEntity(@NonNull String id, String jsonValue) {
        this.id = id;
        this.jsonValue = jsonValue;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public StoreCategoryEntity(@NonNull StoreCategory category) {
        // The primary key comes from getId(), so two categories with the same id produce the same
        // row key.
        this.id = category.getId();
        this.jsonValue = DatabaseJsonConverter.toJson(category);
    }

    public @NonNull
    String getId() {
        return id;
    }

    public @NonNull
    String getJsonValue() {
        return jsonValue;
    }
}
