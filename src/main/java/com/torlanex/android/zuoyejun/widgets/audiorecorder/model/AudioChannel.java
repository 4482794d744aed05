/*
 * Maps a stereo or mono choice to the matching Android AudioFormat input channel mask, which each
 * constant returns from getChannel.
 */
package com.torlanex.android.zuoyejun.widgets.audiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {

    STEREO {
        @Override
        public int getChannel() {
            return AudioFormat.CHANNEL_IN_STEREO;
        }
    },
    MONO {
        @Override
        public int getChannel() {
            return AudioFormat.CHANNEL_IN_MONO;
        }
    };

    public abstract int getChannel();
}
