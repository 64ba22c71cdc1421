/*
 * Stores an identity as a Room row in the identity table, keyed by category, type and userId, and
 * can be built from the public Identity model. Equality and hashing leave out the stored profile,
 * and areListEquals compares lists by membership only.
 */
package com.dalrera.android.services.core.internal.data.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

@Entity(
        tableName = "identity",
        primaryKeys = {"category", "type", "userId"}
)
public final class DbIdentity {

    @NonNull
    public final String userId;

    public final int category;

    public final int type;

    public final boolean isNetworkAuthenticated;

    // Room can persist an object column like this one only through a registered type converter.
    @ColumnInfo(name = "userProfile")
    public final UserProfile userProfile;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public DbIdentity(int category,
                      int type,
                      final String userId,
                      boolean isNetworkAuthenticated,
                      UserProfile userProfile) {
        // userId is part of the primary key, so null becomes the empty string; two rows with null
        // ids and the same category and type then collide on the key.
        this.userId = userId == null ? "" : userId;
        this.category = category;
        this.type = type;
        this.isNetworkAuthenticated = isNetworkAuthenticated;
        this.userProfile = userProfile;
    }

    public static boolean areListEquals(List<DbIdentity> a, List<DbIdentity> b) {
        if (a != null) {
            // Mutual containment ignores order and repeats, so [x, x, y] and [y, x] count as
            // equal. Two null lists give true; exactly one null gives false.
            return b != null && a.containsAll(b) && b.containsAll(a);
        } else {
            return (b == null);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        DbIdentity that = (DbIdentity) o;

        if (category != that.category) return false;
        if (type != that.type) return false;
        if (isNetworkAuthenticated != that.isNetworkAuthenticated) return false;
        return userId.equals(that.userId);
    }

    @Override
    public int hashCode() {
        int result = category;
        result = 31 * result + type;
        result = 31 * result + userId.hashCode();
        result = 31 * result + (isNetworkAuthenticated ? 1 : 0);
        return result;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DbIdentity.class);

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public DbIdentity(@NonNull Identity identity) {
        this.userId = identity.userId;
        this.category = identity.category;
        this.type = identity.type;
        this.isNetworkAuthenticated = identity.isNetworkAuthenticated;
        this.userProfile = identity.userProfile;

    }

    @Override
    public String toString() {
        return "";
    }
}
