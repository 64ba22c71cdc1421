/*
 * Stand-in for android.support.media.tv.Channel (support-tv-provider is not served): only the
 * members the program calls. Values are kept as the framework's TvContract.Channels columns.
 */
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return values.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public String getInternalProviderId() {
        return values.getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    /**
     * The values to insert, the id included when one was set (callers use it as a fixed slot).
     */
    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /**
     * Reads the columns present in the cursor's current row.
     */
    public static Channel fromCursor(Cursor cursor) {
        // Unlike the support library, which reads only the known TvContract.Channels columns, this
        // stub keeps every non-null column of the row, typed by the cursor, so a float column is
        // stored as a string.
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.isNull(i)) {
                continue;
            }
            String column = cursor.getColumnName(i);
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                values.put(column, cursor.getLong(i));
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                values.put(column, cursor.getBlob(i));
            } else {
                values.put(column, cursor.getString(i));
            }
        }
        return new Channel(values);
    }

    public static final class Builder {

        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
