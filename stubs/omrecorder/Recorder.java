/*
 * Stand-in for the OMRecorder library (omrecorder, not served by any registry): a recording that
 * can be started, paused, resumed and stopped. Written for the app's
 * widgets/audiorecorder/AudioRecorderActivity, its only user.
 */
package omrecorder;

import java.io.IOException;

public interface Recorder {

    void startRecording();

    /** Samples read while paused are dropped. */
    void pauseRecording();

    void resumeRecording();

    /** Ends the recording and completes the file. */
    void stopRecording() throws IOException;
}
