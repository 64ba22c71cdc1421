/*
 * Stand-in for cwac-saferoom's SafeHelperFactory (SQLCipher for Room; not served). Without
 * SQLCipher the database is opened by the framework SQLite helper: the passphrase and the
 * post-key SQL are kept but cannot be applied, so the database is not encrypted here. Only the
 * members the program calls.
 */
package com.commonsware.cwac.saferoom;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SafeHelperFactory implements SupportSQLiteOpenHelper.Factory {

    private final char[] passphrase;
    private final String postKeySql;

    public SafeHelperFactory(char[] passphrase) {
        this(passphrase, null);
    }

    public SafeHelperFactory(char[] passphrase, String postKeySql) {
        this.passphrase = passphrase;
        this.postKeySql = postKeySql;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
