/*
 * Stand-in for the system's TV provider (android.media.tv, a part of the host, not here under
 * Robolectric): keeps the channels and preview programs apps insert, in memory, and answers
 * queries of a whole table or of one row by id. register() makes it the provider of the
 * android.media.tv authority for the running Robolectric test.
 */
package backend;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.media.tv.TvContract;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TvProvider extends ContentProvider {

    /** Rows by id, per table (first path segment: channel, preview_program ...). */
    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();

    public static TvProvider register() {
        return Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (rowId(uri) < 0 ? "dir" : "item") + "/" + table(uri);
    }

    /** An id given in the values is kept (as a database row id is); an id in use is refused. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<Long, ContentValues> rows = rows(uri);
        ContentValues row = new ContentValues(values);
        Long id = row.getAsLong(TvContract.BaseTvColumns._ID);
        long next = nextIds.getOrDefault(table(uri), 1L);
        if (id == null) {
            id = next;
        } else if (rows.containsKey(id)) {
            throw new SQLException("Failed to insert row into " + uri + ": id " + id + " in use");
        }
        nextIds.put(table(uri), Math.max(next, id + 1));
        row.put(TvContract.BaseTvColumns._ID, id);
        rows.put(id, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    /** Only whole tables and rows by id are answered: a selection is refused. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the framework's TV provider, sortOrder is ignored here, so rows come back in the
        // order they were inserted.
        if (selection != null) {
            throw new IllegalArgumentException("Selections are not answered here: " + selection);
        }
        List<ContentValues> found = find(uri);
        String[] columns = projection;
        // With no projection, the framework's provider answers every column of the table. This
        // stub answers only the columns that some found row holds, with _id first and the rest
        // sorted by name, so an empty table yields just _id.
        if (columns == null) {
            TreeSet<String> names = new TreeSet<>();
            for (ContentValues row : found) {
                names.addAll(row.keySet());
            }
            names.remove(TvContract.BaseTvColumns._ID);
            List<String> all = new ArrayList<>();
            all.add(TvContract.BaseTvColumns._ID);
            all.addAll(names);
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the framework's provider, this stub ignores the selection and its arguments, so a
        // table URI updates every row in it.
        List<ContentValues> found = find(uri);
        for (ContentValues row : found) {
            Long id = row.getAsLong(TvContract.BaseTvColumns._ID);
            row.putAll(values);
            row.put(TvContract.BaseTvColumns._ID, id);
        }
        if (!found.isEmpty()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return found.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> rows = rows(uri);
        int count;
        // As in update, the selection is ignored here, unlike the framework's provider, so a table
        // URI deletes every row.
        if (rowId(uri) < 0) {
            count = rows.size();
            rows.clear();
        } else {
            count = rows.remove(rowId(uri)) == null ? 0 : 1;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private List<ContentValues> find(Uri uri) {
        Map<Long, ContentValues> rows = rows(uri);
        List<ContentValues> found = new ArrayList<>();
        if (rowId(uri) < 0) {
            found.addAll(rows.values());
        } else if (rows.containsKey(rowId(uri))) {
            found.add(rows.get(rowId(uri)));
        }
        return found;
    }

    private Map<Long, ContentValues> rows(Uri uri) {
        return tables.computeIfAbsent(table(uri), t -> new LinkedHashMap<>());
    }

    private static String table(Uri uri) {
        if (uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("No table in " + uri);
        }
        return uri.getPathSegments().get(0);
    }

    /** The id of content://android.media.tv/table/id, -1 for a whole table. */
    private static long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 ? Long.parseLong(segments.get(1)) : -1;
    }
}
