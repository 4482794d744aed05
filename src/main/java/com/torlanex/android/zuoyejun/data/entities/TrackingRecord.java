/*
 * Plain entity for one tracking event: a nullable Long id, the event time as a primitive long, the
 * TrackingType, free-text detail and the name of the screen it happened on. The TrackingType is
 * kept in the table as its ordinal by RecordTypeConverter. There are only constructors, getters
 * and setters, and nothing validates the fields.
 */
package com.torlanex.android.zuoyejun.data.entities;

import com.torlanex.android.zuoyejun.enums.TrackingType;

/**
 * One row of the USER_TRACKING table (see TrackingsDao): what happened, when, and on which screen.
 */
public class TrackingRecord {

    private Long id;
    /**
     * Primitive, so a record built with the empty constructor holds 0 until setTimestamp.
     */
    private long timestamp;
    private TrackingType recordType;
    private String detail;
    private String currentView;

    public TrackingRecord() {
    }

    public TrackingRecord(Long id, long timestamp, TrackingType recordType, String detail, String currentView) {
        this.id = id;
        this.timestamp = timestamp;
        this.recordType = recordType;
        this.detail = detail;
        this.currentView = currentView;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TrackingType getRecordType() {
        return recordType;
    }

    public void setRecordType(TrackingType recordType) {
        this.recordType = recordType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCurrentView() {
        return currentView;
    }

    public void setCurrentView(String currentView) {
        this.currentView = currentView;
    }
}
