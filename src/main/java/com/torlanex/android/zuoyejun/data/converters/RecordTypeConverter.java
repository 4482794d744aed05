/*
 * Converts both ways through the enum ordinal, so reordering or inserting TrackingType constants
 * changes what already stored rows read back as.
 */
package com.torlanex.android.zuoyejun.data.converters;

import com.torlanex.android.zuoyejun.enums.TrackingType;

/**
 * Maps a TrackingType to the int stored in USER_TRACKING.RECORD_TYPE and back; the stored int is
 * the constant's ordinal.
 */
public class RecordTypeConverter {

    public int toDatabaseValue(TrackingType type) {
        return type.ordinal();
    }

    public TrackingType toEntityProperty(int value) {
        // A stored value outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
        return TrackingType.values()[value];
    }
}
