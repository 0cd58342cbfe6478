package com.obrora;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM into a WAV file. The file goes in
 * java.io.tmpdir, which Android points at the app's cache directory.
 */
public class AudioUtils {
    private static final String TAG = "AudioUtils";
    private static final int SAMPLE_RATE = 16000;
    private static AudioUtils instance;

    private OnVolumeCallBackListener listener;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording;
    private String filePath;

    private AudioUtils() {
    }

    /** The listener replaces the one given before. */
    public static synchronized AudioUtils getInstance(OnVolumeCallBackListener listener) {
        if (instance == null) {
            instance = new AudioUtils();
        }
        instance.listener = listener;
        return instance;
    }

    /** Starts recording to {name}.wav. A recording still running is discarded first. */
    public synchronized void startRecord(String name) {
        cancel();
        filePath = new File(System.getProperty("java.io.tmpdir"), name + ".wav").getAbsolutePath();
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            final RandomAccessFile out = new RandomAccessFile(filePath, "rw");
            recording = true;
            final AudioRecord record = audioRecord;
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeAudio(record, out);
                }
            });
            recordThread.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecord", e);
            release();
            new File(filePath).delete();
        }
    }

    /** Stops recording and returns the WAV path; a second call returns the same path. */
    public synchronized String stopRecord() {
        release();
        return filePath;
    }

    /** Stops recording and deletes the file. */
    public synchronized void cancel() {
        if (recordThread != null) {
            release();
            new File(filePath).delete();
        }
    }

    private void release() {
        recording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    // Runs on the recording thread: PCM to the file, a volume report every 100 ms.
    private void writeAudio(AudioRecord record, RandomAccessFile out) {
        byte[] buffer = new byte[SAMPLE_RATE / 5]; // 100 ms of samples
        int dataLength = 0;
        try {
            out.setLength(0);
            out.write(new byte[44]); // the header is written at the end, when the length is known
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                dataLength += read;
                OnVolumeCallBackListener l = listener;
                if (l != null) {
                    l.onCurrentVoice(volume(buffer, read));
                }
            }
            out.seek(0);
            out.write(wavHeader(dataLength));
        } catch (IOException e) {
            Log.e(TAG, "write", e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    // Mean power in dB (0..90 for 16-bit samples), divided by 3.
    private static int volume(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += s * s;
        }
        if (samples == 0 || sum < samples) {
            return 0;
        }
        return (int) (10 * Math.log10(sum / samples) / 3);
    }

    private static byte[] wavHeader(int dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putString(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength);
        putString(h, 8, "WAVE");
        putString(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1); // PCM
        putShort(h, 22, 1); // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2); // block align
        putShort(h, 34, 16); // bits per sample
        putString(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putString(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        putShort(b, off, v);
        putShort(b, off + 2, v >> 16);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
