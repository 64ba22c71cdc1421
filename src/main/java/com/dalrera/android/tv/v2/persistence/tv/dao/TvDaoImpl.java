/*
 * Implements TvDao over a RoomDatabase, moving account, last-update, channel history, preference,
 * store, channel, favorite and user-rights rows between entity objects and SQLite tables. The
 * constructor builds three kinds of objects against the same database: one insertion adapter per
 * entity, one deletion adapter for favorites, and one reusable delete statement for each bulk or
 * keyed delete. Every writer runs its adapter or statement inside a transaction. Every reader
 * acquires a pooled RoomSQLiteQuery, walks a Cursor and copies columns into fresh entities through
 * setters. Booleans travel as 1/0/NULL, dates as longs via DateConverter, lists as strings via the
 * list converters, and a Restriction as five restriction_ columns.
 */
package com.dalrera.android.tv.v2.persistence.tv.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import app.tv.converter.DateConverter;
import app.tv.converter.ImageListConverter;
import app.tv.converter.StreamListConverter;
import app.tv.converter.StringListConverter;

import com.dalrera.android.tv.v2.persistence.tv.entity.ActiveAccount;
import com.dalrera.android.tv.v2.persistence.tv.entity.Channel;
import com.dalrera.android.tv.v2.persistence.tv.entity.ChannelHistory;
import com.dalrera.android.tv.v2.persistence.tv.entity.FavoriteChannel;
import com.dalrera.android.tv.v2.persistence.tv.entity.LastUpdate;
import com.dalrera.android.tv.v2.persistence.tv.entity.Restriction;
import com.dalrera.android.tv.v2.persistence.tv.entity.Store;
import com.dalrera.android.tv.v2.persistence.tv.entity.TvPreference;
import com.dalrera.android.tv.v2.persistence.tv.entity.UserRights;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every adapter and statement field is built once in the constructor and reused for the life of
 * this object. The fields use raw EntityInsertionAdapter types, so calling insert with a typed
 * entity raises unchecked warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public class TvDaoImpl implements TvDao {
  /**
   * A single converter instance is shared by the Store insert binder and both Store readers. It
   * turns a Store's images list into the imagesList string column and back. The category and
   * stream converters are called statically instead.
   */
  private final ImageListConverter __imageListConverter = new ImageListConverter();

  /**
   * Every adapter, shared statement and query in this class runs against this database, and all
   * transactions are opened and closed on it.
   */
  private final RoomDatabase __db;

  /**
   * There is one insertion adapter per entity. Each pairs an INSERT OR REPLACE statement with a
   * positional bind routine, so inserting a row whose key already exists replaces the old row
   * instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfActiveAccount;

  private final EntityInsertionAdapter __insertionAdapterOfLastUpdate;

  private final EntityInsertionAdapter __insertionAdapterOfChannelHistory;

  private final EntityInsertionAdapter __insertionAdapterOfTvPreference;

  private final EntityInsertionAdapter __insertionAdapterOfStore;

  private final EntityInsertionAdapter __insertionAdapterOfChannel;

  private final EntityInsertionAdapter __insertionAdapterOfFavoriteChannel;

  private final EntityInsertionAdapter __insertionAdapterOfUserRights;

  /**
   * This adapter removes one favorite by matching both its login and channel_id. By contrast,
   * deleteFavoriteChannels empties the whole table.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavoriteChannel;

  /**
   * Shared statements follow an acquire/release cycle. acquire() hands out a compiled statement,
   * and the caller must release() it afterwards so later calls can reuse it instead of compiling
   * the SQL again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteActiveAccount;

  /**
   * This is the keyed delete for a single feature, with its ? bound per call in deleteLastUpdate.
   * The next field clears last_update entirely.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLastUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLastUpdates;

  /**
   * This is the keyed delete for one login's history, with its ? bound in deleteChannelHistory.
   * The next field clears channel_history for every login.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChannelHistories;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTvPreferences;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStores;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChannels;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavoriteChannels;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserRights;

  /**
   * The anonymous classes below only supply SQL text and binding logic. Nothing is executed
   * against the database while this constructor runs.
   */
  public TvDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are bound by position, so the bind indexes 1 to 14 must follow the column order
    // in createQuery exactly. For example, adding a column in the middle of the list shifts every
    // later index.
    this.__insertionAdapterOfActiveAccount = new EntityInsertionAdapter<ActiveAccount>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `active_account`(`login`,`account_type`,`access_by`,`crm_id`,`msisdn`,`asc_id`,`ott_id`,`procable_id`,`display_name`,`rmcsport_client_type`,`is_restart_available`,`is_npvr_available`,`client_status`,`lastupdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActiveAccount value) {
        // A null string is bound as SQL NULL rather than passed to bindString, which rejects null
        // arguments.
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getAccountType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountType());
        }
        // access_by is bound straight from the getter with no null branch. It always lands as a
        // number, and getLastActiveAccount reads it back with getInt.
        stmt.bindLong(3, value.getAccessBy());
        if (value.getCrmId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCrmId());
        }
        if (value.getMsisdn() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsisdn());
        }
        if (value.getAscId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAscId());
        }
        if (value.getOttId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOttId());
        }
        if (value.getProcableId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProcableId());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDisplayName());
        }
        stmt.bindLong(10, value.getRmcsportClientType());
        // A nullable Boolean maps to three states: TRUE binds 1, FALSE binds 0, and null binds
        // NULL. The readers turn NULL back into null and any nonzero value into TRUE.
        final Integer _tmp;
        if (value.isRestartAvailable() == null) {
          _tmp = null;
        } else {
          _tmp = value.isRestartAvailable() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        final Integer _tmp_1;
        if (value.isNpvrAvailable() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isNpvrAvailable() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        stmt.bindLong(13, value.getClientStatus());
        // The date is converted with DateConverter.toLong before binding, and a null result is
        // stored as NULL. getLastActiveAccount sorts on this column, newest first.
        final Long _tmp_2 = DateConverter.toLong(value.getLastUpdate());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
      }
    };
    // Writes three columns in order: feature, version and lastupdate. The lastupdate value is what
    // getLastUpdate, getAllLastUpdates and the LiveData query sort on in ascending order.
    this.__insertionAdapterOfLastUpdate = new EntityInsertionAdapter<LastUpdate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `last_update`(`feature`,`version`,`lastupdate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastUpdate value) {
        if (value.getFeature() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFeature());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVersion());
        }
        final Long _tmp = DateConverter.toLong(value.getLastUpdate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    // last_play is written through DateConverter. getRecentChannelIds and getLastPlayedChannelId
    // sort on it in descending order, so the most recent play date comes first.
    this.__insertionAdapterOfChannelHistory = new EntityInsertionAdapter<ChannelHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `channel_history`(`login`,`channel_id`,`last_play`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelHistory value) {
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        final Long _tmp = DateConverter.toLong(value.getLastPlay());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    // Preferences are written as name, value and a converted lastupdate. getTvPreference filters
    // on name and sorts on this lastupdate.
    this.__insertionAdapterOfTvPreference = new EntityInsertionAdapter<TvPreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tv_preference`(`name`,`value`,`lastupdate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TvPreference value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        final Long _tmp = DateConverter.toLong(value.getLastUpdate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    // Writes twelve columns. Positions 1 to 7 come from Store itself, and positions 8 to 12 are
    // the five restriction_ columns flattened from its Restriction.
    this.__insertionAdapterOfStore = new EntityInsertionAdapter<Store>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `store`(`id`,`type`,`name`,`legal_terms`,`imagesList`,`channel_id`,`access`,`restriction_chromecast`,`restriction_airplay`,`restriction_hdmi`,`restriction_lan`,`restriction_min_resolution`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Store value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getLegalTerms() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLegalTerms());
        }
        final String _tmp;
        // The images list is serialized by the shared converter field. A null string from the
        // converter becomes NULL in imagesList, and imageListFromJson receives that null again on
        // read.
        _tmp = __imageListConverter.imageListToJson(value.getImagesList());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getChannelId());
        }
        final Integer _tmp_1;
        if (value.getAccess() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAccess() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        // The Restriction is not kept in a table of its own. Its four flags and minResolution are
        // spread over placeholders 8 to 12 of this same row.
        Restriction _tmpRestriction;
        _tmpRestriction = value.getRestriction();
        // The readers rebuild a Restriction only when at least one of the five columns is
        // non-null. So both a null Restriction and one whose fields are all null come back as a
        // null Restriction.
        if (_tmpRestriction != null) {
          final Integer _tmpChromecast;
          if (_tmpRestriction.chromecast == null) {
            _tmpChromecast = null;
          } else {
            _tmpChromecast = _tmpRestriction.chromecast ? 1 : 0;
          }
          if (_tmpChromecast == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, _tmpChromecast);
          }
          final Integer _tmpAirplay;
          if (_tmpRestriction.airplay == null) {
            _tmpAirplay = null;
          } else {
            _tmpAirplay = _tmpRestriction.airplay ? 1 : 0;
          }
          if (_tmpAirplay == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmpAirplay);
          }
          final Integer _tmpHdmi;
          if (_tmpRestriction.hdmi == null) {
            _tmpHdmi = null;
          } else {
            _tmpHdmi = _tmpRestriction.hdmi ? 1 : 0;
          }
          if (_tmpHdmi == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmpHdmi);
          }
          final Integer _tmpLan;
          if (_tmpRestriction.lan == null) {
            _tmpLan = null;
          } else {
            _tmpLan = _tmpRestriction.lan ? 1 : 0;
          }
          if (_tmpLan == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindLong(11, _tmpLan);
          }
          // minResolution is a nullable integer bound with bindLong as it is. Unlike the four
          // flags beside it, it is not folded to 1 or 0.
          if (_tmpRestriction.minResolution == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindLong(12, _tmpRestriction.minResolution);
          }
        } else {
          // With no Restriction, all five slots are still bound explicitly, so each of the twelve
          // placeholders is set on every call.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    // Writes 22 columns: 17 channel fields followed by the same five restriction_ columns as
    // Store, at positions 18 to 22.
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `channel`(`id`,`epg_id`,`service_id`,`number`,`title`,`description`,`categories`,`image_url`,`black_image_url`,`replay_catalog_id`,`access`,`stream_available`,`streams`,`npvr`,`npvr_id`,`uhd`,`session_controlled`,`restriction_chromecast`,`restriction_airplay`,`restriction_hdmi`,`restriction_lan`,`restriction_min_resolution`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEpgId());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getServiceId());
        }
        // number is a nullable Integer. getAllChannels orders by it ascending, and SQLite sorts
        // NULL before any value, so channels without a number come first.
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getNumber());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        final String _tmp;
        // Categories are serialized by the static StringListConverter, and a null result is stored
        // as NULL.
        _tmp = StringListConverter.stringListToJson(value.getCategories());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        if (value.getBlackImageUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBlackImageUrl());
        }
        if (value.getReplayCatalogId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getReplayCatalogId());
        }
        // access, stream_available, npvr, uhd and session_controlled all use the same 1/0/NULL
        // encoding shown for the account flags.
        final Integer _tmp_1;
        if (value.getAccess() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAccess() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.getStreamAvailable() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getStreamAvailable() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        final String _tmp_3;
        // Streams are serialized by the static StreamListConverter. getAllChannels and
        // getChannelsByIds read the column back with streamListFromJson.
        _tmp_3 = StreamListConverter.streamListToJson(value.getStreams());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.getNpvr() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getNpvr() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_4);
        }
        if (value.getNpvrId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNpvrId());
        }
        final Integer _tmp_5;
        if (value.getUhd() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = value.getUhd() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_5);
        }
        final Integer _tmp_6;
        if (value.getSessionControlled() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.getSessionControlled() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_6);
        }
        // This is the same flattening as in the Store binder, shifted to placeholders 18 to 22.
        Restriction _tmpRestriction;
        _tmpRestriction = value.getRestriction();
        if (_tmpRestriction != null) {
          final Integer _tmpChromecast;
          if (_tmpRestriction.chromecast == null) {
            _tmpChromecast = null;
          } else {
            _tmpChromecast = _tmpRestriction.chromecast ? 1 : 0;
          }
          if (_tmpChromecast == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindLong(18, _tmpChromecast);
          }
          final Integer _tmpAirplay;
          if (_tmpRestriction.airplay == null) {
            _tmpAirplay = null;
          } else {
            _tmpAirplay = _tmpRestriction.airplay ? 1 : 0;
          }
          if (_tmpAirplay == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindLong(19, _tmpAirplay);
          }
          final Integer _tmpHdmi;
          if (_tmpRestriction.hdmi == null) {
            _tmpHdmi = null;
          } else {
            _tmpHdmi = _tmpRestriction.hdmi ? 1 : 0;
          }
          if (_tmpHdmi == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindLong(20, _tmpHdmi);
          }
          final Integer _tmpLan;
          if (_tmpRestriction.lan == null) {
            _tmpLan = null;
          } else {
            _tmpLan = _tmpRestriction.lan ? 1 : 0;
          }
          if (_tmpLan == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmpLan);
          }
          if (_tmpRestriction.minResolution == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmpRestriction.minResolution);
          }
        } else {
          // With a null Restriction, all five trailing placeholders are bound to NULL explicitly.
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
        }
      }
    };
    // Stores only the login and channel_id pair. The deletion adapter and countFavoriteByChannel
    // both match on exactly this pair.
    this.__insertionAdapterOfFavoriteChannel = new EntityInsertionAdapter<FavoriteChannel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `favorite_channel`(`login`,`channel_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteChannel value) {
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
      }
    };
    // Eight columns: login, two rmcsport strings, two boolean flags, geo_location, status and a
    // raw millisecond value.
    this.__insertionAdapterOfUserRights = new EntityInsertionAdapter<UserRights>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_rights`(`login`,`rmcsport`,`rmcsport_status`,`startover`,`npvr`,`geo_location`,`status`,`last_update_ms`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRights value) {
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getRmcsport() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRmcsport());
        }
        if (value.getRmcsportStatus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRmcsportStatus());
        }
        final Integer _tmp;
        if (value.getStartover() == null) {
          _tmp = null;
        } else {
          _tmp = value.getStartover() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1;
        if (value.getNpvr() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getNpvr() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getGeoLocation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGeoLocation());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        // last_update_ms is bound as a plain long with no DateConverter step and no null branch,
        // unlike the lastupdate columns of the other tables.
        stmt.bindLong(8, value.getLastUpdateMs());
      }
    };
    // A null login or channel id binds NULL, and since a comparison with NULL is never true in
    // SQL, such a call deletes nothing.
    this.__deletionAdapterOfFavoriteChannel = new EntityDeletionOrUpdateAdapter<FavoriteChannel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite_channel` WHERE `login` = ? AND `channel_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteChannel value) {
        // Both WHERE placeholders are bound in order: login first, then channel_id.
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
      }
    };
    // Empties active_account. The statement takes no arguments and is acquired and released around
    // a single executeUpdateDelete in deleteActiveAccounts.
    this.__preparedStmtOfDeleteActiveAccount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from active_account";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLastUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The one placeholder is the feature name, bound in deleteLastUpdate.
        final String _query = "delete from last_update where feature = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLastUpdates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from last_update";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChannelHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The one placeholder is the login, bound in deleteChannelHistory, so the history of other
        // logins is untouched.
        final String _query = "delete from channel_history where login = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChannelHistories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from channel_history";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTvPreferences = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tv_preference";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStores = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears store without touching channel, even though store rows carry a channel_id.
        final String _query = "delete from store";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears channel only. favorite_channel and channel_history rows that hold channel ids
        // stay in place.
        final String _query = "delete from channel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFavoriteChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from favorite_channel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUserRights = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from user_rights";
        return _query;
      }
    };
  }

  /**
   * All writers in this class share this transaction pattern. If the insert throws,
   * setTransactionSuccessful is skipped and endTransaction in finally rolls the work back;
   * otherwise the same call commits it.
   */
  @Override
  public void insertActiveAccount(final ActiveAccount activeAccount) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfActiveAccount.insert(activeAccount);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteActiveAccounts() {
    // The statement is acquired before the transaction starts and released in finally after it
    // ends. It therefore goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActiveAccount.acquire();
    __db.beginTransaction();
    try {
      // Every active_account row is removed, so getLastActiveAccount returns null until another
      // account is inserted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteActiveAccount.release(_stmt);
    }
  }

  /**
   * The whole list goes in under one transaction, so either every channel is written or, on an
   * exception, none is. An empty list commits an empty transaction.
   */
  @Override
  public void insertChannels(final List<Channel> channels) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannel.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes or replaces one last_update row. Observers of getLastUpdateLiveData are invalidated
   * because the table changed.
   */
  @Override
  public void insertLastUpdate(final LastUpdate lastUpdate) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLastUpdate.insert(lastUpdate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes or replaces one user_rights row, which getUserRights then finds by login.
   */
  @Override
  public void insertUserRights(final UserRights userRights) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRights.insert(userRights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle() runs the login and channel_id delete for this one object. The number of rows removed
   * is not returned to the caller.
   */
  @Override
  public void deleteFavoriteChannel(final FavoriteChannel favoriteChannel) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFavoriteChannel.handle(favoriteChannel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLastUpdate(String feature) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLastUpdate.acquire();
    __db.beginTransaction();
    try {
      // There is a single placeholder. A null feature is bound as NULL and therefore matches no
      // row.
      int _argIndex = 1;
      if (feature == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, feature);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLastUpdate.release(_stmt);
    }
  }

  /**
   * Clears every feature's row. Any LiveData returned by getLastUpdateLiveData then recomputes and
   * emits null.
   */
  @Override
  public void deleteLastUpdates() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLastUpdates.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLastUpdates.release(_stmt);
    }
  }

  /**
   * Full-table delete with the same acquire, transaction and release order as the other bulk
   * deletes.
   */
  @Override
  public void deleteChannels() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannels.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannels.release(_stmt);
    }
  }

  /**
   * Removes favorites for every login, not just one. Afterwards countFavorites returns 0 for any
   * login.
   */
  @Override
  public void deleteFavoriteChannels() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavoriteChannels.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavoriteChannels.release(_stmt);
    }
  }

  /**
   * Removes the rights of all logins, so getUserRights returns null for any login afterwards.
   */
  @Override
  public void deleteUserRights() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserRights.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserRights.release(_stmt);
    }
  }

  /**
   * Picks the newest account. Rows are sorted by lastUpdate descending and only one is kept.
   * SQLite matches column names case-insensitively, so lastUpdate here refers to the lastupdate
   * column.
   */
  @Override
  public ActiveAccount getLastActiveAccount() {
    final String _sql = "select * from active_account order by lastUpdate DESC limit 1";
    // The query object comes from a pool and is sized for zero arguments. release() in finally
    // returns it to the pool, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before any row is read. getColumnIndexOrThrow
      // fails immediately if the table lacks one of these columns.
      final int _cursorIndexOfLogin = _cursor.getColumnIndexOrThrow("login");
      final int _cursorIndexOfAccountType = _cursor.getColumnIndexOrThrow("account_type");
      final int _cursorIndexOfAccessBy = _cursor.getColumnIndexOrThrow("access_by");
      final int _cursorIndexOfCrmId = _cursor.getColumnIndexOrThrow("crm_id");
      final int _cursorIndexOfMsisdn = _cursor.getColumnIndexOrThrow("msisdn");
      final int _cursorIndexOfAscId = _cursor.getColumnIndexOrThrow("asc_id");
      final int _cursorIndexOfOttId = _cursor.getColumnIndexOrThrow("ott_id");
      final int _cursorIndexOfProcableId = _cursor.getColumnIndexOrThrow("procable_id");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOfRmcsportClientType = _cursor.getColumnIndexOrThrow("rmcsport_client_type");
      final int _cursorIndexOfRestartAvailable = _cursor.getColumnIndexOrThrow("is_restart_available");
      final int _cursorIndexOfNpvrAvailable = _cursor.getColumnIndexOrThrow("is_npvr_available");
      final int _cursorIndexOfClientStatus = _cursor.getColumnIndexOrThrow("client_status");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
      final ActiveAccount _result;
      // With an empty table, moveToFirst returns false and the method returns null rather than an
      // empty object.
      if (_cursor.moveToFirst()) {
        _result = new ActiveAccount();
        _result.setLogin(_cursor.getString(_cursorIndexOfLogin));
        _result.setAccountType(_cursor.getString(_cursorIndexOfAccountType));
        // access_by, rmcsport_client_type and client_status are read with getInt, so a NULL in any
        // of them comes back as 0.
        _result.setAccessBy(_cursor.getInt(_cursorIndexOfAccessBy));
        _result.setCrmId(_cursor.getString(_cursorIndexOfCrmId));
        _result.setMsisdn(_cursor.getString(_cursorIndexOfMsisdn));
        _result.setAscId(_cursor.getString(_cursorIndexOfAscId));
        _result.setOttId(_cursor.getString(_cursorIndexOfOttId));
        _result.setProcableId(_cursor.getString(_cursorIndexOfProcableId));
        _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
        _result.setRmcsportClientType(_cursor.getInt(_cursorIndexOfRmcsportClientType));
        // NULL stays null, while any nonzero value becomes TRUE. For example, a stored 2 reads as
        // TRUE and a stored 0 as FALSE.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfRestartAvailable)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRestartAvailable);
        }
        _result.setRestartAvailable(_tmp == null ? null : _tmp != 0);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNpvrAvailable)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfNpvrAvailable);
        }
        _result.setNpvrAvailable(_tmp_1 == null ? null : _tmp_1 != 0);
        _result.setClientStatus(_cursor.getInt(_cursorIndexOfClientStatus));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        // The raw long, or null, is handed to DateConverter.toDate to rebuild the Date that
        // insertActiveAccount stored.
        _result.setLastUpdate(DateConverter.toDate(_tmp_2));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LastUpdate getLastUpdate(String feature) {
    // Rows are ordered ascending by lastupdate. If several rows share the feature, the first one,
    // which has the earliest date, is returned. No match gives null.
    final String _sql = "select * from last_update where feature = ? order by lastupdate";
    // The argument count of 1 must match the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (feature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feature);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFeature = _cursor.getColumnIndexOrThrow("feature");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
      final LastUpdate _result;
      if (_cursor.moveToFirst()) {
        _result = new LastUpdate();
        _result.setFeature(_cursor.getString(_cursorIndexOfFeature));
        _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.setLastUpdate(DateConverter.toDate(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Store getStore(String storeId) {
    // Only the first matching row is read. An id that matches nothing, or a null id (since = NULL
    // is never true), returns null.
    final String _sql = "SELECT * FROM store WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (storeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storeId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLegalTerms = _cursor.getColumnIndexOrThrow("legal_terms");
      final int _cursorIndexOfImagesList = _cursor.getColumnIndexOrThrow("imagesList");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
      final int _cursorIndexOfChromecast = _cursor.getColumnIndexOrThrow("restriction_chromecast");
      final int _cursorIndexOfAirplay = _cursor.getColumnIndexOrThrow("restriction_airplay");
      final int _cursorIndexOfHdmi = _cursor.getColumnIndexOrThrow("restriction_hdmi");
      final int _cursorIndexOfLan = _cursor.getColumnIndexOrThrow("restriction_lan");
      final int _cursorIndexOfMinResolution = _cursor.getColumnIndexOrThrow("restriction_min_resolution");
      final Store _result;
      if (_cursor.moveToFirst()) {
        _result = new Store();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setLegalTerms(_cursor.getString(_cursorIndexOfLegalTerms));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImagesList);
        // The stored string is turned back into an images list by the same converter instance the
        // insert binder used.
        _result.setImagesList(__imageListConverter.imageListFromJson(_tmp));
        _result.setChannelId(_cursor.getString(_cursorIndexOfChannelId));
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAccess);
        }
        _result.setAccess(_tmp_1 == null ? null : _tmp_1 != 0);
        final Restriction _tmpRestriction;
        // A Restriction object is created only when at least one of the five columns is non-null.
        // For example, a row with only restriction_lan = 1 yields a Restriction with lan TRUE and
        // the other four fields null.
        if (_cursor.isNull(_cursorIndexOfChromecast) && _cursor.isNull(_cursorIndexOfAirplay) && _cursor.isNull(_cursorIndexOfHdmi) && _cursor.isNull(_cursorIndexOfLan) && _cursor.isNull(_cursorIndexOfMinResolution)) {
          _tmpRestriction = null;
        } else {
          _tmpRestriction = new Restriction();
          final Integer _tmpChromecast;
          if (_cursor.isNull(_cursorIndexOfChromecast)) {
            _tmpChromecast = null;
          } else {
            _tmpChromecast = _cursor.getInt(_cursorIndexOfChromecast);
          }
          _tmpRestriction.chromecast = _tmpChromecast == null ? null : _tmpChromecast != 0;
          final Integer _tmpAirplay;
          if (_cursor.isNull(_cursorIndexOfAirplay)) {
            _tmpAirplay = null;
          } else {
            _tmpAirplay = _cursor.getInt(_cursorIndexOfAirplay);
          }
          _tmpRestriction.airplay = _tmpAirplay == null ? null : _tmpAirplay != 0;
          final Integer _tmpHdmi;
          if (_cursor.isNull(_cursorIndexOfHdmi)) {
            _tmpHdmi = null;
          } else {
            _tmpHdmi = _cursor.getInt(_cursorIndexOfHdmi);
          }
          _tmpRestriction.hdmi = _tmpHdmi == null ? null : _tmpHdmi != 0;
          final Integer _tmpLan;
          if (_cursor.isNull(_cursorIndexOfLan)) {
            _tmpLan = null;
          } else {
            _tmpLan = _cursor.getInt(_cursorIndexOfLan);
          }
          _tmpRestriction.lan = _tmpLan == null ? null : _tmpLan != 0;
          // minResolution is copied as an integer, with NULL kept as null and no boolean folding.
          if (_cursor.isNull(_cursorIndexOfMinResolution)) {
            _tmpRestriction.minResolution = null;
          } else {
            _tmpRestriction.minResolution = _cursor.getInt(_cursorIndexOfMinResolution);
          }
        }
        _result.setRestriction(_tmpRestriction);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds an IN list with one placeholder per argument. For example, getStoresByTypes("a", "b")
   * produces IN (?,?) with an argument count of 2, binding "a" at 1 and "b" at 2.
   */
  @Override
  public List<Store> getStoresByTypes(String... types) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM store WHERE type IN (");
    // types must not be null, because its length is read first. That length sizes both the
    // placeholder list and the query's argument count, and the two must agree.
    final int _inputSize = types.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count is simply the number of
    // types.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : types) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // The index advances once per element, null elements included, so each bound value stays
      // aligned with its placeholder.
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLegalTerms = _cursor.getColumnIndexOrThrow("legal_terms");
      final int _cursorIndexOfImagesList = _cursor.getColumnIndexOrThrow("imagesList");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
      final int _cursorIndexOfChromecast = _cursor.getColumnIndexOrThrow("restriction_chromecast");
      final int _cursorIndexOfAirplay = _cursor.getColumnIndexOrThrow("restriction_airplay");
      final int _cursorIndexOfHdmi = _cursor.getColumnIndexOrThrow("restriction_hdmi");
      final int _cursorIndexOfLan = _cursor.getColumnIndexOrThrow("restriction_lan");
      final int _cursorIndexOfMinResolution = _cursor.getColumnIndexOrThrow("restriction_min_resolution");
      // getCount() only presizes the list. Stores come back in whatever order SQLite returns them,
      // since the query has no ORDER BY, and no match gives an empty list.
      final List<Store> _result = new ArrayList<Store>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Store _item_1;
        _item_1 = new Store();
        _item_1.setId(_cursor.getString(_cursorIndexOfId));
        _item_1.setType(_cursor.getString(_cursorIndexOfType));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setLegalTerms(_cursor.getString(_cursorIndexOfLegalTerms));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImagesList);
        _item_1.setImagesList(__imageListConverter.imageListFromJson(_tmp));
        _item_1.setChannelId(_cursor.getString(_cursorIndexOfChannelId));
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAccess);
        }
        _item_1.setAccess(_tmp_1 == null ? null : _tmp_1 != 0);
        final Restriction _tmpRestriction;
        // Uses the same all-five-NULL test as getStore, so a store with no restriction columns set
        // gets a null Restriction.
        if (_cursor.isNull(_cursorIndexOfChromecast) && _cursor.isNull(_cursorIndexOfAirplay) && _cursor.isNull(_cursorIndexOfHdmi) && _cursor.isNull(_cursorIndexOfLan) && _cursor.isNull(_cursorIndexOfMinResolution)) {
          _tmpRestriction = null;
        } else {
          _tmpRestriction = new Restriction();
          final Integer _tmpChromecast;
          if (_cursor.isNull(_cursorIndexOfChromecast)) {
            _tmpChromecast = null;
          } else {
            _tmpChromecast = _cursor.getInt(_cursorIndexOfChromecast);
          }
          _tmpRestriction.chromecast = _tmpChromecast == null ? null : _tmpChromecast != 0;
          final Integer _tmpAirplay;
          if (_cursor.isNull(_cursorIndexOfAirplay)) {
            _tmpAirplay = null;
          } else {
            _tmpAirplay = _cursor.getInt(_cursorIndexOfAirplay);
          }
          _tmpRestriction.airplay = _tmpAirplay == null ? null : _tmpAirplay != 0;
          final Integer _tmpHdmi;
          if (_cursor.isNull(_cursorIndexOfHdmi)) {
            _tmpHdmi = null;
          } else {
            _tmpHdmi = _cursor.getInt(_cursorIndexOfHdmi);
          }
          _tmpRestriction.hdmi = _tmpHdmi == null ? null : _tmpHdmi != 0;
          final Integer _tmpLan;
          if (_cursor.isNull(_cursorIndexOfLan)) {
            _tmpLan = null;
          } else {
            _tmpLan = _cursor.getInt(_cursorIndexOfLan);
          }
          _tmpRestriction.lan = _tmpLan == null ? null : _tmpLan != 0;
          if (_cursor.isNull(_cursorIndexOfMinResolution)) {
            _tmpRestriction.minResolution = null;
          } else {
            _tmpRestriction.minResolution = _cursor.getInt(_cursorIndexOfMinResolution);
          }
        }
        _item_1.setRestriction(_tmpRestriction);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Records one play. A row with the same key is replaced, which updates last_play for the
   * recent-channel queries.
   */
  @Override
  public void insertChannelHistory(final ChannelHistory channelHistory) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelHistory.insert(channelHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every history row for one login. A null login binds NULL and removes nothing.
   */
  @Override
  public void deleteChannelHistory(String login) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelHistory.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (login == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, login);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannelHistory.release(_stmt);
    }
  }

  /**
   * Clears the history of every login, not just one.
   */
  @Override
  public void deleteChannelHistories() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannelHistories.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannelHistories.release(_stmt);
    }
  }

  /**
   * Writes or replaces one preference under its name.
   */
  @Override
  public void insertTvPreference(final TvPreference tvPreference) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvPreference.insert(tvPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all preferences, so getTvPreference returns null for every name afterwards.
   */
  @Override
  public void deleteTvPreferences() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTvPreferences.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTvPreferences.release(_stmt);
    }
  }

  /**
   * Writes all stores under one transaction, so a failure partway leaves none of this batch
   * written.
   */
  @Override
  public void insertStores(final List<Store> stores) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStore.insert(stores);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the store table. getStore then returns null and getStoresByTypes returns an empty
   * list.
   */
  @Override
  public void deleteStores() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStores.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStores.release(_stmt);
    }
  }

  @Override
  public List<LastUpdate> getAllLastUpdates() {
    // Sorted ascending on lastUpdate, which is the lastupdate column under SQLite's
    // case-insensitive names. An empty table gives an empty list, not null.
    final String _sql = "select * from last_update order by lastUpdate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFeature = _cursor.getColumnIndexOrThrow("feature");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
      final List<LastUpdate> _result = new ArrayList<LastUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LastUpdate _item;
        _item = new LastUpdate();
        _item.setFeature(_cursor.getString(_cursorIndexOfFeature));
        _item.setVersion(_cursor.getString(_cursorIndexOfVersion));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _item.setLastUpdate(DateConverter.toDate(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserRights getUserRights(String login) {
    // Only the first row for the login is read, and null is returned when the login has none.
    final String _sql = "select * from user_rights where login= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLogin = _cursor.getColumnIndexOrThrow("login");
      final int _cursorIndexOfRmcsport = _cursor.getColumnIndexOrThrow("rmcsport");
      final int _cursorIndexOfRmcsportStatus = _cursor.getColumnIndexOrThrow("rmcsport_status");
      final int _cursorIndexOfStartover = _cursor.getColumnIndexOrThrow("startover");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfGeoLocation = _cursor.getColumnIndexOrThrow("geo_location");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfLastUpdateMs = _cursor.getColumnIndexOrThrow("last_update_ms");
      final UserRights _result;
      if (_cursor.moveToFirst()) {
        _result = new UserRights();
        _result.setLogin(_cursor.getString(_cursorIndexOfLogin));
        _result.setRmcsportValue(_cursor.getString(_cursorIndexOfRmcsport));
        _result.setRmcsportStatus(_cursor.getString(_cursorIndexOfRmcsportStatus));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfStartover)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStartover);
        }
        _result.setStartover(_tmp == null ? null : _tmp != 0);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNpvr)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfNpvr);
        }
        _result.setNpvr(_tmp_1 == null ? null : _tmp_1 != 0);
        _result.setGeoLocation(_cursor.getString(_cursorIndexOfGeoLocation));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        // Read with getLong into a long, so a NULL in last_update_ms becomes 0.
        _result.setLastUpdateMs(_cursor.getLong(_cursorIndexOfLastUpdateMs));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts a single channel through the same adapter as insertChannels, in its own transaction.
   */
  @Override
  public void insertChannel(final Channel channel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannel.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds the login and channel_id pair. countFavoriteByChannel reports on this same pair
   * afterwards.
   */
  @Override
  public void insertFavoriteChannel(final FavoriteChannel favoriteChannel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteChannel.insert(favoriteChannel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Channel> getAllChannels() {
    // Sorted by number ascending. Channels with a NULL number come first, then lower numbers
    // before higher.
    final String _sql = "SELECT * FROM channel ORDER BY number ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfBlackImageUrl = _cursor.getColumnIndexOrThrow("black_image_url");
      final int _cursorIndexOfReplayCatalogId = _cursor.getColumnIndexOrThrow("replay_catalog_id");
      final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
      final int _cursorIndexOfStreamAvailable = _cursor.getColumnIndexOrThrow("stream_available");
      final int _cursorIndexOfStreams = _cursor.getColumnIndexOrThrow("streams");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfNpvrId = _cursor.getColumnIndexOrThrow("npvr_id");
      final int _cursorIndexOfUhd = _cursor.getColumnIndexOrThrow("uhd");
      final int _cursorIndexOfSessionControlled = _cursor.getColumnIndexOrThrow("session_controlled");
      final int _cursorIndexOfChromecast = _cursor.getColumnIndexOrThrow("restriction_chromecast");
      final int _cursorIndexOfAirplay = _cursor.getColumnIndexOrThrow("restriction_airplay");
      final int _cursorIndexOfHdmi = _cursor.getColumnIndexOrThrow("restriction_hdmi");
      final int _cursorIndexOfLan = _cursor.getColumnIndexOrThrow("restriction_lan");
      final int _cursorIndexOfMinResolution = _cursor.getColumnIndexOrThrow("restriction_min_resolution");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Channel _item;
        final Restriction _tmpRestriction;
        // The Restriction is assembled before the Channel object using the same all-five-NULL rule
        // as the store readers.
        if (_cursor.isNull(_cursorIndexOfChromecast) && _cursor.isNull(_cursorIndexOfAirplay) && _cursor.isNull(_cursorIndexOfHdmi) && _cursor.isNull(_cursorIndexOfLan) && _cursor.isNull(_cursorIndexOfMinResolution)) {
          _tmpRestriction = null;
        } else {
          _tmpRestriction = new Restriction();
          final Integer _tmpChromecast;
          if (_cursor.isNull(_cursorIndexOfChromecast)) {
            _tmpChromecast = null;
          } else {
            _tmpChromecast = _cursor.getInt(_cursorIndexOfChromecast);
          }
          _tmpRestriction.chromecast = _tmpChromecast == null ? null : _tmpChromecast != 0;
          final Integer _tmpAirplay;
          if (_cursor.isNull(_cursorIndexOfAirplay)) {
            _tmpAirplay = null;
          } else {
            _tmpAirplay = _cursor.getInt(_cursorIndexOfAirplay);
          }
          _tmpRestriction.airplay = _tmpAirplay == null ? null : _tmpAirplay != 0;
          final Integer _tmpHdmi;
          if (_cursor.isNull(_cursorIndexOfHdmi)) {
            _tmpHdmi = null;
          } else {
            _tmpHdmi = _cursor.getInt(_cursorIndexOfHdmi);
          }
          _tmpRestriction.hdmi = _tmpHdmi == null ? null : _tmpHdmi != 0;
          final Integer _tmpLan;
          if (_cursor.isNull(_cursorIndexOfLan)) {
            _tmpLan = null;
          } else {
            _tmpLan = _cursor.getInt(_cursorIndexOfLan);
          }
          _tmpRestriction.lan = _tmpLan == null ? null : _tmpLan != 0;
          if (_cursor.isNull(_cursorIndexOfMinResolution)) {
            _tmpRestriction.minResolution = null;
          } else {
            _tmpRestriction.minResolution = _cursor.getInt(_cursorIndexOfMinResolution);
          }
        }
        _item = new Channel();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setEpgId(_cursor.getString(_cursorIndexOfEpgId));
        _item.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        final Integer _tmp;
        // The channel number is kept as a nullable Integer, so a NULL number stays null instead of
        // becoming 0.
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfNumber);
        }
        _item.setNumber(_tmp);
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
        // Categories are rebuilt from the stored string by the static StringListConverter.
        _item.setCategories(StringListConverter.stringListFromJson(_tmp_1));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setBlackImageUrl(_cursor.getString(_cursorIndexOfBlackImageUrl));
        _item.setReplayCatalogId(_cursor.getString(_cursorIndexOfReplayCatalogId));
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAccess);
        }
        _item.setAccess(_tmp_2 == null ? null : _tmp_2 != 0);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStreamAvailable)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfStreamAvailable);
        }
        _item.setStreamAvailable(_tmp_3 == null ? null : _tmp_3 != 0);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfStreams);
        // Streams are rebuilt from the stored string by the static StreamListConverter.
        _item.setStreams(StreamListConverter.streamListFromJson(_tmp_4));
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfNpvr)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfNpvr);
        }
        _item.setNpvr(_tmp_5 == null ? null : _tmp_5 != 0);
        _item.setNpvrId(_cursor.getString(_cursorIndexOfNpvrId));
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfUhd)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfUhd);
        }
        _item.setUhd(_tmp_6 == null ? null : _tmp_6 != 0);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfSessionControlled)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
        }
        _item.setSessionControlled(_tmp_7 == null ? null : _tmp_7 != 0);
        _item.setRestriction(_tmpRestriction);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getFavoriteChannelIds(String login) {
    // Selects only channel_id, so each row is read from cursor column 0. No favorites gives an
    // empty list.
    final String _sql = "select channel_id from favorite_channel where login= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countFavoriteByChannel(String login, String channelId) {
    // Both placeholders are bound in order, login at 1 and channel_id at 2. count(*) yields one
    // row even when nothing matches, so the method returns 0 in that case.
    final String _sql = "select count(*) from favorite_channel where login= ? and channel_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    _argIndex = 2;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countFavorites(String login) {
    // Counts every favorite row for one login. A null login binds NULL, matches nothing and gives
    // 0.
    final String _sql = "select count(*) from favorite_channel where login= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * channelIds must not be null, because size() sets the number of placeholders. Results follow
   * SQLite's row order, not the order of channelIds. An id listed twice still yields one row, and
   * unknown ids yield none, so the result can be shorter than the input.
   */
  @Override
  public List<Channel> getChannelsByIds(List<String> channelIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM channel WHERE id IN (");
    final int _inputSize = channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each id, null included, takes the next placeholder. For example, ids ["x", "y"] bind "x" at
    // 1 and "y" at 2.
    for (String _item : channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfBlackImageUrl = _cursor.getColumnIndexOrThrow("black_image_url");
      final int _cursorIndexOfReplayCatalogId = _cursor.getColumnIndexOrThrow("replay_catalog_id");
      final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
      final int _cursorIndexOfStreamAvailable = _cursor.getColumnIndexOrThrow("stream_available");
      final int _cursorIndexOfStreams = _cursor.getColumnIndexOrThrow("streams");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfNpvrId = _cursor.getColumnIndexOrThrow("npvr_id");
      final int _cursorIndexOfUhd = _cursor.getColumnIndexOrThrow("uhd");
      final int _cursorIndexOfSessionControlled = _cursor.getColumnIndexOrThrow("session_controlled");
      final int _cursorIndexOfChromecast = _cursor.getColumnIndexOrThrow("restriction_chromecast");
      final int _cursorIndexOfAirplay = _cursor.getColumnIndexOrThrow("restriction_airplay");
      final int _cursorIndexOfHdmi = _cursor.getColumnIndexOrThrow("restriction_hdmi");
      final int _cursorIndexOfLan = _cursor.getColumnIndexOrThrow("restriction_lan");
      final int _cursorIndexOfMinResolution = _cursor.getColumnIndexOrThrow("restriction_min_resolution");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Channel _item_1;
        final Restriction _tmpRestriction;
        // Same Restriction rule as getAllChannels: all five columns NULL leaves the channel's
        // Restriction null.
        if (_cursor.isNull(_cursorIndexOfChromecast) && _cursor.isNull(_cursorIndexOfAirplay) && _cursor.isNull(_cursorIndexOfHdmi) && _cursor.isNull(_cursorIndexOfLan) && _cursor.isNull(_cursorIndexOfMinResolution)) {
          _tmpRestriction = null;
        } else {
          _tmpRestriction = new Restriction();
          final Integer _tmpChromecast;
          if (_cursor.isNull(_cursorIndexOfChromecast)) {
            _tmpChromecast = null;
          } else {
            _tmpChromecast = _cursor.getInt(_cursorIndexOfChromecast);
          }
          _tmpRestriction.chromecast = _tmpChromecast == null ? null : _tmpChromecast != 0;
          final Integer _tmpAirplay;
          if (_cursor.isNull(_cursorIndexOfAirplay)) {
            _tmpAirplay = null;
          } else {
            _tmpAirplay = _cursor.getInt(_cursorIndexOfAirplay);
          }
          _tmpRestriction.airplay = _tmpAirplay == null ? null : _tmpAirplay != 0;
          final Integer _tmpHdmi;
          if (_cursor.isNull(_cursorIndexOfHdmi)) {
            _tmpHdmi = null;
          } else {
            _tmpHdmi = _cursor.getInt(_cursorIndexOfHdmi);
          }
          _tmpRestriction.hdmi = _tmpHdmi == null ? null : _tmpHdmi != 0;
          final Integer _tmpLan;
          if (_cursor.isNull(_cursorIndexOfLan)) {
            _tmpLan = null;
          } else {
            _tmpLan = _cursor.getInt(_cursorIndexOfLan);
          }
          _tmpRestriction.lan = _tmpLan == null ? null : _tmpLan != 0;
          if (_cursor.isNull(_cursorIndexOfMinResolution)) {
            _tmpRestriction.minResolution = null;
          } else {
            _tmpRestriction.minResolution = _cursor.getInt(_cursorIndexOfMinResolution);
          }
        }
        _item_1 = new Channel();
        _item_1.setId(_cursor.getString(_cursorIndexOfId));
        _item_1.setEpgId(_cursor.getString(_cursorIndexOfEpgId));
        _item_1.setServiceId(_cursor.getString(_cursorIndexOfServiceId));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfNumber);
        }
        _item_1.setNumber(_tmp);
        _item_1.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item_1.setDescription(_cursor.getString(_cursorIndexOfDescription));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
        _item_1.setCategories(StringListConverter.stringListFromJson(_tmp_1));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setBlackImageUrl(_cursor.getString(_cursorIndexOfBlackImageUrl));
        _item_1.setReplayCatalogId(_cursor.getString(_cursorIndexOfReplayCatalogId));
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAccess)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAccess);
        }
        _item_1.setAccess(_tmp_2 == null ? null : _tmp_2 != 0);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfStreamAvailable)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfStreamAvailable);
        }
        _item_1.setStreamAvailable(_tmp_3 == null ? null : _tmp_3 != 0);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfStreams);
        _item_1.setStreams(StreamListConverter.streamListFromJson(_tmp_4));
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfNpvr)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfNpvr);
        }
        _item_1.setNpvr(_tmp_5 == null ? null : _tmp_5 != 0);
        _item_1.setNpvrId(_cursor.getString(_cursorIndexOfNpvrId));
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfUhd)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfUhd);
        }
        _item_1.setUhd(_tmp_6 == null ? null : _tmp_6 != 0);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfSessionControlled)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
        }
        _item_1.setSessionControlled(_tmp_7 == null ? null : _tmp_7 != 0);
        _item_1.setRestriction(_tmpRestriction);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The feature is bound once, up front. The same bound query is then rerun by every recompute of
   * the returned LiveData.
   */
  @Override
  public LiveData<LastUpdate> getLastUpdateLiveData(String feature) {
    final String _sql = "select * from last_update where feature = ? order by lastupdate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (feature == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, feature);
    }
    // compute() runs when the LiveData becomes active and again after each invalidate(). Its
    // result, possibly null, is what observers receive.
    return new ComputableLiveData<LastUpdate>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected LastUpdate compute() {
        // The observer is registered lazily and only once. It is added as a weak observer, so the
        // invalidation tracker does not keep this object alive by itself.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("last_update") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to last_update on this database, such as insertLastUpdate or either
              // delete, marks the data stale and schedules another compute.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Uses the same query and mapping as getLastUpdate: earliest lastupdate first, and null
        // when the feature has no row. Only the cursor is closed here.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfFeature = _cursor.getColumnIndexOrThrow("feature");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
          final LastUpdate _result;
          if (_cursor.moveToFirst()) {
            _result = new LastUpdate();
            _result.setFeature(_cursor.getString(_cursorIndexOfFeature));
            _result.setVersion(_cursor.getString(_cursorIndexOfVersion));
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
            }
            _result.setLastUpdate(DateConverter.toDate(_tmp));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is reused on every recompute, so it is only released when this object is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<String> getRecentChannelIds(String login, int limit) {
    // The second placeholder carries the limit. For example, limit 5 returns at most five channel
    // ids, newest last_play first. SQLite treats a negative LIMIT as no limit.
    final String _sql = "select channel_id from channel_history where login = ? order by last_play desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    _argIndex = 2;
    // limit is bound as a long at index 2, after the login at index 1.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getLastPlayedChannelId(String login) {
    // Same filter and sort as getRecentChannelIds with the limit fixed at 1. A login with no
    // history gives null.
    final String _sql = "select channel_id from channel_history where login = ? order by last_play desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TvPreference getTvPreference(String name) {
    // Only the first row by ascending lastUpdate is used. A name with no row, or a null name,
    // gives null.
    final String _sql = "select * from tv_preference where name = ? order by lastUpdate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
      final TvPreference _result;
      if (_cursor.moveToFirst()) {
        _result = new TvPreference();
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setValue(_cursor.getString(_cursorIndexOfValue));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        // The stored long, or null, is turned back into a Date through DateConverter.toDate.
        _result.setLastUpdate(DateConverter.toDate(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
