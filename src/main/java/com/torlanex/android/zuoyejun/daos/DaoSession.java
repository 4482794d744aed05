/*
 * Holds one DAO per table for a single session. Each DAO is built from its own copy of the
 * master's config, so the identity scope set here belongs to this session alone. Registering each
 * DAO under its entity class lets the base session route generic calls by entity type.
 */
package com.torlanex.android.zuoyejun.daos;

import com.torlanex.android.zuoyejun.data.entities.AppProperty;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appPropertyConfig;
    private final DaoConfig trackingsConfig;

    private final AppPropertyDao appPropertyDao;
    private final TrackingsDao trackingsDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared master config untouched; without it, sessions would share one
        // identity cache.
        appPropertyConfig = daoConfigMap.get(AppPropertyDao.class).clone();
        appPropertyConfig.initIdentityScope(type);

        trackingsConfig = daoConfigMap.get(TrackingsDao.class).clone();
        trackingsConfig.initIdentityScope(type);

        appPropertyDao = new AppPropertyDao(appPropertyConfig, this);
        trackingsDao = new TrackingsDao(trackingsConfig, this);

        registerDao(AppProperty.class, appPropertyDao);
        registerDao(TrackingRecord.class, trackingsDao);
    }
    
    public AppPropertyDao getAppPropertyDao() {
        return appPropertyDao;
    }

    public TrackingsDao getTrackingsDao() {
        return trackingsDao;
    }

}
