/*
 * Receives the outcome of AudioConverter.load: onSuccess when the binary is ready, onFailure with
 * the cause.
 */
package com.lm.android.library.audioconvert.callback;

/** Result of loading the FFmpeg binary. */
public interface LoadCallback {

    void onSuccess();

    void onFailure(Exception error);
}
