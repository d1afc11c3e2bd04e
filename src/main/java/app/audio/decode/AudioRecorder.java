/*
 * Captures 16-bit mono microphone PCM on a background thread and passes each read buffer to a
 * BitDecoder, which reports bytes to the given BitListener. The constructor opens the recorder and
 * starts the thread. Samples are decoded only while capturing is set by startCapture or
 * resumeCapture. pauseCapture clears that flag while the loop keeps spinning. stop ends the loop,
 * then releases and nulls the recorder.
 */
package app.audio.decode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * This class records audio from the microphone and passes the samples to the bit decoder
 */


public class AudioRecorder implements Runnable, AudioConstants {
    public volatile AudioRecord audioRecord = null;
    public volatile boolean running = true;
    public short[] buffer;
    public volatile boolean capturing = false;

    public BitDecoder decoder;


    public AudioRecorder(BitListener listener) {
        decoder = new BitDecoder(listener);
        // getMinBufferSize counts bytes, but this value also serves as the length of the short
        // buffer, so each read requests that many samples.
        int buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
        buffer = new short[buffer_size];
        try {
            // If startRecording throws, the exception is logged and the reading thread never
            // starts.
            audioRecord.startRecording();
            (new Thread(this)).start();
        } catch (Exception e) {
            // Something wrong. Catch it!
            Log.e("AudioRecorder", "Failed to start audio recording", e);
        }
    }

    public void startCapture() {
        capturing = true;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public void stop() {
        setRunning(false);
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
            } catch (Exception e) {
                // Something wrong. Catch it!
            }
            audioRecord = null;
        }
        capturing = false;
    }

    @Override
    public void run() {
        while (running) {
            if (capturing) {
                // Read once into a local because stop may null the field from another thread
                // between the check and the read.
                AudioRecord record = audioRecord;
                if (record == null) {
                    continue;
                }
                // The count read is passed on so only fresh samples are decoded; a negative error
                // code makes the decoder's loop run zero times.
                int samples = record.read(buffer, 0, buffer.length);

                if (buffer != null && buffer.length > 0) {
                    // It is used to decode the pcm data
                    decoder.decodeSamples(buffer, samples);
                }
            }
        }
    }

    public void setThreshold(int value) {
        decoder.setThreshold(value);
    }

    public void resumeCapture() {
        capturing = true;
    }

    public void pauseCapture() {
        capturing = false;
    }
}
