/*
 * Loops the audio modem back on itself without hardware. AudioPlayer's output is captured by
 * overriding AudioTrack.write, its right-channel samples are served as microphone input through
 * ShadowAudioRecord, and FrameParser must decode them into the six values played, with no errors.
 * play() collects the samples into the shared heard list, microphone() hands them out in order
 * until they run out, and the test waits up to 10 s for onFrame.
 */
package app.audio.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Values played as tones by AudioPlayer come back as a frame through the microphone path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioModemTest {

    /** The right channel of what the player writes, the one its stereo volume lets through. */
    private final List<Short> heard = new ArrayList<>();

    /**
     * heard is a field and is never cleared, so samples from every call within one test
     * accumulate.
     */
    private short[] play(int... values) {
        AudioPlayer player = new AudioPlayer();
        player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM) {
            @Override
            public int write(short[] data, int offset, int size) {
                // The samples are interleaved stereo: starting at offset+1 and stepping by 2 keeps
                // every second sample, so [L0, R0, L1, R1] yields R0, R1. Returning size reports
                // the whole write as done.
                for (int i = offset + 1; i < offset + size; i += 2) heard.add(data[i]);
                return size;
            }
        };
        player.playSequence(values);
        short[] pcm = new short[heard.size()];
        for (int i = 0; i < pcm.length; i++) pcm[i] = heard.get(i);
        return pcm;
    }

    private static void microphone(short[] pcm) {
        int[] read = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // read[0] is a one-element array so that the anonymous class can advance it; once
                // the captured samples are used up, each read returns 0 samples.
                int n = Math.min(size, pcm.length - read[0]);
                if (n <= 0) return 0;
                System.arraycopy(pcm, read[0], buffer, offset, n);
                read[0] += n;
                return n;
            }
        });
    }

    @Test
    public void tonesDecodeBackIntoTheFrame() throws Exception {
        // The last value is the low 8 bits of the sum of the first five: 0xAA + 0x05 + 0x02 + 0x10
        // + 0x2F = 0xF0.
        int[] frame = {0xAA, 0x05, 0x02, 0x10, 0x2F, (0xAA + 0x05 + 0x02 + 0x10 + 0x2F) & 0xFF};
        microphone(play(frame));
        CountDownLatch done = new CountDownLatch(1);
        List<Integer> got = new ArrayList<>();
        int[] errors = {0};
        FrameParser parser = new FrameParser(new FrameHandler() {
            @Override
            public void onFrame(ArrayList<Integer> bytes) {
                got.addAll(bytes);
                done.countDown();
            }

            @Override
            public void onError() {
                errors[0]++;
            }
        });
        parser.startRecording();
        // The latch is counted down only by onFrame, so the test fails here if no frame is decoded
        // within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        parser.stopRecording();

        assertEquals(Arrays.asList(0xAA, 0x05, 0x02, 0x10, 0x2F, frame[5]), got);
        assertEquals(0, errors[0]);
    }
}
