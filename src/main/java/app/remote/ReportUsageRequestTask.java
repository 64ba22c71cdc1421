/*
 * Collects stored sessions and their tags into a ReportUsageRequest, trimming them so that one
 * report holds a bounded amount of data. loadSessions reads recent sessions from the tag DAO. It
 * keeps ten ordinary sessions at most, plus sessions carrying poll tags, and trims the tags of
 * heavy sessions while keeping poll tags; it also emits statistics events about pending and
 * dropped data. call() wraps the sessions with device, OS, application and network details. When
 * nothing can be reported or a step fails, stored sessions and tags are flushed and
 * NoSessionsException is thrown.
 */
package app.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.core.SunDatabaseHolder;
import app.core.services.R;
import app.core.services.SettingsAccessor;
import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;
import app.info2.NetworkInfoProvider;
import app.info2.OsInfoProvider;
import app.util.format.DateFormatter;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.database.SessionTagDao;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.Tag;
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Callable building a report usage request from the stored sessions.
 * This action must performed from a background thread.
 */
class ReportUsageRequestTask implements Callable<ReportUsageRequest> {

    private static final Logger log = LoggerFactory.getLogger(ReportUsageRequestTask.class);

    /**
     * Denominator of the ratio reported for dropped tags; the trimming threshold itself is the 200
     * checked in loadSessions.
     */
    private static final int TAG_LIMIT = 100;

    @NonNull
    private final CacheConfig appContext;

    @NonNull
    private final SunDatabaseHolder dbHolder;

    @NonNull
    private final DeviceInfoProvider deviceInfo;

    @NonNull
    private final ApplicationInfoProvider applicationInfo;

    ReportUsageRequestTask(@NonNull CacheConfig appContext,
                           @NonNull SunDatabaseHolder dbHolder,
                           @NonNull DeviceInfoProvider deviceInfoProvider,
                           @NonNull ApplicationInfoProvider applicationInfoProvider) {
        this.appContext = appContext;
        this.dbHolder = dbHolder;
        this.deviceInfo = deviceInfoProvider;
        this.applicationInfo = applicationInfoProvider;
    }

    @NonNull
    @WorkerThread
    private ReportUsageRequest buildRequest(@NonNull List<Session> sessions,
                                            @NonNull DeviceInfoProvider deviceInfoProvider,
                                            @NonNull ApplicationInfoProvider applicationInfoProvider) {

        ReportUsageRequest request = new ReportUsageRequest();
        request.setDevice(deviceInfoProvider.buildDevice());
        request.setOs(new OsInfoProvider(appContext.context).buildOs());
        request.setApplication(applicationInfoProvider.buildApplicationWithPush(false));
        request.setNetwork(new NetworkInfoProvider(appContext.context).buildNetwork());
        request.setSessions(sessions);
        request.setTs(DateFormatter.formatTimestamp(System.currentTimeMillis()));

        return request;
    }

    /**
     * Priority items missing from the list are put first in it
     * @param ordered List which require order modifications
     * @param priorities ordered list containing items to put first in first ordered list
     */
    @WorkerThread
    private static void mergeSessions(@NonNull List<Session> ordered, @NonNull List<Session> priorities) {
        // Walking priorities backwards while inserting at index 0 keeps their order. Example:
        // ordered [C], priorities [A, B]: B gives [B, C], then A gives [A, B, C]. Items already
        // present stay where they are.
        for (int i = priorities.size() - 1; i >= 0; i--) {
            Session key = priorities.get(i);
            if (!ordered.contains(key)) {
                ordered.add(0, key);
            }
        }
    }

    @Override
    @WorkerThread
    public ReportUsageRequest call() throws NoSessionsException {

        final SunDatabase database = dbHolder.getDatabase();

        // Any failure, including the empty-sessions case thrown just below, lands in the catch.
        try {
            List<Session> sessions = loadSessions(appContext.context, database.getTagDao());

            if (sessions.isEmpty()) {
                throw new NoSessionsException();
            }

            return buildRequest(sessions, deviceInfo, applicationInfo);
        } catch (Throwable e) {
            // Everything stored up to now is deleted so the same data is not retried. The caller
            // always receives NoSessionsException, whatever the original cause was.
            long startTime = System.currentTimeMillis();

            // Flush session and tags
            database.getTagDao().deleteSessionsUpTo(startTime);
            database.getTagDao().deleteTagsUpTo(startTime);

            throw new NoSessionsException();
        }
    }

