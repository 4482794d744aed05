package com.torlanex.android.zuoyejun.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.a.d;
import org.greenrobot.greendao.b_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends b_2 {
    /**
     * Raising this number makes an existing DevOpenHelper database drop and recreate every table
     * on next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.a.a db, boolean ifNotExists) {
        // New DAOs need a line here and in dropAllTables, and registration in the constructor, or
        // their tables are never made.
        AppPropertyDao.createTable(db, ifNotExists);
        TrackingsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.a.a db, boolean ifExists) {
        AppPropertyDao.dropTable(db, ifExists);
        TrackingsDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends org.greenrobot.greendao.a.b {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: on first creation no table exists, so a plain CREATE is expected to succeed.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void a(org.greenrobot.greendao.a.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All stored properties and tracking records are lost on any version change.
            dropAllTables(db, true);
            // Recreates the tables with the current schema after the drop.
            a(db);
        }
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        org.greenrobot.greendao.a.a db = new DevOpenHelper(context, name).a();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new d(db));
    }
    
    public DaoMaster(org.greenrobot.greendao.a.a db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the DaoConfig map that DaoSession looks up by DAO class.
        a(AppPropertyDao.class);
        a(TrackingsDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches entities by id, so repeated loads in one session return the same
        // instance.
        return new DaoSession(a, IdentityScopeType.Session, c);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(a, type, c);
    }
    
}
