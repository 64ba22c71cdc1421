/*
 * Reads a broadcast schedule from a SQLite file in the app's files directory, turns its rows into
 * Program objects, and can swap or delete that file. Every public reader that reaches the database
 * first waits out any IN_USE period on the shared DatabaseLock and sets LOCK. It then opens the
 * handle through openDatabase, builds SQL with a private builder and runs it through runQuery with
 * channel ids bound as ?1..?n. Broadcast rows are mapped with readBroadcast, and the lock is
 * released at the end. Dates enter and leave as milliseconds but are compared as whole seconds via
 * TIME_DIVISOR. Query and read exceptions are caught, so failures surface as empty lists, zero or
 * null rather than as exceptions.
 */
package app.epg.archive;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.text.format.Time;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EpgDatabase {

    private static final Logger LOG = LoggerFactory.getLogger(EpgDatabase.class);

    /**
     * Cursor column positions; each matches the order of the SELECT list shared by every broadcast
     * query builder below, so changing that list means renumbering these.
     */
    private static final int COLUMN_BROADCAST_ID = 0;
    private static final int COLUMN_CHANNEL_ID = 1;
    private static final int COLUMN_START_DATE = 2;
    private static final int COLUMN_END_DATE = 3;
    private static final int COLUMN_TITLE = 4;
    private static final int COLUMN_CATEGORY = 5;
    private static final int COLUMN_PICTURE = 6;
    private static final int COLUMN_IS_PRIME_TIME = 7;
    private static final int COLUMN_IS_LIVE = 8;
    private static final int COLUMN_NEXT_BROADCAST_ID = 9;
    private static final int COLUMN_IS_RESTARTABLE = 10;
    private static final int COLUMN_SUB_TITLE = 11;


    // Dates are stored in seconds in the database
    private static int TIME_DIVISOR = 1000;
    /**
     * Bare file name; openDatabase and deleteDatabase resolve it in the app's files directory,
     * while replaceDatabase resolves it beside the incoming file.
     */
    private String databaseFileName = "epg_db.sqlite";
    /**
     * Handle that openDatabase opens lazily and that replaceDatabase and deleteDatabase close
     * before removing the file.
     */
    SQLiteDatabase database;
    private Context context;
    /**
     * Prefix joined to each Picture value in readBroadcast; while empty, the stored value is used
     * as the image URL unchanged.
     */
    private String pictureBaseUrl = "";
    /**
     * Passed in rather than created here, so whoever constructs this object decides which lock
     * instance it shares.
     */
    private DatabaseLock databaseLock;

    /**
     * Only stores its arguments; the database is not opened until a reader or replaceDatabase
     * calls openDatabase.
     */
    public EpgDatabase(Context context, DatabaseLock databaseLock)
    {
        this.databaseLock = databaseLock;
        this.context = context;
    }

    /**
     * Builds the window around date for one channel. It unions up to numberOfProgrames broadcasts
     * starting after date, the one spanning date (both bounds inclusive), and up to
     * numberOfProgrames that ended before it, picked nearest first by DESC before LIMIT, then
     * sorts everything by StartDate. The channel id is not embedded; every ?1 takes the caller's
     * single binding. Example: hourly shows, limit 2, date 10:30 gives 08:00, 09:00, 10:00, 11:00
     * and 12:00.
     */
    private String buildAroundQuery(String channelId, long date, int numberOfProgrames){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )

                .append("(BroadcastId IN (" )
                .append("SELECT BroadcastId " )
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("StartDate>" + date/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate ")
                .append("LIMIT " + numberOfProgrames + " ) ")

                .append("OR BroadcastId = (SELECT BroadcastId FROM broadcasts WHERE ChannelId=?1 AND StartDate<=" + date/TIME_DIVISOR + " AND EndDate>=" + date/TIME_DIVISOR + " ) ")

                .append("OR BroadcastId IN (" )
                .append("SELECT BroadcastId " )
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("EndDate<" + date/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate DESC ")
                .append("LIMIT " + numberOfProgrames + " ) ")
                .append(")")
                .append("ORDER BY StartDate")

                .toString();
    }

    /**
     * One-row aggregate over all channels; the result is in seconds like every stored date.
     */
    private String buildMaxEndDateQuery(){
        return new StringBuilder()
                .append("SELECT MAX(EndDate) ")
                .append("FROM broadcasts")
                .toString();
    }
    /**
     * Moves the file at newDatabaseFilePath onto the database file name in that same directory,
     * then reopens. openDatabase looks in the files directory, so the new file must sit there for
     * the reopened handle to see it.
     */
    public void replaceDatabase(String newDatabaseFilePath){
        File newDatabase = new File(newDatabaseFilePath);
        String databaseFilePath = newDatabase.getParent() + File.separator + databaseFileName;
        File databaseFile = new File(databaseFilePath);

        try
        {
            // Blocks only while the lock reports IN_USE; an interrupt ends the wait early and the
            // swap goes ahead.
            databaseLock.waitWhileInUse();
        } catch (InterruptedException e)
        {
        }

        databaseLock.lock();

        // The open handle is closed before the delete because openDatabase reuses any handle that
        // is still open, which would keep using the old file instead of the renamed one.
        if(databaseFile.exists()){
            if (database != null && database.isOpen())
                database.close();
            databaseFile.delete();
        }

        newDatabase.renameTo(databaseFile);

        openDatabase();
        databaseLock.unlock();

    }
    /**
     * Applied when rows are read, so only Programs built after this call use the new prefix.
     */
    public void setPictureBaseUrl(String pictureBaseUrl){
        this.pictureBaseUrl = pictureBaseUrl;
    }

    /**
     * Returns true when a handle exists after the call: an already open handle is reused,
     * otherwise the file is opened read-write.
     */
    public boolean openDatabase(){
        final String databaseFilePath = context.getFilesDir() +File.separator+ databaseFileName;
        boolean opened = false;

        try
        {
            // Without CREATE_IF_NECESSARY a missing file cannot be opened, so after deleteDatabase
            // this throws and the catch leaves opened false.
            if(database == null || !database.isOpen())
                database = SQLiteDatabase.openDatabase(
                    databaseFilePath, null, SQLiteDatabase.OPEN_READWRITE);
            // Reached only when nothing was thrown, so true means the handle was just opened or
            // was already open.
            if(database != null)
                opened = true;
        }
        catch (RuntimeException e)
        {
            // the database stays unavailable
        }
        return opened;
    }

    /**
     * Runs the query and returns an empty cursor when it cannot be compiled or run.
     */
    private Cursor runQuery(String query, String[] args){
        try
        {
            // Every caller reaches this only after openDatabase returned true, so database holds
            // an open handle here.
            return database.rawQuery(query, args);
        }
        catch (RuntimeException e)
        {
            // A cursor with no columns and no rows, so a caller's moveToNext loop runs zero times
            // and its finally block still has something to close.
            return new MatrixCursor(new String[0]);
        }
    }

    /**
     * Distinct non-empty Category values across all channels, in whatever order SQLite returns
     * them, since the query has no ORDER BY.
     */
    public List<String> getCategories(){
        try
        {
            databaseLock.waitWhileInUse();
        } catch (InterruptedException e)
        {
        }
        // When the lock was READY, LOCK is set before openDatabase and cleared after the cursor is
        // closed, so it covers the open, the query and every row read.
        databaseLock.lock();
        List<String> categories = new ArrayList<>();
        if(openDatabase()){
            String query = "select distinct Category from broadcasts";
            Cursor categoriesCursor = runQuery(query, null);
            try
            {
                while (categoriesCursor.moveToNext())
                {
                    String category = categoriesCursor.getString(0);
                    // TextUtils.isEmpty covers both null and empty, so NULL categories never reach
                    // the list.
                    if(!TextUtils.isEmpty(category))
                        categories.add(category);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                categoriesCursor.close();
            }
        }
        databaseLock.unlock();
        return categories;
    }

    /**
     * Collects each channel's getLogoUrl() value, the same value the single-channel readers bind
     * against ChannelId. Input order and duplicates are kept, and list positions become the ?1..?n
     * bindings.
     */
    private List<String> getChannelIds(List<Channel> channels){
        List<String> ids = new ArrayList<>();
        for (Channel channel:channels){
            ids.add(channel.getLogoUrl());
        }
        return ids;
    }

    /**
     * Selects one channel's broadcasts overlapping [startDate, endDate] with touching ends
     * included. Example: for 20:00-22:00, shows 19:00-20:00 and 22:00-23:00 are returned as well
     * as 21:00-21:30.
     */
    private String buildRangeQuery(String channelId, long startDate, long endDate){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("StartDate<=" + endDate/TIME_DIVISOR + " " )
                .append("AND " )
                .append("EndDate>=" + startDate/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate")

                .toString();
    }


    /**
     * Anchors on the channel's prime-time broadcast lying wholly inside [startDate, endDate). It
     * returns that broadcast with up to numberOfProgrames starting before it (nearest first via
     * DESC before LIMIT) and up to numberOfProgrames ending after it. The three scalar subqueries
     * repeat the same anchor condition. When no prime-time broadcast qualifies they yield NULL,
     * every comparison fails and no rows come back.
     */
    private String buildPrimeTimeNeighborsQuery(String channelId, long startDate, long endDate, int numberOfProgrames){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )

                .append("(BroadcastId IN (" )
                .append("SELECT BroadcastId " )
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("StartDate < (SELECT StartDate FROM broadcasts WHERE ChannelId=?1 AND IsPrimeTime1=1 AND StartDate>=" + startDate / TIME_DIVISOR + " AND EndDate<" + endDate / TIME_DIVISOR + " ) ")
                .append("ORDER BY StartDate DESC " )
                .append("LIMIT " + numberOfProgrames + " ) ")
                .append("OR BroadcastId = (SELECT BroadcastId FROM broadcasts WHERE ChannelId=?1 AND IsPrimeTime1=1 AND StartDate>=" + startDate / TIME_DIVISOR + " AND EndDate<" + endDate / TIME_DIVISOR + " ) ")

                .append("OR BroadcastId IN (" )
                .append("SELECT BroadcastId " )
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("EndDate > (SELECT EndDate FROM broadcasts WHERE ChannelId=?1 AND IsPrimeTime1=1 AND StartDate>=" + startDate / TIME_DIVISOR + " AND EndDate<" + endDate / TIME_DIVISOR + " ) ")
                .append("ORDER BY StartDate " )
                .append("LIMIT " + numberOfProgrames + " ) ")
                .append(") ")

                .append("ORDER BY StartDate")
                .toString();
    }

    /**
     * Up to limit broadcasts starting strictly before date, picked nearest first; rows come back
     * in descending StartDate order, not chronologically.
     */
    private String buildPreviousQuery(String channelId, long date, int limit){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE " )
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("StartDate < " + date/TIME_DIVISOR + " ")
                .append("ORDER BY StartDate DESC " )
                .append("LIMIT " + limit + " ")

                .toString();
    }

    /**
     * Broadcasts spanning date with both bounds inclusive; at a boundary second where one show
     * ends and the next starts, both match and the earlier one sorts first.
     */
    private String buildCurrentQuery(String channelId, long date){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("StartDate<=" + date/TIME_DIVISOR + " " )
                .append("AND " )
                .append("EndDate>=" + date/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate")

                .toString();
    }
    /**
     * Same spanning test as buildCurrentQuery across several channels; the IN list is ?1..?n,
     * bound by position from the id array, so that array's length must equal channelIds.size().
     */
    private String buildCurrentForChannelsQuery(List<String> channelIds, long date){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId IN (" + buildPlaceholders(channelIds.size()) + ") ")
                .append("AND " )
                .append("StartDate<=" + date/TIME_DIVISOR + " " )
                .append("AND " )
                .append("EndDate>=" + date/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate")

                .toString();
    }


    /**
     * Prime-time broadcasts of one channel overlapping [startTime, endTime], inclusive at both
     * ends, so a prime-time show that began before startTime and is still running is included.
     */
    private String buildOverlappingPrimeTimeQuery(String channelId, long startTime, long endTime){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("StartDate<=" + endTime/TIME_DIVISOR + " " )
                .append("AND " )
                .append("EndDate>=" + startTime/TIME_DIVISOR + " " )
                .append("AND " )
                .append("IsPrimeTime1=1 ")
                .append("ORDER BY StartDate")

                .toString();
    }

    /**
     * Matches Category containing category anywhere. sqlEscapeString quotes the pattern and
     * doubles single quotes, but % and _ inside category still act as LIKE wildcards, and SQLite's
     * LIKE ignores ASCII case. Example: News becomes the literal '%News%'; liveOnly adds IsLive=1.
     */
    private String buildCategorySearchQuery(String category, boolean liveOnly){
        StringBuilder query = new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("Category LIKE " + DatabaseUtils.sqlEscapeString("%" + category + "%") + " ");
        if(liveOnly)
            query.append("AND ")
                    .append("IsLive=1" + " ");
        query.append("ORDER BY StartDate");

        return query.toString();
    }


    /**
     * Latest EndDate over the whole table, converted to milliseconds; stays 0 when the database
     * cannot be opened or the query fails. Example: a stored 1700000000 yields 1700000000000.
     */
    public long getMaxEndDate(){
        System.currentTimeMillis();
        try
        {
            databaseLock.waitWhileInUse();
        } catch (InterruptedException e)
        {
        }
        databaseLock.lock();
        System.currentTimeMillis();

        long maxDate = 0;
        if(openDatabase()){
            String query = buildMaxEndDateQuery();
            Cursor maxDateCursor = runQuery(query, null);
            try
            {
                // An aggregate query produces a single row, so this body runs at most once.
                while (maxDateCursor.moveToNext())
                {
                    maxDate = maxDateCursor.getLong(0) * TIME_DIVISOR;
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                maxDateCursor.close();
            }
        }
        databaseLock.unlock();
        return maxDate;
    }
    /**
     * Takes date in milliseconds and compares it in whole seconds. Without a channel or with an
     * empty getLogoUrl() the lock is never touched and an empty list is returned.
     */
    public List<Program> getBroadcastsAround(Channel channel, long date, int limit){
        System.currentTimeMillis();
        List<Program> broadcasts = new ArrayList<>();
        if(channel != null && !TextUtils.isEmpty(channel.getLogoUrl())){
            try
            {
                databaseLock.waitWhileInUse();
            } catch (InterruptedException e)
            {
            }
            databaseLock.lock();
            System.currentTimeMillis();
            if(openDatabase()){
                String query = buildAroundQuery(channel.getLogoUrl(), date, limit);
                // The one-element array fills every ?1 in the query, which appears four times.
                Cursor broadcastsCursor = runQuery(query, new String[]{channel.getLogoUrl()});
                try
                {
                    while (broadcastsCursor.moveToNext())
                    {
                        // Passing the channel also copies its title, images and hidden flag into
                        // each Program.
                        Program broadcast = readBroadcast(broadcastsCursor, channel);
                        broadcasts.add(broadcast);
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    broadcastsCursor.close();
                }
            }
            databaseLock.unlock();
        }
        return broadcasts;
    }

    /**
     * Finds the earliest-starting prime-time broadcast overlapping the current local day, 00:00:00
     * to 23:59:59. Because overlap is tested, a prime-time show running from 23:30 yesterday to
     * 00:30 today comes ahead of today's own. Returns null when nothing matches or the channel has
     * no id.
     */
    @WorkerThread
    public Program getFirstBroadcastOfToday(@NonNull Channel channel){
        Program firstBroadcast = null;
        if(channel != null && !TextUtils.isEmpty(channel.getLogoUrl())){
            try
            {
                databaseLock.waitWhileInUse();
            } catch (InterruptedException e)
            {
            }
            databaseLock.lock();
            List<Program> broadcasts = new ArrayList<>();
            if(openDatabase()){
                Time today_time = new Time();
                today_time.setToNow();

                // Time.set takes second, minute and hour first; zeroing them while keeping the
                // date from setToNow gives local midnight.
                today_time.set(0, 0, 0, today_time.monthDay, today_time.month, today_time.year);
                long time = today_time.toMillis(false);
                // The end bound is one second before the next midnight, not the midnight itself.
                today_time.set(59, 59, 23, today_time.monthDay, today_time.month, today_time.year);
                long endTime = today_time.toMillis(false);

                String query = buildOverlappingPrimeTimeQuery(channel.getLogoUrl(), time, endTime);
                Cursor broadcastsCursor = runQuery(query, new String[]{channel.getLogoUrl()});
                try
                {
                    while (broadcastsCursor.moveToNext())
                    {
                        Program broadcast = readBroadcast(broadcastsCursor, channel);
                        broadcasts.add(broadcast);
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    broadcastsCursor.close();
                }
            }
            databaseLock.unlock();
            // Rows are ordered by StartDate, so index 0 is the earliest.
            if(broadcasts.size() > 0)
                firstBroadcast = broadcasts.get(0);
        }
        return firstBroadcast;
    }

    /**
     * Broadcast on air now for one channel, or null when none spans the current second or the
     * channel has no id.
     */
    @WorkerThread
    public Program getCurrentBroadcast(@NonNull Channel channel)
    {
        Program broadcast = null;
        if(channel != null && !TextUtils.isEmpty(channel.getLogoUrl()))
        {
            try
            {
                databaseLock.waitWhileInUse();
            }
            catch(InterruptedException e)
            {
            }

            databaseLock.lock();
            List<Program> broadcasts = new ArrayList<>();
            if(openDatabase())
            {
                // The clock is read once, so every bound in the query uses the same second.
                String query = buildCurrentQuery(channel.getLogoUrl(), System.currentTimeMillis());
                Cursor broadcastsCursor = runQuery(query, new String[]{channel.getLogoUrl()});
                try
                {
                    while(broadcastsCursor.moveToNext())
                    {
                        Program currentBroadcast = readBroadcast(broadcastsCursor, channel);
                        broadcasts.add(currentBroadcast);
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    broadcastsCursor.close();
                }
            }
            databaseLock.unlock();

            if(broadcasts.size() > 0)
            {
                broadcast = broadcasts.get(0);
            }
        }
        return broadcast;
    }

    /**
     * Prime-time broadcasts lying wholly inside the range: StartDate at or after startDate and
     * EndDate strictly before endDate. Unlike buildOverlappingPrimeTimeQuery, a show crossing
     * either edge is left out.
     */
    private String buildPrimeTimeWithinQuery(String channelId, long startDate, long endDate){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND IsPrimeTime1=1 ")
                .append("AND " )
                .append("StartDate>=" + startDate/TIME_DIVISOR)
                .append(" AND " )
                .append("EndDate<" + endDate/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate")

                .toString();
    }

    /**
     * Prime-time broadcasts overlapping today for all given channels, merged and ordered by
     * StartDate rather than grouped by channel. An empty list yields null, not an empty list, and
     * returns before the lock is touched. The Programs carry no channel details.
     */
    @WorkerThread
    public List<Program> getTodayBroadcasts(@NonNull List<Channel> channels){
        if(channels.isEmpty()){
            return null;
        }
        try
        {
            databaseLock.waitWhileInUse();
        } catch (InterruptedException e)
        {
        }
        databaseLock.lock();
        List<Program> broadcasts = new ArrayList<>();
        if(openDatabase()){
            Time today_time = new Time();
            today_time.setToNow();

            today_time.set(0, 0, 0, today_time.monthDay, today_time.month, today_time.year);
            long time = today_time.toMillis(false);
            today_time.set(59, 59, 23, today_time.monthDay, today_time.month, today_time.year);
            long endTime = today_time.toMillis(false);

            List<String> channelIds = getChannelIds(channels);
            // Channel ids are bound as ?1..?n in list order; the day bounds are inlined as
            // seconds.
            String query = buildPrimeTimeForChannelsQuery(channelIds, time, endTime);
            Cursor broadcastsCursor = runQuery(query, channelIds.toArray(new String[0]));
            try
            {
                while (broadcastsCursor.moveToNext())
                {
                    Program broadcast = readBroadcast(broadcastsCursor);
                    broadcasts.add(broadcast);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                broadcastsCursor.close();
            }
        }
        databaseLock.unlock();
        return broadcasts;
    }

    /**
     * Broadcasts on air now for all given channels; as in getTodayBroadcasts, empty input gives
     * null and results carry no channel title, images or hidden flag.
     */
    @WorkerThread
    public List<Program> getCurrentBroadcasts(@NonNull List<Channel> channels){
        if(channels.isEmpty()){
            return null;
        }
        try
        {
            databaseLock.waitWhileInUse();
        } catch (InterruptedException e)
        {
        }
        databaseLock.lock();
        List<Program> broadcasts = new ArrayList<>();
        if(openDatabase()){
            List<String> channelIds = getChannelIds(channels);
            String query = buildCurrentForChannelsQuery(channelIds, System.currentTimeMillis());
            Cursor broadcastsCursor = runQuery(query, channelIds.toArray(new String[0]));
            try
            {
                while (broadcastsCursor.moveToNext())
                {
                    Program broadcast = readBroadcast(broadcastsCursor);
                    broadcasts.add(broadcast);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                broadcastsCursor.close();
            }
        }
        databaseLock.unlock();

        return broadcasts;
    }

    /**
     * Up to limit broadcasts ending strictly after date, in StartDate order.
     * getBroadcastsAroundStartOfDay passes the anchor's end time, so the anchor, whose EndDate
     * equals that value, is excluded, while a show overlapping its end is kept.
     */
    private String buildUpcomingQuery(String channelId, long date, int limit){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("EndDate > " + date/TIME_DIVISOR + " " )
                .append("ORDER BY StartDate ")
                .append("LIMIT " + limit + " ")

                .toString();
    }

    /**
     * Follows the NextBroadcastId link of the broadcast spanning date: the inner query reads that
     * id and the outer one fetches the row it names, still restricted to the same channel.
     */
    private String buildNextQuery(String channelId, long date){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ")
                .append("ChannelId=?1 ")
                .append("AND " )
                .append("BroadcastId=( SELECT NextBroadcastId FROM broadcasts WHERE ChannelId=?1 AND StartDate<=" + date/TIME_DIVISOR + " AND EndDate>=" + date/TIME_DIVISOR + " ) ")
                .append("ORDER BY StartDate")
                .toString();
    }

    /**
     * The placeholder list appears twice with the same ?1..?n numbers, so one array of bindings
     * fills both. The inner subquery yields the NextBroadcastId of each listed channel's current
     * broadcast, so one next broadcast per channel is returned.
     */
    private String buildNextForChannelsQuery(List<String> channelIds, long date){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ChannelId IN (" + buildPlaceholders(channelIds.size()) + ") ")
                .append("AND " )
                .append("BroadcastId IN ( SELECT NextBroadcastId FROM broadcasts WHERE ChannelId IN (" + buildPlaceholders(channelIds.size()) + ") AND StartDate<=" + date/TIME_DIVISOR + " AND EndDate>=" + date/TIME_DIVISOR + " ) ")
                .append("ORDER BY StartDate")
                .toString();
    }

    /**
     * Prime-time broadcasts of the listed channels overlapping [startDate, endDate], touching ends
     * included; the channel IN list is bound by position.
     */
    private String buildPrimeTimeForChannelsQuery(List<String> channelIds, long startDate, long endDate){
        return new StringBuilder()
                .append("SELECT DISTINCT ")
                .append("BroadcastId, ChannelId, StartDate, EndDate, Title, Category, Picture, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle ")
                .append("FROM broadcasts ")
                .append("WHERE ChannelId IN (" + buildPlaceholders(channelIds.size()) + ") ")
                .append("AND " )
                .append("StartDate<=" + endDate/TIME_DIVISOR + " " )
                .append("AND " )
                .append("EndDate>=" + startDate/TIME_DIVISOR + " " )
                .append("AND IsPrimeTime1=1 ")
                .append("ORDER BY StartDate")

                .toString();
    }

    /**
     * Broadcasts of one channel overlapping the range, in StartDate order, with both bounds
     * truncated to whole seconds. Without a usable channel id the list stays empty and the lock is
     * not touched.
     */
    public List<Program> getBroadcastsBetween(Channel channel, long startDate, long endDate){
        System.currentTimeMillis();
        List<Program> broadcasts = new ArrayList<>();
        if(channel != null && !TextUtils.isEmpty(channel.getLogoUrl())){
            try
            {
                databaseLock.waitWhileInUse();
            } catch (InterruptedException e)
            {
            }
            databaseLock.lock();
            System.currentTimeMillis();
            if(openDatabase()){
                String query = buildRangeQuery(channel.getLogoUrl(), startDate, endDate);
                Cursor broadcastsCursor = runQuery(query, new String[]{channel.getLogoUrl()});
                try
                {
                    while (broadcastsCursor.moveToNext())
                    {
                        Program broadcast = readBroadcast(broadcastsCursor, channel);
                        broadcasts.add(broadcast);
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    broadcastsCursor.close();
                }
            }
            databaseLock.unlock();
        }
        return broadcasts;
    }

    /**
     * Builds a day view around the last prime-time broadcast lying wholly inside the local day
     * that contains date. Three queries run under one LOCK period: the anchor, up to limit
     * broadcasts starting before it, then up to limit ending after it.
     */
    public List<Program> getBroadcastsAroundStartOfDay(Channel channel, long date, int limit){
        System.currentTimeMillis();
        List<Program> broadcasts = new ArrayList<>();
        if(channel != null && !TextUtils.isEmpty(channel.getLogoUrl())){
            try
            {
                databaseLock.waitWhileInUse();
            } catch (InterruptedException e)
            {
            }
            databaseLock.lock();
            System.currentTimeMillis();
            Time startOfDay = new Time();
            startOfDay.set(date);
            // Keeps the calendar date of date and moves to local midnight; the end bound then adds
            // a fixed 86,400,000 ms (24*60*60*1000).
            startOfDay.set(0, 0, 0, startOfDay.monthDay, startOfDay.month, startOfDay.year);
            long startTime = startOfDay.toMillis(false);
            long endTime = startTime + 24 * 60 * 60 * 1000;
            if(openDatabase()){
                String query = buildPrimeTimeWithinQuery(channel.getLogoUrl(), startTime, endTime);
                Cursor broadcastsCursor = runQuery(query, new String[]{channel.getLogoUrl()});
                Program broadcast = null;
                try
                {
                    // Each row overwrites broadcast, so the anchor is the row with the latest
                    // StartDate; with no row it stays null and the empty list is returned.
                    while (broadcastsCursor.moveToNext())
                    {
                        broadcast = readBroadcast(broadcastsCursor, channel);
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    broadcastsCursor.close();
                }
                if(broadcast != null){
                    // The anchor's start time was built in readBroadcast as stored seconds times
                    // 1000, so the seconds division restores the stored value and StartDate < it
                    // leaves the anchor out.
                    String previousQuery = buildPreviousQuery(channel.getLogoUrl(), broadcast.getStartTime(), limit);
                    Cursor previousBroadcastsCursor = runQuery(previousQuery, new String[]{channel.getLogoUrl()});
                    try
                    {
                        while (previousBroadcastsCursor.moveToNext())
                        {
                            Program prevBroadcast = readBroadcast(previousBroadcastsCursor, channel);
                            // Previous rows arrive newest first, so the final list is not
                            // chronological. Example: with hourly shows, limit 2 and an anchor at
                            // 20:00, the list is 19:00, 18:00, 20:00, 21:00, 22:00.
                            broadcasts.add(prevBroadcast);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        previousBroadcastsCursor.close();
                    }

                    broadcasts.add(broadcast);
                    String upcomingQuery = buildUpcomingQuery(channel.getLogoUrl(), broadcast.getEndTime(), limit);
                    Cursor upcomingBroadcastsCursor = runQuery(upcomingQuery, new String[]{channel.getLogoUrl()});
                    try
                    {
                        while (upcomingBroadcastsCursor.moveToNext())
                        {
                            Program upcBroadcast = readBroadcast(upcomingBroadcastsCursor, channel);
                            broadcasts.add(upcBroadcast);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        upcomingBroadcastsCursor.close();
                    }
                }
            }
            databaseLock.unlock();
        }
        return broadcasts;
    }

    /**
     * Searches every channel by category substring; nothing is bound because the pattern is
     * inlined as an escaped literal, and the Programs carry no channel details.
     */
    public List<Program> getBroadcastsByCategory(String category, boolean withLiveOnly){
        System.currentTimeMillis();
        List<Program> broadcasts = new ArrayList<>();

        try
        {
            databaseLock.waitWhileInUse();
        } catch (InterruptedException e)
        {
        }
        databaseLock.lock();
        System.currentTimeMillis();
        if(openDatabase()){
            String query = buildCategorySearchQuery(category, withLiveOnly);
            Cursor broadcastsCursor = runQuery(query, null);
            try
            {
                while (broadcastsCursor.moveToNext())
                {
                    Program broadcast = readBroadcast(broadcastsCursor);
                    broadcasts.add(broadcast);
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                broadcastsCursor.close();
            }
        }
        databaseLock.unlock();
        return broadcasts;
    }

    /**
     * Channel-less variant for multi-channel results; the channel title, images and hidden flag
     * are left unset on the Program.
     */
    private Program readBroadcast(Cursor broadcastsCursor) {
        return readBroadcast(broadcastsCursor, null);
    }

    /**
     * Maps the current cursor row by the COLUMN_ indexes; dates are multiplied back to
     * milliseconds, and each integer flag becomes true only when it is exactly 1.
     */
    private Program readBroadcast(Cursor broadcastsCursor, Channel channel) {
        Program broadcast;
        List<Image> images;
        // An empty or null Picture gives a null image list rather than an empty one. Otherwise two
        // LANDSCAPE entries come from the same value. With pictureBaseUrl B and Picture p.jpg they
        // are Bp.jpg and Bp.jpg?h=360&w=640. With no base URL both are just p.jpg, without the
        // size query.
        if(!TextUtils.isEmpty(broadcastsCursor.getString(COLUMN_PICTURE)))
        {
            images = new ArrayList<>();
            images.add(Image.builder()
                    .withType(Image.ImageType.LANDSCAPE)
                    .withUrl(TextUtils.isEmpty(pictureBaseUrl) ? broadcastsCursor.getString(COLUMN_PICTURE) : pictureBaseUrl + broadcastsCursor.getString(COLUMN_PICTURE))
                    .build());
            images.add(Image.builder()
                    .withType(Image.ImageType.LANDSCAPE_SMALL)
                    .withUrl(TextUtils.isEmpty(pictureBaseUrl) ? broadcastsCursor.getString(COLUMN_PICTURE) : pictureBaseUrl + broadcastsCursor.getString(COLUMN_PICTURE) + "?h=360&w=640")
                    .build());

        }
        else
        {
            images = null;
        }

        // The two builders differ only in the channel fields added in the else branch.
        if(channel == null){
            broadcast = Program.newBuilder()
                    .channelId(broadcastsCursor.getString(COLUMN_CHANNEL_ID))
                    .setId(broadcastsCursor.getString(COLUMN_BROADCAST_ID))
                    .setStartTime(broadcastsCursor.getLong(COLUMN_START_DATE)*(TIME_DIVISOR))
                    .setEndTime(broadcastsCursor.getLong(COLUMN_END_DATE)*(TIME_DIVISOR))
                    .setTitle(broadcastsCursor.getString(COLUMN_TITLE))
                    .setSubtitle(broadcastsCursor.getString(COLUMN_SUB_TITLE))
                    .category(broadcastsCursor.getString(COLUMN_CATEGORY))
                    .setImages(images)
                    .primeTime(broadcastsCursor.getInt(COLUMN_IS_PRIME_TIME) == 1)
                    .live(broadcastsCursor.getInt(COLUMN_IS_LIVE) == 1)
                    .setRestartable(broadcastsCursor.getInt(COLUMN_IS_RESTARTABLE) == 1)
                    .build();
        }
        else
        {
            broadcast = Program.newBuilder()
                    .channelId(broadcastsCursor.getString(COLUMN_CHANNEL_ID))
                    .setId(broadcastsCursor.getString(COLUMN_BROADCAST_ID))
                    .setStartTime(broadcastsCursor.getLong(COLUMN_START_DATE) * (TIME_DIVISOR))
                    .setEndTime(broadcastsCursor.getLong(COLUMN_END_DATE) * (TIME_DIVISOR))
                    .setTitle(broadcastsCursor.getString(COLUMN_TITLE))
                    .setSubtitle(broadcastsCursor.getString(COLUMN_SUB_TITLE))
                    .category(broadcastsCursor.getString(COLUMN_CATEGORY))
                    .setImages(images)
                    .primeTime(broadcastsCursor.getInt(COLUMN_IS_PRIME_TIME) == 1)
                    .live(broadcastsCursor.getInt(COLUMN_IS_LIVE) == 1)
                    .setRestartable(broadcastsCursor.getInt(COLUMN_IS_RESTARTABLE) == 1)
                    .channelTitle(channel.getTitle())
                    .channelImages(channel.getImages())
                    .channelHidden(channel.isHidden())
                    .build();
        }

        return broadcast;
    }

    /**
     * Broadcast that the current broadcast's NextBroadcastId points to on this channel, or null
     * when nothing spans now or the link names no such row.
     */
    @WorkerThread
    public Program getNextBroadcast(@NonNull Channel channel)
    {
        Program broadcast = null;
        if(channel != null && !TextUtils.isEmpty(channel.getLogoUrl()))
        {
            try
            {
                databaseLock.waitWhileInUse();
            }
            catch(InterruptedException e)
            {
            }

            databaseLock.lock();
            List<Program> broadcasts = new ArrayList<>();
            if(openDatabase())
            {
                String query = buildNextQuery(channel.getLogoUrl(), System.currentTimeMillis());
                Cursor broadcastsCursor = runQuery(query, new String[]{channel.getLogoUrl()});
                try
                {
                    while(broadcastsCursor.moveToNext())
                    {
                        Program currentBroadcast = readBroadcast(broadcastsCursor, channel);
                        broadcasts.add(currentBroadcast);
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    broadcastsCursor.close();
                }
            }
            databaseLock.unlock();

            if(broadcasts.size() > 0)
            {
                broadcast = broadcasts.get(0);
            }
        }
        return broadcast;
    }

    /**
     * Next broadcast for each listed channel, merged and sorted by StartDate; an empty list
     * returns null before any locking, and no channel details are set.
     */
    @WorkerThread
    public List<Program> getNextBroadcasts(@NonNull List<Channel> channels)
    {
        if(channels.isEmpty())
        {
            return null;
        }
        try
        {
            databaseLock.waitWhileInUse();
        }
        catch(InterruptedException e)
        {
        }
        databaseLock.lock();
        List<Program> broadcasts = new ArrayList<>();
        if(openDatabase())
        {
            List<String> channelIds = getChannelIds(channels);
            String query = buildNextForChannelsQuery(channelIds, System.currentTimeMillis());

            Cursor broadcastsCursor = runQuery(query, channelIds.toArray(new String[0]));
            try
            {
                while(broadcastsCursor.moveToNext())
                {
                    Program broadcast = readBroadcast(broadcastsCursor);
                    broadcasts.add(broadcast);
                }
            }
            catch(Exception e)
            {
            }
            finally
            {
                broadcastsCursor.close();
            }
        }
        databaseLock.unlock();
        return broadcasts;
    }

    /**
     * Under LOCK, closes and removes the database file in the files directory and drops the
     * handle. Later readers then find openDatabase returning false and produce empty or null
     * results until a file is put back.
     */
    public void deleteDatabase()
    {
        try
        {
            databaseLock.waitWhileInUse();
        }
        catch(InterruptedException e)
        {
        }
        databaseLock.lock();
        final String databaseFilePath = context.getFilesDir() +File.separator+ databaseFileName;

        File f = new File(databaseFilePath);
        if( f.exists())
        {
            if(database != null && database.isOpen())
            {
                database.close();
            }
            f.delete();
        }

        // Cleared even when no file existed, so the next openDatabase tries a fresh open instead
        // of reusing a handle.
        database = null;
        databaseLock.unlock();
    }

    /**
     * Join multiple values into a string using the specified separator and
     * optional escaping. Example:
     * <code>joinValues(Arrays.asList("x", "y", "z"), ",", false)</code> will
     * result in the string "x,y,z" being returned.
     * @param values Values to be joined
     * @param separator Separator
     * @param escapeStrings If true, the SQL escapes every object in <code>values</code> that
     *                      uses {@link DatabaseUtils#sqlEscapeString}
     * @return A string joined with the separator
     */
    private static String buildPlaceholders(int count) {
        // Builds numbered SQLite placeholders: count 3 gives ?1,?2,?3 and count 0 an empty string.
        // The multi-channel readers return null on an empty list first, so their IN lists are
        // never empty.
        final StringBuilder placeholders = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            if (i > 1) {
                placeholders.append(",");
            }
            placeholders.append("?").append(i);
        }
        return placeholders.toString();
    }

    /**
     * Joins values with separator. When escapeStrings is true, each value is turned to text and
     * quoted by sqlEscapeString, so x and it's become 'x' and 'it''s'. A null element is written
     * as null, or as 'null' when escaped.
     */
    private static String joinValues(final Collection<?> values, final String separator,
                                     final boolean escapeStrings) {
        final StringBuilder valuesString = new StringBuilder();
        for (final Object o : values) {
            if (valuesString.length() != 0) {
                valuesString.append(separator);
            }
            if (escapeStrings) {
                valuesString.append(DatabaseUtils.sqlEscapeString(String.valueOf(o)));
            } else {
                valuesString.append(o);
            }
        }
        return valuesString.toString();
    }
}
