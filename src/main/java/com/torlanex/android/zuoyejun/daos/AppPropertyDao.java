/*
 * Maps AppProperty entities to rows of the PROPERTY table for greenDAO, a store of text key and
 * value pairs. The static createTable and dropTable manage the table. The bindValues methods copy
 * an entity into an insert statement, and the readEntity methods build or refill an entity from a
 * cursor row. All of these rely on one column order, id then key then value, which the Properties
 * ordinals also follow. Entities the DAO attaches receive the session passed to the two-argument
 * constructor.
 */
package com.torlanex.android.zuoyejun.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torlanex.android.zuoyejun.data.entities.AppProperty;

import org.greenrobot.greendao.database.DatabaseStatement;

public class AppPropertyDao extends org.greenrobot.greendao.AbstractDao<AppProperty, Long> {

    public static final String TABLENAME = "PROPERTY";

    /**
     * Properties of entity AppProperty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match cursor offsets and are one less than statement bind indexes; for Value,
         * ordinal 2 means column VALUE is read at offset + 2 and bound at index 3.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property Key = new org.greenrobot.greendao.Property(1, String.class, "key", false, "KEY");
        public final static org.greenrobot.greendao.Property Value = new org.greenrobot.greendao.Property(2, String.class, "value", false, "VALUE");
    }

    /**
     * Stays null when the one-argument constructor is used, so attached entities then receive a
     * null session.
     */
    private DaoSession daoSession;

    public AppPropertyDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public AppPropertyDao(org.greenrobot.greendao.internal.DaoConfig config, com.torlanex.android.zuoyejun.daos.DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is UNIQUE, so saving a second row with a key already present fails with a constraint
        // error rather than replacing the first row.
        db.execSQL("CREATE TABLE " + constraint + "\"PROPERTY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT NOT NULL UNIQUE ," + // 1: key
                "\"VALUE\" TEXT NOT NULL );"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROPERTY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AppProperty entity) {
        // Clearing first matters because the statement is reused: with a null id, slot 1 stays
        // unbound, SQLite reads it as NULL and AUTOINCREMENT assigns a new id instead of reusing
        // the previous entity's.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Key and value must be non-null; both columns are NOT NULL and neither is checked here.
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppProperty entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getValue());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppProperty readEntity(Cursor cursor, int offset) {
        // The offset lets the row start mid-cursor; with offset 3, the id, key and value come from
        // columns 3, 4 and 5.
        AppProperty entity = new AppProperty( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // key
            cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppProperty entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setValue(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppProperty entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity so later updates and identity
        // scope lookups find it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppProperty entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(AppProperty entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(AppProperty entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }
    
}
