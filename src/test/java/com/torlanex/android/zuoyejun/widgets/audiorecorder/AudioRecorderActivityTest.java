/*
 * Starts AudioRecorderActivity the way its callers do and takes the start request from the caller.
 * It builds the screen from that intent, presses its buttons and reads back the result extras and
 * the WAV file written. Recording runs on a thread of its own in real time, while the clip's
 * length follows the main looper's clock, which the test advances by hand. So the first test waits
 * in real time for bytes before it advances virtual time.
 */
package com.torlanex.android.zuoyejun.widgets.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torlanex.android.zuoyejun.activities.test.TestActivity;
import com.torlanex.android.zuoyejun.shev.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * The recorder screen as its callers start it through AndroidAudioRecorder (TestActivity's
 * "record", and the voice lists' re-record of a clip): it records the microphone into the WAV file
 * they name and gives back the file, its length and the clip's position. The microphone is
 * Robolectric's AudioRecord, fed here with a fixed pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    private Activity caller;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every sample the microphone gives is 0x0102; a read takes a few milliseconds, as a
        // real one waits for the sound.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    // The pattern gives 0x02 at even i and 0x01 at odd i, so read as little-endian
                    // 16-bit samples each one is 0x0102. It is keyed on i, so it lines up with
                    // samples only while offsetInBytes is even.
                    audioData[offsetInBytes + i] = (byte) (i % 2 == 0 ? 0x02 : 0x01);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The source is static on ShadowAudioRecord, so it is removed after each test to keep it
        // out of later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoAWavFileAndGivesItBack() throws Exception {
        TestActivity testScreen = Robolectric.buildActivity(TestActivity.class).setup().get();
        testScreen.findViewById(R.id.test_record).performClick();
        AudioRecorderActivity recorder = startRecorder(testScreen, 50010);
        Intent request = recorder.getIntent();
        File wav = new File(recorder.getIntent().getStringExtra("filePath"));

        recorder.findViewById(R.id.btn_record).performClick();
        // Bytes are written on the recorder's own thread as the 5 ms reads return, so this waits
        // in real time until the file is longer than its 44-byte header.
        waitForData(wav);
        // Three seconds of main-looper time, which the result is expected to report as a duration
        // of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        recorder.findViewById(R.id.btn_done).performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(wav.getPath(), result.getStringExtra("record_audio_path"));
        assertEquals(3, result.getIntExtra("record_audio_duration", 0));
        assertFalse(result.getBooleanExtra("record_audio_reRecord", true));

        byte[] bytes = new byte[(int) wav.length()];
        RandomAccessFile in = new RandomAccessFile(wav, "r");
        in.readFully(bytes);
        in.close();
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Everything after the standard 44-byte WAV header is sample data.
        int dataSize = bytes.length - 44;
        assertTrue(dataSize > 0);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));          // PCM
        assertEquals(2, header.getShort(22));          // stereo
        assertEquals(48000, header.getInt(24));
        // 48000 frames a second times 4 bytes a frame gives 192000; a frame is 4 bytes because it
        // holds 2 channels of 16-bit samples.
        assertEquals(48000 * 4, header.getInt(28));    // bytes per second
        assertEquals(4, header.getShort(32));          // bytes per frame
        assertEquals(16, header.getShort(34));         // bits per sample
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(dataSize, header.getInt(40));
        // 0x0102 stored little-endian is the 02, 01 byte pair the source writes, so the first and
        // last samples show the microphone's bytes went in unchanged.
        assertEquals(0x0102, header.getShort(44));
        assertEquals(0x0102, header.getShort(bytes.length - 2));

        shadowOf(testScreen).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Audio recorded successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingAnExistingClipAgainGivesANewFileForItsPosition() throws Exception {
        String uploaded = "http://127.0.0.1:1/files/voice.wav";
        AndroidAudioRecorder.with(caller)
                .setFilePath(uploaded)
                .setCurrentDuration(7)
                .setRequestCode(10016)
                .setPosition("2")
                .record();
        AudioRecorderActivity recorder = startRecorder(caller, 10016);

        // Re-record is pressed before record, so the 7 given as the current duration does not
        // count: the result reports the 2 seconds recorded after it.
        recorder.findViewById(R.id.btn_rerecord).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        // Nothing here waits for data in real time, so the file may hold no more than its header;
        // that is why only a length of at least 44 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.findViewById(R.id.btn_done).performClick();

        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(result.getBooleanExtra("record_audio_reRecord", false));
        assertEquals("2", result.getStringExtra("record_audio_position"));
        assertEquals(2, result.getIntExtra("record_audio_duration", 0));
        String path = result.getStringExtra("record_audio_path");
        // The recorder writes a new local file instead of the uploaded clip's URL, and passes the
        // position "2" back unchanged.
        assertNotEquals(uploaded, path);
        assertTrue(new File(path).length() >= 44);
    }

    /** The screen the caller started, with its request code checked. */
    private static AudioRecorderActivity startRecorder(Activity caller, int requestCode) {
        // Takes the caller's most recent start-for-result and checks its code. The recorder is
        // then built from that intent, so the caller's extras reach the screen as given.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(AudioRecorderActivity.class, started.intent).setup().get();
    }

    private static void waitForData(File wav) throws InterruptedException {
        // Polls every 10 ms for up to 5 s of real time. On timeout it returns quietly, and the
        // later dataSize > 0 check fails instead.
        long deadline = System.currentTimeMillis() + 5000;
        while (wav.length() <= 44 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }
}
