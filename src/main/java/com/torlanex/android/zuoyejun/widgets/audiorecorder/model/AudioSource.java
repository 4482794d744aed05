/*
 * Maps a recording source choice, the microphone or the camcorder input, to the
 * MediaRecorder.AudioSource value that each constant returns from getSource.
 */
package com.torlanex.android.zuoyejun.widgets.audiorecorder.model;

import android.media.MediaRecorder;

public enum AudioSource {

    MIC {
        @Override
        public int getSource() {
            return MediaRecorder.AudioSource.MIC;
        }
    },
    CAMCORDER {
        @Override
        public int getSource() {
            return MediaRecorder.AudioSource.CAMCORDER;
        }
    };

    public abstract int getSource();

}
