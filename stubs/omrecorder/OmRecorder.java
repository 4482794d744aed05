/*
 * Stand-in for the OMRecorder library (omrecorder, not served by any registry): records 16-bit PCM
 * from the device's microphone (android.media.AudioRecord) into a WAV file. The data is written
 * while recording on a thread of its own; the header, which holds the sizes, is written when the
 * recording stops. Written for the app's widgets/audiorecorder/AudioRecorderActivity.
 */
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Only wav here; the library also makes PCM recorders.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    /**
     * A recorder that writes what the given source (a MediaRecorder.AudioSource value) hears, in
     * the given channels (an AudioFormat.CHANNEL_IN_* mask) and sample rate, into file.
     */
    public static Recorder wav(int audioSource, int channelMask, int sampleRate, File file) {
        // The library's wav takes a PullTransport, which carries the AudioRecord settings and
        // chunk listener, and the file.
        return new Wav(audioSource, channelMask, sampleRate, file);
    }

    private static final class Wav implements Recorder, Runnable {

        private static final int HEADER_SIZE = 44;
        private static final int BITS_PER_SAMPLE = 16;

        private final int audioSource;
        private final int channelMask;
        private final int sampleRate;
        private final File file;

        private AudioRecord audioRecord;
        private OutputStream out;
        private Thread thread;
        private int bufferSize;
        private volatile boolean recording;
        private volatile boolean paused;
        private IOException writeError;

        Wav(int audioSource, int channelMask, int sampleRate, File file) {
            this.audioSource = audioSource;
            this.channelMask = channelMask;
            this.sampleRate = sampleRate;
            this.file = file;
        }

        @Override
        public void startRecording() {
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                throw new IllegalStateException("audio format not supported: " + sampleRate + " Hz, channels " + channelMask);
            }
            try {
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                out = new FileOutputStream(file);
                // Room for the header, which is filled in once the data size is known.
                out.write(new byte[HEADER_SIZE]);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
            audioRecord = new AudioRecord(audioSource, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                closeQuietly();
                file.delete();
                throw new IllegalStateException("microphone not available");
            }
            audioRecord.startRecording();
            recording = true;
            paused = false;
            thread = new Thread(this, "omrecorder");
            thread.start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[bufferSize];
            try {
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0 && !paused) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                writeError = e;
            }
        }

        @Override
        public void pauseRecording() {
            paused = true;
        }

        @Override
        public void resumeRecording() {
            paused = false;
        }

        @Override
        public void stopRecording() throws IOException {
            if (!recording) {
                return;
            }
            recording = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioRecord.stop();
            audioRecord.release();
            out.close();
            if (writeError != null) {
                throw writeError;
            }
            writeHeader();
        }

        private void writeHeader() throws IOException {
            int channels = Integer.bitCount(channelMask);
            long dataSize = file.length() - HEADER_SIZE;
            int blockAlign = channels * BITS_PER_SAMPLE / 8;
            byte[] header = new byte[HEADER_SIZE];
            putAscii(header, 0, "RIFF");
            putInt(header, 4, (int) (dataSize + HEADER_SIZE - 8));
            putAscii(header, 8, "WAVE");
            putAscii(header, 12, "fmt ");
            putInt(header, 16, 16);
            putShort(header, 20, 1); // PCM
            putShort(header, 22, channels);
            putInt(header, 24, sampleRate);
            putInt(header, 28, sampleRate * blockAlign);
            putShort(header, 32, blockAlign);
            putShort(header, 34, BITS_PER_SAMPLE);
            putAscii(header, 36, "data");
            putInt(header, 40, (int) dataSize);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.seek(0);
                raf.write(header);
            } finally {
                raf.close();
            }
        }

        private void closeQuietly() {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }

        private static void putAscii(byte[] b, int at, String s) {
            for (int i = 0; i < s.length(); i++) {
                b[at + i] = (byte) s.charAt(i);
            }
        }

        private static void putInt(byte[] b, int at, int v) {
            b[at] = (byte) v;
            b[at + 1] = (byte) (v >> 8);
            b[at + 2] = (byte) (v >> 16);
            b[at + 3] = (byte) (v >> 24);
        }

        private static void putShort(byte[] b, int at, int v) {
            b[at] = (byte) v;
            b[at + 1] = (byte) (v >> 8);
        }
    }
}
