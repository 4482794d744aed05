/*
 * Stand-in for the Walle library (com.meituan.android.walle, not served by any registry): reads
 * the channel that a channel-signed package carries. No package here is channel-signed, so there
 * is no channel: getChannel answers null and the caller falls back to its own channel. Written
 * from the callers.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /**
     * Ignores context; Walle reads the package's signing block.
     */
    public static String getChannel(Context context) {
        return null;
    }
}
