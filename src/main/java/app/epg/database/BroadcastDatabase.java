/*
 * Reads broadcast rows from a local SQLite file and turns them into Program objects. Most query
 * methods follow the same order: wait on the shared DatabaseLock, lock it, lazily open the
 * database through openDatabase, run a SQL string built by a private build...Query method, map
 * each cursor row with toBroadcast, then unlock. The builders write times into the SQL as seconds
 * (milliseconds divided by TIME_UNIT_DIVISOR) and leave channel ids as ? markers for the caller to
 * bind, so the argument array must match the marker count. replaceDatabase and deleteDatabase swap
 * or remove the file under the same lock, closing the shared handle first.
 */
package app.epg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.text.format.Time;

import app.epg.archive.DatabaseLock;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database handle and one image prefix per instance, so callers sharing an instance
 * share both.
 */
public class BroadcastDatabase {

    private static final Logger LOG = LoggerFactory.getLogger(BroadcastDatabase.class);

    /**
     * Used only to find the app files directory where the database file is opened and deleted.
     */
    private Context context;

    /**
     * File name used as the rename target in replaceDatabase and as the file openDatabase and
     * deleteDatabase look for under the files directory.
     */
    private String DATABASE_NAME = "epg_db.sqlite";

    // Dates are stored in seconds in the database
    private static int TIME_UNIT_DIVISOR = 1000;

    /**
     * Positions in the SELECT list that every broadcast query builder writes out; toBroadcast
     * reads by these positions, so reordering or inserting a column in any builder's list means
     * changing these indices too. For example, Picture is the seventh name listed, hence index 6.
     */
    private static int COL_BROADCAST_ID = 0;
    private static int COL_CHANNEL_ID = 1;
    private static int COL_START_DATE = 2;
    private static int COL_END_DATE = 3;
    private static int COL_TITLE = 4;
    private static int COL_CATEGORY = 5;
    private static int COL_PICTURE = 6;
    private static int COL_IS_PRIME_TIME = 7;
    private static int COL_IS_LIVE = 8;
    private static int COL_NEXT_BROADCAST_ID = 9;
    private static int COL_IS_RESTARTABLE = 10;
    private static int COL_SUB_TITLE = 11;
    private static int COL_EVENT_NAME = 12;
    private static int COL_EVENT_PLACE = 13;
    private static int COL_EVENT_DATE = 14;
    private static int COL_CHAMPIONSHIP_NAME = 15;
    private static int COL_CHAMPIONSHIP_ROUND = 16;
    private static int COL_IS_MULTIPLEXABLE = 17;
    private static int COL_OPTA_ID = 18;
    private static int COL_OPTA_SD_API_ID = 19;
    private static int COL_GENRE = 20;

    /**
     * Prepended to each stored picture path in toBroadcast; while empty, the stored path is used
     * as is.
     */
    private String imageUrlPrefix = "";

    /**
     * Shared handle opened lazily by openDatabase and reused across calls; replaceDatabase and
     * deleteDatabase close it, and deleteDatabase also sets it to null, both while holding the
     * lock.
     */
    SQLiteDatabase database;

    /**
     * The query, replace and delete methods call waitWhileInUse, then lock, and end with unlock;
     * openDatabase takes no lock itself and relies on its callers holding it.
     */
    private DatabaseLock lock;

    public BroadcastDatabase(Context context, DatabaseLock lock) {
        this.lock = lock;
        this.context = context;
    }

    /**
     * MAX always returns exactly one row, so the reading loop in getMaxEndDate runs once when the
     * query succeeds.
     */
    private String buildMaxEndDateQuery() {
        StringBuffer query = new StringBuffer();
        query.append("SELECT MAX(EndDate) ");
        query.append("FROM broadcasts");
        return query.toString();
    }

