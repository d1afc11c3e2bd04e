package app.audio.decode;

import java.util.ArrayList;

/**
 * Receives the frames FrameParser finds in the decoded bytes.
 */
public interface FrameHandler {
    /** A whole frame, 0xAA, command, length, payload and checksum, whose checksum held. */
    void onFrame(ArrayList<Integer> frame);

    /** A frame whose length or checksum didn't hold. */
    void onError();
}
