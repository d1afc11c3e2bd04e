package app.audio.decode;

/**
 * This Interface is used for talking back decoded bytes.
 */
public interface BitListener {
    /**
     * BitDecoder calls this with a whole decoded byte, 0 to 255, not a single bit.
     */
    void onBit(int bit);
}
