/*
 * Stand-in for the Android-PLog library (org.mym.plog, not served by any registry): holds the
 * configuration utils/AppAplication gives it. The code makes no PLog log calls (utils/Logger only
 * checks its arguments), so init is the only member. Written from the callers.
 */
package org.mym.plog;

import org.mym.plog.config.PLogConfig;

public final class PLog {

    private static volatile PLogConfig config = new PLogConfig.Builder().build();

    private PLog() {
    }

    public static void init(PLogConfig pLogConfig) {
        if (pLogConfig != null) {
            config = pLogConfig;
        }
    }
}