    @WorkerThread
    private static void mergeTags(@NonNull List<Tag> original, @NonNull List<Tag> priorities) {
        int priorityAdded = 0;
        // Same backward insertion as mergeSessions, counting how many priority tags were added.
        for (int i = priorities.size() - 1; i >= 0; i--) {
            Tag key = priorities.get(i);
            if (!original.contains(key)) {
                original.add(0, key);
                priorityAdded++;
            }
        }

        // Remove as many non priority tags as priority tags were added
        Iterator<Tag> iterator = original.iterator();
        // Removes the earliest non-priority tags, one per added priority tag, so the list returns
        // to its original size. Example: 200 tags plus 3 missing priority tags give 203, then the
        // first 3 non-priority tags are dropped, leaving 200. The inserted tags sit at the front
        // but are skipped because they are in priorities.
        while (iterator.hasNext() && priorityAdded > 0) {
            if (!priorities.contains(iterator.next())) {
                iterator.remove();
                priorityAdded--;
            }
        }
    }

    @NonNull
    @WorkerThread
    private static List<Session> loadSessions(
            @NonNull Context appContext,
            @NonNull SessionTagDao dao
    ) {
        final List<Session> sessions = new ArrayList<>();
        final List<Session> pendingSessions = dao.getRecentSessions();

        if (!pendingSessions.isEmpty()) {
            // Reports the number of pending sessions as an explicit statistics event.
            SettingsAccessor.getSettings().onEvent(
                    Event.builder()
                            .setType(appContext.getString(R.string.dalrera_core_stat_type))
                            .setKey(appContext.getString(R.string.dalrera_core_stat_key_session_pending))
                            .setValue(Integer.toString(pendingSessions.size()))
                            .setExplicitReport(true)
                            .build()
            );

            // Ten sessions are kept before any are dropped. For example, 14 pending sessions
            // report 4 ignored.
            int ignoredSession = pendingSessions.size() - 10;
            if (ignoredSession > 0) {
                SettingsAccessor.getSettings().onEvent(
                        Event.builder()
                                .setType(appContext.getString(R.string.dalrera_core_stat_type))
                                .setKey(appContext.getString(R.string.dalrera_core_stat_key_session_ignored))
                                .setValue(Integer.toString(ignoredSession))
                                .setExplicitReport(true)
                                .build()
                );
            }
        }

        List<Session> priorities = new ArrayList<>();
        // Priority sessions are looked up only when more than ten are pending, since otherwise
        // none are dropped. Merged ones go to the front of the list.
        if (pendingSessions.size() > 10) {
            priorities.addAll(
                    dao.getSessionsByTagType("polls_nps")
            );
            priorities.addAll(
                    dao.getSessionsByTagType("polls_redirect_to_store")
            );
            mergeSessions(pendingSessions, priorities);
        } else {
            priorities = new ArrayList<>();
        }

        // Computed after merging, so added priority sessions raise the count. Example: 12 pending
        // plus 2 new priority sessions gives 14 and a flush of 4. The first 4 non-priority
        // sessions in list order are skipped; priority sessions are never skipped or counted.
        int sessionsFlush = pendingSessions.size() - 10;
        for (Session session : pendingSessions) {

            if (sessionsFlush > 0 && !priorities.contains(session)) {
                sessionsFlush--;
                continue;
            }

            final List<Tag> sessionTags = dao.getRecentTags(session.dbId);

            // A list of exactly 200 is treated as capped, so the full count is fetched to work out
            // how many tags were left out.
            if (sessionTags.size() == 200) {

                // Session to heavy, trim tags
                int tagFlush = dao.countTagsBySession(session.dbId) - 200;
                SettingsAccessor.getSettings().onEvent(
                        Event.builder()
                                .setType(appContext.getString(R.string.dalrera_core_stat_type))
                                .setKey(appContext.getString(R.string.dalrera_core_stat_key_tag_ignored))
                                .setValueRatio(tagFlush, TAG_LIMIT)
                                .setInfo(Integer.toString(tagFlush))
                                .setExplicitReport(true)
                                .build()
                );

                // Keep priority tag
                List<Tag> prioritiesTags = new ArrayList<>();
                prioritiesTags.addAll(dao.getTagsBySessionAndType(session.dbId, "polls_nps"));
                prioritiesTags.addAll(dao.getTagsBySessionAndType(session.dbId, "polls_redirect_to_store"));

                // Inserts any poll tags missing from the capped list and drops as many ordinary
                // tags, keeping the size at 200.
                mergeTags(sessionTags, prioritiesTags);
            }

            session.setTags(sessionTags);
            sessions.add(session);
        }

        return sessions;
    }

    /**
     * Signals that there is nothing to report. It is thrown from call() and detected through
     * getCause() by RemoteSyncService.reportUsage.
     */
    public static class NoSessionsException extends Exception {}
}
