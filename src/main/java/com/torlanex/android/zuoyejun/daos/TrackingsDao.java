/*
 * Maps TrackingRecord entities to rows of the USER_TRACKING table for greenDAO. Each row holds an
 * id, a timestamp, a record type, a detail text and an optional current view name, in that column
 * order, which Properties, the bind indexes and the cursor offsets all share. The record type
 * passes through a RecordTypeConverter in both directions: toDatabaseValue when binding and
 * toEntityProperty when reading. Only CURRENT_VIEW may be NULL, so it alone is skipped on bind and
 * null-checked on read. Unlike AppPropertyDao, no session is stored or attached to entities.
 */
package com.torlanex.android.zuoyejun.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torlanex.android.zuoyejun.data.converters.RecordTypeConverter;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;

public class TrackingsDao extends AbstractDao<TrackingRecord, Long> {

    public static final String TABLENAME = "USER_TRACKING";

    /**
     * Properties of entity TrackingRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        /**
         * Timestamp uses a primitive long, so it can never be null and is always bound.
         */
        public final static org.greenrobot.greendao.Property Timestamp = new org.greenrobot.greendao.Property(1, long.class, "timestamp", false, "TIMESTAMP");
        /**
         * The column holds an int; the conversion to and from the entity's type happens in
         * typeConverter.
         */
        public final static org.greenrobot.greendao.Property RecordType = new org.greenrobot.greendao.Property(2, int.class, "recordType", false, "RECORD_TYPE");
        public final static org.greenrobot.greendao.Property Detail = new org.greenrobot.greendao.Property(3, String.class, "detail", false, "DETAIL");
        public final static org.greenrobot.greendao.Property CurrentView = new org.greenrobot.greendao.Property(4, String.class, "currentView", false, "CURRENT_VIEW");
    }

    /**
     * One converter per DAO instance, used by both bindValues methods and both readEntity methods.
     */
    private final RecordTypeConverter typeConverter = new RecordTypeConverter();

    public TrackingsDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public TrackingsDao(org.greenrobot.greendao.internal.DaoConfig config, com.torlanex.android.zuoyejun.daos.DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only CURRENT_VIEW lacks NOT NULL, so detail must be set before saving.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_TRACKING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"RECORD_TYPE\" INTEGER NOT NULL ," + // 2: recordType
                "\"DETAIL\" TEXT NOT NULL ," + // 3: detail
                "\"CURRENT_VIEW\" TEXT);"); // 4: currentView
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_TRACKING\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TrackingRecord entity) {
        // Clearing matters because the statement is reused: the id in slot 1 and the current view
        // in slot 5 are bound only when non-null, so a stale value from the previous record would
        // otherwise be written. An unbound slot is read as NULL, which lets AUTOINCREMENT pick the
        // id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        // The converted record type is widened to a long for binding; the value produced here must
        // map back through toEntityProperty on read.
        stmt.bindLong(3, typeConverter.toDatabaseValue(entity.getRecordType()));
        stmt.bindString(4, entity.getDetail());
 
        String currentView = entity.getCurrentView();
        if (currentView != null) {
            stmt.bindString(5, currentView);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrackingRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, typeConverter.toDatabaseValue(entity.getRecordType()));
        stmt.bindString(4, entity.getDetail());
 
        String currentView = entity.getCurrentView();
        if (currentView != null) {
            stmt.bindString(5, currentView);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrackingRecord readEntity(Cursor cursor, int offset) {
        // With offset 2, the id, timestamp, type, detail and view come from columns 2 through 6.
        TrackingRecord entity = new TrackingRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            typeConverter.toEntityProperty(cursor.getInt(offset + 2)), // recordType
            cursor.getString(offset + 3), // detail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // currentView
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackingRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setRecordType(typeConverter.toEntityProperty(cursor.getInt(offset + 2)));
        entity.setDetail(cursor.getString(offset + 3));
        entity.setCurrentView(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TrackingRecord entity, long rowId) {
        // Writes the assigned row id back so the record can be updated, or found in the identity
        // scope, after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrackingRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(TrackingRecord entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing entity in place through the
        // three-argument readEntity.
        return true;
    }
    
}
