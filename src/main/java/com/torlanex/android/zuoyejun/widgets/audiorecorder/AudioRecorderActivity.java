/*
 * Runs either one recording or one clip review per launch, switching between two button sets:
 * showRecorder's record and done buttons, and showClip's play, re-record and delete buttons. Taps
 * on the record button move through three states (no recorder, recording, paused), kept in
 * recorder and paused. Done stops the OmRecorder WAV recorder and returns the path, rounded
 * seconds, position and the reRecord flag. Playback uses one MediaPlayer, created on play and
 * released on stop, completion, error or destroy. Back, the home arrow and destroy all go through
 * cancelRecording, which drops an unfinished recording and its file.
 */
package com.torlanex.android.zuoyejun.widgets.audiorecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lm.android.widgets.countuptimer.CountupView;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioChannel;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSampleRate;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSource;

import java.io.File;
import java.io.IOException;

import omrecorder.OmRecorder;
import omrecorder.Recorder;

/**
 * Records from the microphone into a WAV file, showing the time recorded, and gives the file and
 * its length in seconds back with RESULT_OK. Opened on an existing clip (a position is given), it
 * plays the clip and offers to record it again or to delete it.
 */
public class AudioRecorderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys read from the launching Intent; AndroidAudioRecorder writes them.
     */
    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String EXTRA_COLOR = "color";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_SAMPLE_RATE = "sampleRate";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_REQUEST_CODE = "voice_request_code";
    public static final String EXTRA_CURRENT_DURATION = "voice_current_duration";

    /**
     * Keys of the result Intent. A finished recording sets path, duration, position and re-record;
     * a delete sets delete and position.
     */
    public static final String RESULT_PATH = "record_audio_path";
    public static final String RESULT_DURATION = "record_audio_duration";
    public static final String RESULT_POSITION = "record_audio_position";
    public static final String RESULT_DELETE = "record_audio_delete";
    public static final String RESULT_RE_RECORD = "record_audio_reRecord";

    /**
     * Matches this screen's own microphone permission request in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private String filePath;
    private String position;
    private int currentDuration;
    private AudioSource source;
    private AudioChannel channel;
    private AudioSampleRate sampleRate;

    private TextView statusView;
    private CountupView timerView;
    private TextView deleteButton, playButton, reRecordButton, recordButton, doneButton;

    /**
     * Non-null from a successful startRecording until done or cancel; onClick uses it to tell a
     * first tap on record from pause and resume.
     */
    private Recorder recorder;
    /**
     * The file the current recording writes to; cancelRecording deletes it.
     */
    private File outputFile;
    private boolean paused;
    /**
     * Set by re-record. It sends the next recording to a new cache file and is returned with the
     * result.
     */
    private boolean reRecord;
    /**
     * Non-null while a clip is being prepared or played; the play button toggles on it.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);

        Intent intent = getIntent();
        filePath = intent.getStringExtra(EXTRA_FILE_PATH);
        position = intent.getStringExtra(EXTRA_POSITION);
        currentDuration = intent.getIntExtra(EXTRA_CURRENT_DURATION, 0);
        // Missing extras arrive as null and fall back to microphone, stereo and 48 kHz below.
        source = (AudioSource) intent.getSerializableExtra(EXTRA_SOURCE);
        channel = (AudioChannel) intent.getSerializableExtra(EXTRA_CHANNEL);
        sampleRate = (AudioSampleRate) intent.getSerializableExtra(EXTRA_SAMPLE_RATE);
        if (source == null) {
            source = AudioSource.MIC;
        }
        if (channel == null) {
            channel = AudioChannel.STEREO;
        }
        if (sampleRate == null) {
            sampleRate = AudioSampleRate.HZ_48000;
        }

        // The colorPrimary fallback applies only when the Intent carries no color;
        // AndroidAudioRecorder always sends one.
        findViewById(R.id.content).setBackgroundColor(intent.getIntExtra(EXTRA_COLOR,
                ContextCompat.getColor(this, R.color.colorPrimary)));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.audio_recorder_title);

        statusView = (TextView) findViewById(R.id.status);
        timerView = (CountupView) findViewById(R.id.timer);
        deleteButton = (TextView) findViewById(R.id.btn_delete);
        playButton = (TextView) findViewById(R.id.btn_play);
        reRecordButton = (TextView) findViewById(R.id.btn_rerecord);
        recordButton = (TextView) findViewById(R.id.btn_record);
        doneButton = (TextView) findViewById(R.id.btn_done);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        reRecordButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Any non-null position selects the existing-clip view.
        if (position != null) {
            showClip();
        } else {
            showRecorder();
        }
    }

    /**
     * An existing clip: its length, play, record again, delete.
     */
    private void showClip() {
        // Seconds become milliseconds for the timer: a 12 s clip shows 12000 ms. The long literal
        // keeps the product from overflowing int.
        showTime(currentDuration * 1000L);
        statusView.setText(null);
        deleteButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        reRecordButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
    }

    private void showRecorder() {
        showTime(0);
        statusView.setText(R.string.audio_recorder_status_ready);
        deleteButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        reRecordButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setText(R.string.audio_recorder_record);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Starting and then pausing at once leaves the count-up view frozen on the given time, which
     * is how a fixed length is displayed.
     */
    private void showTime(long millis) {
        timerView.start(millis);
        timerView.pause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_record) {
            // One button with three states: with no recorder it starts, a running recorder pauses,
            // and a paused one resumes.
            if (recorder == null) {
                startRecording();
            } else if (paused) {
                resumeRecording();
            } else {
                pauseRecording();
            }
        } else if (id == R.id.btn_done) {
            finishRecording();
        } else if (id == R.id.btn_play) {
            if (player == null) {
                startPlaying();
            } else {
                stopPlaying();
            }
        } else if (id == R.id.btn_rerecord) {
            // Playback is stopped before the recorder view appears. reRecord stays set for the
            // rest of this screen.
            stopPlaying();
            reRecord = true;
            showRecorder();
        } else if (id == R.id.btn_delete) {
            // Only the request to delete is returned; the file itself is left for the caller.
            stopPlaying();
            Intent data = new Intent();
            data.putExtra(RESULT_DELETE, true);
            data.putExtra(RESULT_POSITION, position);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void startRecording() {
        // Without the microphone permission, the system is asked and this call ends;
        // onRequestPermissionsResult calls back in here once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
            return;
        }
        // The clip being replaced may be a server address, so a new recording of it goes to a
        // file of its own; the caller uploads it.
        outputFile = reRecord ? new File(getCacheDir(), System.currentTimeMillis() + ".wav") : new File(filePath);
        // Source, channel and sample rate are the platform values held by the enum wrappers, read
        // once for this recorder.
        Recorder newRecorder = OmRecorder.wav(source.getSource(), channel.getChannel(), sampleRate.getSampleRate(), outputFile);
        try {
            newRecorder.startRecording();
        } catch (IllegalStateException e) {
            Toast.makeText(this, R.string.audio_recorder_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The field is set only after a successful start, so a non-null recorder always means a
        // recording in progress.
        recorder = newRecorder;
        paused = false;
        timerView.start(0);
        statusView.setText(R.string.audio_recorder_status_recording);
        recordButton.setText(R.string.audio_recorder_pause);
        // Done becomes visible only here, and showRecorder and showClip hide it, so
        // finishRecording always has a recorder to stop.
        doneButton.setVisibility(View.VISIBLE);
    }

    private void pauseRecording() {
        recorder.pauseRecording();
        // The timer is paused and resumed together with the recorder, so paused time is not
        // counted.
        timerView.pause();
        paused = true;
        statusView.setText(R.string.audio_recorder_status_paused);
        recordButton.setText(R.string.audio_recorder_resume);
    }

    private void resumeRecording() {
        recorder.resumeRecording();
        timerView.restart();
        paused = false;
        statusView.setText(R.string.audio_recorder_status_recording);
        recordButton.setText(R.string.audio_recorder_pause);
    }

    private void finishRecording() {
        timerView.pause();
        // The timer is frozen first and its milliseconds are rounded to whole seconds: 12499 ms
        // gives 12, 12500 gives 13. The value is read before stopRecording, so it matches the time
        // on screen.
        int duration = (int) Math.round(timerView.getRemainTime() / 1000.0);
        try {
            recorder.stopRecording();
        } catch (IOException e) {
            // On a failed stop, nothing is returned. Clearing the field means the cancelRecording
            // in onDestroy neither stops it again nor deletes the file.
            recorder = null;
            Toast.makeText(this, R.string.audio_recorder_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Cleared before finish, so the cancelRecording in onDestroy leaves the finished file in
        // place.
        recorder = null;
        Intent data = new Intent();
        data.putExtra(RESULT_PATH, outputFile.getPath());
        data.putExtra(RESULT_DURATION, duration);
        data.putExtra(RESULT_POSITION, position);
        // Lets the caller tell that the path is a new cache file rather than the one it passed in.
        data.putExtra(RESULT_RE_RECORD, reRecord);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Leaving without "done" drops the recording made here.
     */
    private void cancelRecording() {
        // Acts only while a recording is in progress, so after done, after delete, or when a clip
        // was only viewed, nothing is deleted. Stop errors are ignored because the file is removed
        // anyway.
        if (recorder != null) {
            try {
                recorder.stopRecording();
            } catch (IOException ignored) {
            }
            recorder = null;
            // On a first recording outputFile is the caller's filePath, so that path is deleted;
            // on a re-record only the cache file is deleted.
            outputFile.delete();
        }
    }

    private void startPlaying() {
        player = new MediaPlayer();
        try {
            // A source that cannot be set fails here; the player is released and cleared, so none
            // is left behind.
            player.setDataSource(filePath);
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
            Toast.makeText(this, R.string.audio_recorder_play_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // prepareAsync below returns at once; playback starts, and the timer counts from 0, only
        // when preparation ends.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                timerView.start(0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                stopPlaying();
                Toast.makeText(AudioRecorderActivity.this, R.string.audio_recorder_play_failed, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        player.prepareAsync();
        // The button switches to stop right away, so a tap during preparation releases the player
        // before playback begins.
        playButton.setText(R.string.audio_recorder_stop);
    }

    private void stopPlaying() {
        // Does nothing without a player, so re-record, delete and onDestroy can call it whether or
        // not a clip is playing.
        if (player != null) {
            player.release();
            player = null;
            playButton.setText(R.string.audio_recorder_play);
            // The timer returns to the clip's full length after playback ends or is stopped.
            showTime(currentDuration * 1000L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, R.string.audio_recorder_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key, including cancelRecording
        // and RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The recording is dropped and the result set before super.onBackPressed finishes the
        // activity, so the caller receives RESULT_CANCELED.
        cancelRecording();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Covers closing without back, such as the system closing the screen: the player is
        // released and an unfinished recording is removed. After back, both calls find nothing
        // left to do.
        stopPlaying();
        cancelRecording();
        super.onDestroy();
    }
}
