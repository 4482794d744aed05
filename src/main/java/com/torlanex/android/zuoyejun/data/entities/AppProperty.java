/*
 * Plain entity with a nullable Long id, key and value strings, and a DaoSession reference. The
 * session is marked transient, so Java serialization skips it, and nothing in this class reads it
 * back.
 */
package com.torlanex.android.zuoyejun.data.entities;

import com.torlanex.android.zuoyejun.daos.DaoSession;

/**
 * One setting of the PROPERTY table (see AppPropertyDao): a value stored under a unique key.
 */
public class AppProperty {

    private Long id;
    private String key;
    private String value;

    /** Session the entity was loaded in, attached by AppPropertyDao. */
    private transient DaoSession daoSession;

    public AppProperty() {
    }

    /**
     * Sets all three fields at once; the session stays null until setDaoSession.
     */
    public AppProperty(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
