package app.audio.decode;

/**
 * This class is used to decode bits from pcm data
 */


public class BitDecoder {
    public final int STATE_IDLE = 0;
    public final int STATE_SYNC = 1;
    public final int STATE_DATA = 2;

    public BitListener listener;


    public int threshold = 100;
    public int state;
    public boolean rising = true;
    public int windowSize = 48;
    public int sampleCounter = 0;
    /**
     * The window always holds the last 48 samples, and windowSize must equal its length.
     */
    public short[] window = new short[48];
    public short lastSample = 0;


    public int byteValue = 0;
    public int bitCount = 0;
    public int parity = 0;
    /**
     * currentBit keeps its last value while the crossing count is outside both ranges.
     */
    public int currentBit = -1; // -1: not decided, otherwise 0 or 1

    public BitDecoder(BitListener listener) {
        state = STATE_IDLE;
        this.listener = listener;
    }

    public void decodeSamples(short[] data, int length) {
        for (int i=0; i<length; i++) {
            // The count below is taken before data[i] enters, so it covers the 48 samples before
            // this one. countCrossings also shifts the window.
            sampleCounter ++;
            //shift a sample
            //count how many crossings in this window
            int count = countCrossings(window);

            //add current sample to window
            window[47] = data[i];

            // A long tone gives about 12 cycles per window (bit 0) and a short tone about 8 (bit
            // 1). A count of 10 decides nothing.
            if (count >= 11 &&
                    count <= 13) {
                currentBit = 0;
            } else if (count >= 7 &&
                    count <= 9) {
                currentBit = 1;
            }

            switch (state) {
                case STATE_IDLE:
                    // Idle waits for a 1 (short tone), then sync waits for the 0 of the long sync
                    // tone.
                    if (currentBit == 1) {
                        state = STATE_SYNC;
                    }
                    break;
                case STATE_SYNC:
                    if (currentBit == 0) {
                        state = STATE_DATA;
                        // -48 + 36 = -12, so the first data bit is read 60 samples after sync is
                        // seen, and each later bit every 48 samples.
                        sampleCounter = -48 + 36;
                        byteValue = 0;
                        bitCount = 0;
                        parity = 0;
                    }
                    break;
                case STATE_DATA:
                    if (sampleCounter == 48) {
                        sampleCounter = 0;
                        // Data bits arrive least significant first, each entering at bit 7. The
                        // parity bit must equal the number of 1s mod 2, or the byte is dropped.
                        // The end bit must be 1 for the byte to be delivered.
                        if (bitCount < 8) {
                            //process data bits
                            byteValue = (byteValue >> 1) + (currentBit << 7);
                            bitCount++;
                            parity += currentBit;
                        } else if (bitCount == 8) {
                            //process parity bit
                            if (currentBit != (parity % 2)) {
                                //parity check failed, give up current byte
                                state = STATE_IDLE;
                                currentBit = -1;
                            } else {
                                bitCount ++;
                            }
                        } else {
                            // End bit and sync bits
                            if (currentBit == 1) {
                                //byte end
                                listener.onBit(byteValue);
                            }
                            // Delivered or not, the decoder goes idle and needs a fresh 1 then 0
                            // before the next byte.
                            state = STATE_IDLE;
                            currentBit = -1;
                        }
                        break;
                    }
            }

        }
    }

    /**
     * Counts the threshold crossings in the window and shifts the window left by one sample.
     * @return half the number of crossings
     */
    private int countCrossings(short[] window) {
        // rising persists between calls, so the peak and trough search continues across windows.
        // Each peak above threshold and each trough below it counts once. Halving gives cycles,
        // for example 24 turns give 12.
        int count = 0;
        short min = window[0];
        for (int i=0; i<windowSize; i++) {
            short cur = window[i];
            if (rising) {
                if (min > cur) {
                    // Find the minimum value
                    min = cur;
                } else if (min < cur &&
                        cur > threshold) {
                    // Find the local maximum value
                    // and the value is larger than threshold
                    rising = false;
                    count++;

                }
            } else {
                if (min < cur) {
                    // Find the maximum value
                    min = cur;
                } else if (min > cur &&
                        cur < threshold) {
                    // Find the local minimum value
                    rising = true;
                    count++;
                }
            }

            if (i < windowSize - 1) {
                //shift the data
                window[i] = window[i+1];
            }
        }
        return count / 2;
    }

    /**
     * Peaks must exceed this amplitude and troughs fall below it to count.
     */
    public void setThreshold(int value) {
        this.threshold = value;
    }
}
