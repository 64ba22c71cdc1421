/*
 * Stores sessions and their tags. A session is open while session_duration is NULL and closed once
 * endOpenSessions fills it in. Tags point to a session through tag_session_id. Reads that cap
 * their results take the newest rows by id and then reorder them oldest first. Cleanup deletes
 * everything up to a session id, or drops sessions that have no tags.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.Tag;

import java.util.List;

/**
 * Session tag Dao
 */
@Dao
public interface SessionTagDao {

    @Insert
    long insertSession(Session session);

    @Insert
    void insertTag(Tag tag);

    /**
     * The inner query takes the ten highest closed session ids, and the outer query re-sorts them
     * in ascending order.
     */
    @Query("SELECT * FROM (SELECT * FROM session WHERE session_duration IS NOT NULL ORDER BY session_id desc LIMIT 10) ORDER BY session_id asc")
    List<Session> getRecentSessions();

    /**
     * Keeps the newest 200 tags of the session by dbId, then returns them oldest first.
     */
    @Query("SELECT * FROM (SELECT * FROM Tag WHERE tag_session_id=:sessionId ORDER by dbId desc LIMIT 200) ORDER by dbId asc")
    List<Tag> getRecentTags(long sessionId);

    @Query("SELECT * FROM session WHERE session_duration IS NULL ORDER BY session_id DESC LIMIT 1")
    Session getOpenSession();

    /**
     * Closes every open session with a duration in whole seconds plus one: ts 5500 and session_ts
     * 1000 give (4500 / 1000) + 1 = 5 under integer division.
     */
    @Query("UPDATE session SET session_duration = (((:ts - session_ts) /1000) +1)  WHERE session_duration IS NULL")
    void endOpenSessions(long ts);

    /**
     * The LEFT JOIN leaves tag_session_id NULL for sessions without tags, so exactly those
     * sessions are deleted, including an open one that has no tags yet.
     */
    @Query("DELETE FROM session WHERE session_id IN (SELECT S.session_id FROM session S LEFT JOIN tag T ON S.session_id=T.tag_session_id WHERE T.tag_session_id IS NULL)")
    void deleteOrphanSessions();

    /**
     * The bound is inclusive, so tags of the given session are removed too.
     */
    @Query("DELETE FROM tag WHERE tag_session_id <= :sessionId")
    void deleteTagsUpTo(long sessionId);

    @Query("DELETE FROM tag")
    int deleteAllTags();

    @Query("SELECT * FROM session WHERE session_duration IS NOT NULL ORDER BY session_id DESC LIMIT 1")
    Session getLastClosedSession();

    @Query("SELECT count(*) FROM Tag WHERE tag_session_id=:sessionId")
    int countTagsBySession(long sessionId);

    @Query("DELETE FROM session WHERE session_id <= :session_id")
    void deleteSessionsUpTo(long session_id);

    @Query("SELECT * FROM session WHERE session_id IN (SELECT DISTINCT tag_session_id FROM tag WHERE tag_type=:type) ORDER BY session_id asc")
    List<Session> getSessionsByTagType(String type);

    @Query("SELECT DISTINCT *  FROM Tag WHERE tag_session_id=:sessionId AND tag_type=:type order by dbId asc")
    List<Tag> getTagsBySessionAndType(long sessionId, String type);
}
