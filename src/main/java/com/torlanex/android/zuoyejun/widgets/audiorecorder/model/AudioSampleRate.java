/*
 * Lists the sample rates the recorder can use, each enum constant returning its own rate in hertz.
 */
package com.torlanex.android.zuoyejun.widgets.audiorecorder.model;

/**
 * Maps each sample rate the recorder offers to its value in hertz.
 */
public enum AudioSampleRate {

    HZ_48000 {
        @Override
        public int getSampleRate() {
            return 48000;
        }
    };

    public abstract int getSampleRate();

}
