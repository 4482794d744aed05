/*
 * Holds TimeUnit, whose millisecond lengths TimeUtils.getIntervalByNow divides by.
 */
package com.lm.android.utils;

/** Constants shared by the utilities. */
public class ConstUtils {

    private ConstUtils() {
    }

    /** Time units, each with its length in milliseconds. */
    public enum TimeUnit {
        /**
         * MIN is 60,000 ms, HOUR 3,600,000 ms and DAY 86,400,000 ms, all stored as long.
         */
        MIN(60 * 1000L), HOUR(60 * 60 * 1000L), DAY(24 * 60 * 60 * 1000L);

        private final long millis;

        TimeUnit(long millis) {
            this.millis = millis;
        }

        public long getMillis() {
            return millis;
        }
    }
}
