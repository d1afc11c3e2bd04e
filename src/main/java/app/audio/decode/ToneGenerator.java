/*
 * Synthesizes sine bursts as 16-bit PCM and encodes a byte as a run of them. Each rate is stored
 * as the per-sample phase step in half cycles. The shared phase carries over between bursts so
 * consecutive bursts join without a jump, and the rate setters reset it to zero.
 */
package app.audio.decode;

import java.util.ArrayList;

/**
 * This class provides methods to generate pcm tone data for encoding bytes
 */


public class ToneGenerator {
    /**
     * With these defaults the step is about 60 degrees for short and 90 for long, so both bursts
     * last about 48 samples: eight cycles of six, or twelve of four.
     */
    public float shortRate = 7.35f * 1000 / ((float) 22050);
    public float longRate = 11.025f * 1000 / ((float) 22050);
    public final boolean reversed = false;
    public float phase = 0;

    public void onSamples(short[] samples) {
    }

    public ToneGenerator() {}

    public void setShortRate(float rate) {
        this.shortRate = rate * 1000 / ((float) 22050);
        phase = 0;
    }

    public void setLongRate(float rate) {
        this.longRate = rate * 1000 / ((float) 22050);
        phase = 0;
    }

    public short[] generateShortTone() {
        ArrayList<Short> samples = new ArrayList<Short>(); // This is the array of samples
        int length = 8; // number of full sine cycles
        int cycles = 0;
        while (cycles < length) {
            double degree = phase / 180.0f;

            samples.add((short) (Math.sin(degree * Math.PI) * 0x7FFF ));
            phase += 180 * shortRate;
            if (phase >= 360) {
                cycles++;
                phase = phase - 360;
            }
        }
        short[] buffer = new short[samples.size() * 2];
        for (int i=0; i<samples.size(); i++) {
            buffer[i * 2] = samples.get(i);
            // Each odd slot starts at zero and so receives the negated sample; a sample of 1000
            // becomes the pair 1000, -1000, doubling the length.
            buffer[i * 2 + 1] = (short) (buffer[i * 2 + 1] - samples.get(i));
        }
        return buffer;
    }

    public short[] generateLongTone() {
        ArrayList<Short> samples = new ArrayList<Short>(); // This is the array of samples
        int length = 12; // number of full sine cycles
        int cycles = 0;
        while (cycles < length) {
            double degree = phase / 180.0f;
            samples.add((short) (Math.sin(degree * Math.PI) * 0x7FFF));
            phase += 180 * longRate;
            if (phase >= 360) {
                cycles++;
                phase = phase - 360;
            }
        }
        short[] buffer = new short[samples.size() * 2];
        for (int i=0; i<samples.size(); i++) {
            buffer[i * 2] = samples.get(i);
            buffer[i * 2 + 1] = (short) (buffer[i * 2 + 1] - samples.get(i));
        }
        return buffer;
    }

    /**
     * Only the low eight bits are sent, least significant first, as a short burst for 1 and a long
     * one for 0. The parity burst is short when the count of ones is odd. Example: 0x03 gives long
     * sync, two short, six long, long parity, six short.
     */
    public ArrayList<short[]> encodeByte(short raw_byte) {
        short value = raw_byte;
        ArrayList<short[]> result = new ArrayList<short[]>();
        result.add(generateLongTone()); // This is the sync data
        byte parity = 0;
        for (int i=0; i<8; i++) {
            short bit = (short) (value & 0x0001);
            value = (short) (value >> 1);
            if (bit == 1) {
                parity ++;
                result.add(generateShortTone());
            } else {
                result.add(generateLongTone());
            }
        }

        //parity bit
        result.add(parity % 2 == 1 ? generateShortTone() : generateLongTone());

        // BitDecoder takes the first of these as its required end bit; the run of 1 bursts then
        // moves it to sync before the next byte's leading long burst.
        result.add(generateShortTone());
        result.add(generateShortTone());
        result.add(generateShortTone());
        result.add(generateShortTone());
        result.add(generateShortTone());
        result.add(generateShortTone());
        return result;
    }
}
