/*
 * Collects settings through chained setters on one builder; record then packs them all into an
 * Intent for AudioRecorderActivity under its EXTRA_ keys and starts it with
 * startActivityForResult. The Activity passed to with receives the result in onActivityResult.
 * Unset fields are still sent: null for filePath and position, 0 for color, requestCode and
 * currentDuration.
 */
package com.torlanex.android.zuoyejun.widgets.audiorecorder;

import android.app.Activity;
import android.content.Intent;

import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioChannel;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSampleRate;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSource;

/**
 * Builds the request for AudioRecorderActivity and starts it for a result. With a position and a
 * current duration the screen opens an existing clip (play, record again, delete); without them it
 * records a new clip into the file path.
 */
public class AndroidAudioRecorder {

    private final Activity activity;

    private String filePath;
    private int color;
    private int requestCode;
    /**
     * These defaults match the ones AudioRecorderActivity falls back to when the extras are
     * missing.
     */
    private AudioSource source = AudioSource.MIC;
    private AudioChannel channel = AudioChannel.STEREO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_48000;
    private String position;
    private int currentDuration;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * Sent even when never set, so the screen receives 0 rather than its own colorPrimary default.
     */
    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public AndroidAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /**
     * The clip's index in the caller's list, given back as "record_audio_position".
     */
    public AndroidAudioRecorder setPosition(String position) {
        this.position = position;
        return this;
    }

    /**
     * Length in seconds of the existing clip at the file path.
     */
    public AndroidAudioRecorder setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
        return this;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(AudioRecorderActivity.EXTRA_FILE_PATH, filePath);
        intent.putExtra(AudioRecorderActivity.EXTRA_COLOR, color);
        intent.putExtra(AudioRecorderActivity.EXTRA_SOURCE, source);
        intent.putExtra(AudioRecorderActivity.EXTRA_CHANNEL, channel);
        intent.putExtra(AudioRecorderActivity.EXTRA_SAMPLE_RATE, sampleRate);
        // A null position makes the screen record a new clip; any non-null value opens the
        // existing-clip view.
        intent.putExtra(AudioRecorderActivity.EXTRA_POSITION, position);
        // The request code goes both into the extras and to startActivityForResult; only the
        // latter decides which code onActivityResult receives.
        intent.putExtra(AudioRecorderActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(AudioRecorderActivity.EXTRA_CURRENT_DURATION, currentDuration);
        activity.startActivityForResult(intent, requestCode);
    }
}