    /**
     * Moves the file at currentDatabasePath to DATABASE_NAME in the same directory, replacing any
     * existing file, then reopens. Because openDatabase looks in the app files directory, the
     * moved file is the one opened only when currentDatabasePath lies in that directory.
     */
    public void replaceDatabase(String currentDatabasePath) {
        File currentEpgFile = new File(currentDatabasePath);
        String targetEpgFileName = currentEpgFile.getParent() + File.separator + DATABASE_NAME;
        File targetEpgFile = new File(targetEpgFileName);

        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        // The open handle is closed before the old file is deleted, so that the following
        // openDatabase call sees a closed handle and opens the renamed file instead of reusing the
        // handle to the removed one.
        if (targetEpgFile.exists()) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            targetEpgFile.delete();
        }
        currentEpgFile.renameTo(targetEpgFile);

        // The handle is reopened while the lock is still held, so no query can run between the
        // rename and the reopen.
        openDatabase();
        lock.unlock();
    }

    public void setImageUrlPrefix(String imageUrlPrefix) {
        this.imageUrlPrefix = imageUrlPrefix;
    }

    /**
     * Returns the latest EndDate across all broadcasts in milliseconds, or 0 when the database
     * cannot be opened or the query throws.
     */
    public long getMaxEndDate() {
        System.currentTimeMillis();
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        long maxEndDate = 0;
        System.currentTimeMillis();

        try {
        if (openDatabase()) {
            Cursor cursor = database.rawQuery(buildMaxEndDateQuery(), null);

            try {
                while (cursor.moveToNext()) {
                    // Stored seconds become milliseconds, e.g. 1700 s gives 1,700,000 ms.
                    maxEndDate = cursor.getLong(0) * (long) TIME_UNIT_DIVISOR;
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            lock.unlock();
        }
        return maxEndDate;
    }

    /**
     * Opens DATABASE_NAME from the app files directory with flags 0, read-write and without
     * creating the file, and reuses the handle when it is already open. Returns false if opening
     * throws, for example when the file is missing after deleteDatabase, which makes callers skip
     * their query and return their empty result.
     */
    public boolean openDatabase() {
        String path = this.context.getFilesDir() + File.separator + this.DATABASE_NAME;
        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(path, null, 0);
            }
            return (database != null);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Lists each distinct non-empty Category value; null and empty strings are skipped, and the
     * list is empty if the database does not open.
     */
    public List<String> getCategories() {
        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<String> result = new ArrayList<String>();

        try {
        if (openDatabase()) {
            // DISTINCT removes duplicates in SQL so each category appears once; with no ORDER BY
            // the order is whatever SQLite returns.
            String query = "select distinct Category from broadcasts";
            Cursor cursor = database.rawQuery(query, null);
            try {
                while (cursor.moveToNext()) {
                    String category = cursor.getString(0);

                    if (!TextUtils.isEmpty(category)) {
                        result.add(category);
                    }
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        return result;
    }

    /**
     * Collects the EPG ids of the channels and drops channels without one, so the list can be
     * shorter than the input; the placeholder count built from it then matches the bound
     * arguments.
     */
    private List<String> getChannelIds(List<Channel> channels) {
        List<String> channelIds = new ArrayList<String>();
        for (Channel channel : channels) {
            if (channel.getEpgChannelId() != null) {
                channelIds.add(channel.getEpgChannelId());
            }
        }
        return channelIds;
    }

    /**
     * Returns the earliest prime-time broadcast on this channel that overlaps the current local
     * day, with channel title, images and number attached, or null when the channel has no EPG id,
     * the database does not open or nothing matches.
     */
    @WorkerThread
    public Program getPrimeTimeBroadcastToday(@NonNull  Channel channel) {
        if (channel == null || TextUtils.isEmpty(channel.getEpgChannelId()) ) {
            return null;
        }

        Program broadcast = null;

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<Program> result = new ArrayList<Program>();

        try {
        if (openDatabase()) {
            // Time.set takes second, minute, hour, day, month and year, so the two set calls below
            // give 00:00:00 and 23:59:59 of the current local day.
            Time date = new Time();
            date.setToNow();
            date.set(0, 0, 0, date.monthDay, date.month, date.year);
            long startInMillis = date.toMillis(false);
            date.set(59, 59, 23, date.monthDay, date.month, date.year);
            long endInMillis = date.toMillis(false);

            String query = buildPrimeTimeBroadcastsQuery(channel.getEpgChannelId(), startInMillis, endInMillis);
            // Only the channel id is bound; the day bounds are already written into the SQL as
            // seconds.
            Cursor cursor = database.rawQuery(query, new String[]{channel.getEpgChannelId()});
            try {
                while (cursor.moveToNext()) {
                    result.add(toBroadcast(cursor, channel));
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        // Rows are ordered by StartDate, so index 0 is the earliest match.
        if (result.size() > 0)
            broadcast = result.get(0);

        return broadcast;
    }


    /**
     * Finds rows on one channel whose StartDate to EndDate span contains the given moment, both
     * ends inclusive. The moment is truncated to whole seconds, e.g. 1234567 ms gives 1234.
     * channelId is not written into the SQL; the caller binds it to the single ? marker.
     */
    private String buildCurrentBroadcastQuery(String channelId, long tcmsTime) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId=? ");
        query.append("AND ");
        query.append("StartDate<=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * A row overlaps the range when it starts no later than the range end and ends no earlier than
     * the range start. For a range of 36000 to 43200 s, a broadcast from 34200 to 37800 s matches
     * even though it began before the range.
     */
    private String buildBroadcastsInRangeQuery(String channelId, long startDate, long endDate) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId=? ");
        query.append("AND ");
        query.append("StartDate<=").append(endDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(startDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Same time test as the single-channel version, but with one ? per channel id, e.g. three ids
     * give IN (?,?,?), so the caller must bind exactly channelIds.size() values in the same order.
     */
    private String buildCurrentBroadcastsQuery(List<String> channelIds, long tcmsTime) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId IN (").append(placeholders(channelIds.size())).append(") ");
        query.append("AND ");
        query.append("StartDate<=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * The inner select takes NextBroadcastId from the row airing at the given second, and the
     * outer select loads that broadcast on the same channel. Both ? markers take the channel id.
     * If the inner select matches several rows, SQLite compares against the first one; if it
     * matches none, the result is empty.
     */
    private String buildNextBroadcastQuery(String channelId, long tcmsTime) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId=? ");
        query.append("AND ");
        query.append("BroadcastId=( ");
        query.append("SELECT NextBroadcastId ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId=? ");
        query.append("AND ");
        query.append("StartDate<=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append(") ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Returns the prime-time broadcasts of all given channels that overlap the current local day,
     * ordered by start, without channel details attached. An empty channel list yields null rather
     * than an empty list.
     */
    @WorkerThread
    public List<Program> getTodayPrimeTimeBroadcasts(@NonNull List<Channel> channels) {
        if (channels.isEmpty()) {
            return null;
        }

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<Program> result = new ArrayList<Program>();

        try {
        if (openDatabase()) {
            Time date = new Time();
            date.setToNow();
            date.set(0, 0, 0, date.monthDay, date.month, date.year);
            long startInMillis = date.toMillis(false);
            date.set(59, 59, 23, date.monthDay, date.month, date.year);
            long endInMillis = date.toMillis(false);

            List<String> channelIds = getChannelIds(channels);
            String query = buildPrimeTimeChannelsQuery(channelIds, startInMillis, endInMillis);

            // channelIds gives exactly one value per ? in the IN list, because the same list sized
            // the placeholders.
            Cursor cursor = database.rawQuery(query, channelIds.toArray(new String[0]));
            try {
                while (cursor.moveToNext()) {
                    result.add(toBroadcast(cursor));
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        return result;
    }

    /**
     * Same overlap test as buildBroadcastsInRangeQuery, limited to rows with IsPrimeTime1 equal to
     * 1.
     */
    private String buildPrimeTimeBroadcastsQuery(String channelId, long startDate, long endDate) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId=? ");
        query.append("AND ");
        query.append("StartDate<=").append(endDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(startDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("IsPrimeTime1=").append("1").append(" ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Multi-channel form of buildNextBroadcastQuery. The IN list appears twice, so for ids A and B
     * the SQL holds four ? markers bound as A, B, A, B. Using IN in the inner select lets the
     * current row of every channel contribute its NextBroadcastId.
     */
    private String buildNextBroadcastsQuery(List<String> channelIds, long tcmsTime) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId IN (").append(placeholders(channelIds.size())).append(") ");
        query.append("AND ");
        query.append("BroadcastId IN ( ");
        query.append("SELECT NextBroadcastId ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId IN (").append(placeholders(channelIds.size())).append(") ");
        query.append("AND ");
        query.append("StartDate<=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(tcmsTime/TIME_UNIT_DIVISOR).append(" ");
        query.append(") ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Matches categories that contain the text anywhere, through LIKE with % on both sides; a null
     * category becomes the text null through String.valueOf. With currentOnly set, only rows with
     * IsLive equal to 1 are kept, and there is no time bound.
     */
    private String buildCategorySearchQuery(String category, boolean currentOnly) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        // Single quotes are doubled so the category stays inside the SQL literal
        query.append("Category LIKE '%").append(String.valueOf(category).replace("'", "''")).append("%'").append(" ");
        if (currentOnly) {
            query.append("AND ");
            query.append("IsLive=").append("1").append(" ");
        }
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Keeps rows with a non-empty OptaSdApiId that overlap the range; rows where it is NULL also
     * drop out, since a comparison with NULL is never true. currentOnly adds the condition that
     * IsLive equals 1.
     */
    private String buildSportBroadcastsQuery(boolean currentOnly, long startDate, long endDate) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("OptaSdApiId").append("<>''").append(" ");
        query.append("AND ");
        query.append("StartDate<=").append(endDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(startDate/TIME_UNIT_DIVISOR).append(" ");
        if (currentOnly) {
            query.append("AND ");
            query.append("IsLive=").append("1 ");
        }
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Multi-channel form of buildPrimeTimeBroadcastsQuery; it needs one bound value per channel
     * id.
     */
    private String buildPrimeTimeChannelsQuery(List<String> channelIds, long startDate, long endDate) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT DISTINCT ");
        query.append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ");
        query.append("FROM broadcasts ");
        query.append("WHERE ");
        query.append("ChannelId IN (").append(placeholders(channelIds.size())).append(") ");
        query.append("AND ");
        query.append("StartDate<=").append(endDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("EndDate>=").append(startDate/TIME_UNIT_DIVISOR).append(" ");
        query.append("AND ");
        query.append("IsPrimeTime1=").append("1").append(" ");
        query.append("ORDER BY StartDate");
        return query.toString();
    }

    /**
     * Returns the broadcast airing now on the channel, with its channel details, or null. At a
     * boundary second both the ending and the starting broadcast match, e.g. rows 100 to 200 and
     * 200 to 300 at second 200, and the earlier start wins because of ORDER BY StartDate.
     */
    @WorkerThread
    public Program getCurrentBroadcast(@NonNull  Channel channel) {
        if (channel == null || TextUtils.isEmpty(channel.getEpgChannelId())) {
            return null;
        }

        Program broadcast = null;

        // Acquire lock on the database
        try {
           lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<Program> result = new ArrayList<Program>();

        try {
        if (openDatabase()) {
            long tcmsTime = System.currentTimeMillis();

            String query = buildCurrentBroadcastQuery(channel.getEpgChannelId(), tcmsTime);
            Cursor cursor = database.rawQuery(query, new String[]{channel.getEpgChannelId()});
            try {
                while (cursor.moveToNext()) {
                    result.add(toBroadcast(cursor, channel));
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        if (result.size() > 0)
            broadcast = result.get(0);

        return broadcast;
    }

    /**
     * Returns the broadcasts on the channel that overlap startTime to endTime in milliseconds,
     * with channel details. A missing channel or EPG id yields an empty list, not null. An
     * exception while mapping stops the loop and keeps the rows mapped so far.
     */
    public List<Program> getBroadcastsInRange(Channel channel, long startTime, long endTime) {
        System.currentTimeMillis();

        List<Program> result = new ArrayList<Program>();

        if (channel == null || TextUtils.isEmpty(channel.getEpgChannelId())) {
            return result;
        }

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        System.currentTimeMillis();

        if (openDatabase()) {
            try {
                String query = buildBroadcastsInRangeQuery(channel.getEpgChannelId(), startTime, endTime);

                // The channel id fills the single ? marker; the range bounds are converted to
                // seconds inside the query string.
                Cursor cursor = database.rawQuery(query, new String[]{channel.getEpgChannelId()});
                try {
                    while (cursor.moveToNext()) {
                        result.add(toBroadcast(cursor, channel));
                    }
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        // Unlock the database
        lock.unlock();
        return result;
    }

    /**
     * Returns the broadcast airing now on each given channel, sorted by start across channels,
     * without channel details. At a boundary second a channel can contribute two rows. An empty
     * list yields null.
     */
    @WorkerThread
    public List<Program> getCurrentBroadcasts(@NonNull List<Channel> channels) {
        if (channels.isEmpty()) {
            return null;
        }

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<Program> result = new ArrayList<Program>();

        try {
        if (openDatabase()) {
            long tcmsTime = System.currentTimeMillis();

            List<String> channelIds = getChannelIds(channels);
            String query = buildCurrentBroadcastsQuery(channelIds, tcmsTime);

            Cursor cursor = database.rawQuery(query, channelIds.toArray(new String[0]));
            try {
                while (cursor.moveToNext()) {
                    result.add(toBroadcast(cursor));
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        return result;
    }

    /**
     * Returns broadcasts whose Category contains the given text, ordered by start, without channel
     * details; buildCategorySearchQuery applies the currentOnly filter.
     */
    public List<Program> getCategoryBroadcasts(String category, boolean currentOnly) {
        System.currentTimeMillis();

        List<Program> result = new ArrayList<Program>();

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        System.currentTimeMillis();

        try {
        if (openDatabase()) {
            String query = buildCategorySearchQuery(category, currentOnly);
            Cursor cursor = database.rawQuery(query, null);
            try {
                while (cursor.moveToNext()) {
                    Program broadcast = toBroadcast(cursor);

                    result.add(broadcast);
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }
        return result;
    }

    /**
     * Maps a row without attaching the channel title, images or number.
     */
    private Program toBroadcast(Cursor cursor) {
        return toBroadcast(cursor, null);
    }

    /**
     * Builds a Program from the current cursor row by the COL_ indices, so the cursor must come
     * from a builder with the standard column list. Stored seconds are multiplied back to
     * milliseconds, and integer flags equal to 1 become true. When channel is given, its title,
     * images and number are added; the channel id itself always comes from the row.
     */
    private Program toBroadcast(Cursor cursor, Channel channel) {
        List<Image> images = null;
        String picture = cursor.getString(COL_PICTURE);

        // A null or empty Picture leaves images null rather than an empty list.
        if (!TextUtils.isEmpty(picture)) {
            images = new ArrayList<>();

            // With prefix p/ and picture x.jpg, the landscape image gets p/x.jpg and the small one
            // p/x.jpg?h=360&w=640. With an empty prefix both use the stored value unchanged, since
            // the size parameters are added only in the prefixed branch.
            images.add(Image.builder().withType(Image.ImageType.LANDSCAPE).withUrl(
                    TextUtils.isEmpty(imageUrlPrefix) ? cursor.getString(COL_PICTURE) : imageUrlPrefix + cursor.getString(COL_PICTURE)).build());

            images.add(Image.builder().withType(Image.ImageType.LANDSCAPE_SMALL).withUrl(
                    TextUtils.isEmpty(imageUrlPrefix) ? cursor.getString(COL_PICTURE) : imageUrlPrefix + cursor.getString(COL_PICTURE) + "?h=360&w=640").build());
        }

        if (channel == null) {
            return  Program.newBuilder()
                    .channelId(cursor.getString(COL_CHANNEL_ID))
                    .setId(cursor.getString(COL_BROADCAST_ID))
                    .setStartTime(cursor.getLong(COL_START_DATE) * (long) TIME_UNIT_DIVISOR)
                    .setEndTime(cursor.getLong(COL_END_DATE) * (long) TIME_UNIT_DIVISOR)
                    .setTitle(cursor.getString(COL_TITLE))
                    .setSubtitle(cursor.getString(COL_SUB_TITLE))
                    .category(cursor.getString(COL_CATEGORY))
                    .setImages(images)
                    .primeTime(cursor.getInt(COL_IS_PRIME_TIME)==1)
                    .live(cursor.getInt(COL_IS_LIVE)==1)
                    .setRestartable(cursor.getInt(COL_IS_RESTARTABLE)==1)
                    .eventName(cursor.getString(COL_EVENT_NAME))
                    .eventPlace(cursor.getString(COL_EVENT_PLACE))
                    .eventDate(cursor.getString(COL_EVENT_DATE))
                    .championshipName(cursor.getString(COL_CHAMPIONSHIP_NAME))
                    .championshipRound(cursor.getString(COL_CHAMPIONSHIP_ROUND))
                    .optaId(cursor.getString(COL_OPTA_ID))
                    .optaSdApiId(cursor.getString(COL_OPTA_SD_API_ID))
                    .multiplexable(cursor.getInt(COL_IS_MULTIPLEXABLE)==1)
                    .setGenre(cursor.getString(COL_GENRE))
                    .build();
        } else {
            return Program.newBuilder()
                    .channelId(cursor.getString(COL_CHANNEL_ID))
                    .setId(cursor.getString(COL_BROADCAST_ID))
                    .setStartTime(cursor.getLong(COL_START_DATE) * (long) TIME_UNIT_DIVISOR)
                    .setEndTime(cursor.getLong(COL_END_DATE) * (long) TIME_UNIT_DIVISOR)
                    .setTitle(cursor.getString(COL_TITLE))
                    .setSubtitle(cursor.getString(COL_SUB_TITLE))
                    .category(cursor.getString(COL_CATEGORY))
                    .setImages(images)
                    .primeTime(cursor.getInt(COL_IS_PRIME_TIME)==1)
                    .live(cursor.getInt(COL_IS_LIVE)==1)
                    .setRestartable(cursor.getInt(COL_IS_RESTARTABLE)==1)
                    .eventName(cursor.getString(COL_EVENT_NAME))
                    .eventPlace(cursor.getString(COL_EVENT_PLACE))
                    .eventDate(cursor.getString(COL_EVENT_DATE))
                    .championshipName(cursor.getString(COL_CHAMPIONSHIP_NAME))
                    .championshipRound(cursor.getString(COL_CHAMPIONSHIP_ROUND))
                    .optaId(cursor.getString(COL_OPTA_ID))
                    .optaSdApiId(cursor.getString(COL_OPTA_SD_API_ID))
                    .multiplexable(cursor.getInt(COL_IS_MULTIPLEXABLE)==1)
                    .setGenre(cursor.getString(COL_GENRE))
                    .channelTitle(channel.getTitle())
                    .channelImages(channel.getImages())
                    .channelNumber(channel.getNumber())
                    .build();
        }
    }

    /**
     * Returns the broadcast whose id is the NextBroadcastId of the row airing now on this channel,
     * with channel details, or null when there is none.
     */
    @WorkerThread
    public Program getNextBroadcast(@NonNull  Channel channel) {
        if (channel == null || TextUtils.isEmpty(channel.getEpgChannelId())) {
            return null;
        }

        Program broadcast = null;

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<Program> result = new ArrayList<Program>();

        try {
        if (openDatabase()) {
            long tcmsTime = System.currentTimeMillis();

            String query = buildNextBroadcastQuery(channel.getEpgChannelId(), tcmsTime);
            // The channel id is passed twice: once for the outer ChannelId=? and once for the
            // inner one.
            Cursor cursor = database.rawQuery(query, new String[]{channel.getEpgChannelId(), channel.getEpgChannelId()});
            try {
                while (cursor.moveToNext()) {
                    result.add(toBroadcast(cursor, channel));
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        if (result.size() > 0)
            broadcast = result.get(0);

        return broadcast;
    }

    /**
     * Returns the following broadcast for each given channel whose current row names one, without
     * channel details; an empty list yields null.
     */
    @WorkerThread
    public List<Program> getNextBroadcasts(@NonNull List<Channel> channels) {
        if (channels.isEmpty()) {
            return null;
        }

        // Acquire lock on the database
        try {
           lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        List<Program> result = new ArrayList<Program>();

        try {
        if (openDatabase()) {
            long tcmsTime = System.currentTimeMillis();

            List<String> channelIds = getChannelIds(channels);
            String query = buildNextBroadcastsQuery(channelIds, tcmsTime);

            // The ids are listed twice because each of the query's two IN lists needs a full set
            // of values.
            List<String> args = new ArrayList<String>(channelIds);
            args.addAll(channelIds);
            Cursor cursor = database.rawQuery(query, args.toArray(new String[0]));
            try {
                while (cursor.moveToNext()) {
                    result.add(toBroadcast(cursor));
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }
        } finally {
            // Unlock the database
            lock.unlock();
        }

        return result;
    }

    /**
     * Returns broadcasts on any channel that have an OptaSdApiId and overlap startDate to endDate
     * in milliseconds, optionally only live ones, without channel details. An exception while
     * building or running the query leaves the list empty or partly filled.
     */
    @WorkerThread
    public List<Program> getSportBroadcasts(boolean currentOnly, long startDate, long endDate) {
        System.currentTimeMillis();

        List<Program> result = new ArrayList<Program>();

        // Acquire lock on the database
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        System.currentTimeMillis();

        if (openDatabase()) {
            try {
                String query = buildSportBroadcastsQuery(currentOnly, startDate, endDate);
                Cursor cursor = database.rawQuery(query, null);
                try {
                    while (cursor.moveToNext()) {
                        Program broadcast = toBroadcast(cursor);

                        result.add(broadcast);
                    }
                } catch (Exception e) {

                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        // Unlock the database
        lock.unlock();
        return result;
    }

    /**
     * Closes the handle and deletes the database file under the lock, then clears the reference.
     * Later openDatabase calls fail until a file exists at that path again, and in the meantime
     * queries return empty lists, null or 0.
     */
    public void deleteDatabase() {
        try {
            lock.waitWhileInUse();
        } catch (InterruptedException e) {
        }
        lock.lock();

        String path = this.context.getFilesDir() + File.separator + this.DATABASE_NAME;
        File epgFile = new File(path);

        if (epgFile.exists()) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            epgFile.delete();
        }
        database = null;
        lock.unlock();

    }

    /**
     * Builds the comma-separated ? list for IN clauses, e.g. 3 gives ?,?,? and 0 gives an empty
     * string.
     */
    private static String placeholders(int count) {
        return joinValues(Collections.nCopies(count, "?"), ",", false);
    }

    /**
     * Joins the items and puts the separator only between them. With quote set, each value is
     * escaped and wrapped as an SQL string literal by DatabaseUtils.sqlEscapeString; placeholders
     * passes false, so the ? markers stay bare.
     */
    private static String joinValues(Collection<?> items, String separator, boolean quote) {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) {
            if (sb.length() != 0) {
                sb.append(separator);
            }
            if (quote) {
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(o)));
            } else {
                sb.append(o);
            }
        }
        return sb.toString();
    }

}
