/*
 * Assembles frames from the bytes BitDecoder reports through bitListener, fed by this parser's own
 * AudioRecorder. A frame opens at 0xAA and keeps its second byte as the command and its third as
 * the payload length. It closes at length + 4 entries, or early on -1 or -2. Each closed frame is
 * checked and sent to the handler's onFrame or onError.
 */
package app.audio.decode;

import java.util.ArrayList;

/**
 * This class is used to parse frames from bytes decoded from recorded audio.
 */


public class FrameParser {
    public String tag = FrameParser.class.toString();
    public int byteCount = 0;
    public boolean inFrame = false;
    public int length = 0;
    public int command = 0;
    public FrameHandler handler;
    public ArrayList<Integer> frame = new ArrayList<Integer>();
    public BitListener bitListener = new BitListener() {
        @Override
        public void onBit(int bit) {
            onByte(bit);
        }
    };
    public AudioRecorder recorder;

    public FrameParser(FrameHandler handler) {
        this.handler = handler;
        recorder = new AudioRecorder(bitListener);
    }

    public void stopRecording() {
        recorder.stop();
    }

    /**
     * The recorder is opened in the constructor, but bytes flow only once this sets capturing.
     */
    public void startRecording() {
        recorder.setRunning(true);
        recorder.resumeCapture();
    }

    private void onByte(int newByte) {
        // A 0xAA inside an open frame does not restart it; it is stored as data.
        if (newByte == 170) {
            inFrame = true;
        } else if(newByte == -1 || newByte == -2){
            if (byteCount != 0) {
                frame.add(newByte);
            }
            // inFrame is cleared below, so the terminator is not added a second time.
            if (frame.size() > 2) {
                onFrame(command, frame);
            }
            command = 0;
            byteCount = 0;
            length = 0;
            inFrame = false;
            frame = new ArrayList<Integer>();
        }

        if (inFrame) {
            byteCount++;
            if (byteCount == 2) {
                //command
                command = newByte;
            } else if (byteCount == 3) {
                //length
                length = newByte;
            }
            // Example: length 2 closes at the sixth byte, giving 0xAA, command, 2, two payload
            // bytes and the checksum.
            if (byteCount - length == 4) {
                frame.add(newByte);
                onFrame(command, frame);
                inFrame = false;
                command = 0;
                byteCount = 0;
                length = 0;
                frame = new ArrayList<Integer>();
            } else {
                frame.add(newByte);
            }
        }
    }

    private void onFrame(int command, ArrayList<Integer> frame) {
        String result = "";
        for (int a: frame) {
            result += " ,0x" + Integer.toHexString(a);
        }
        if (isChecksumValid(frame)) {
            handler.onFrame(frame);
        } else {
            handler.onError();
        }
    }

    /**
     * Checks the length byte and the trailing checksum of a frame.
     */
    private boolean isChecksumValid(ArrayList<Integer> list) {
        int sumOfBytes = 0;
        int checksumIndex = list.size() - 1;
        // Frames of three or fewer entries skip the length check. Example: 0xAA, 0x05, 0x01, 0x10,
        // 0xC0 passes, since 4 minus 3 is 1 and 170+5+1+16 is 0xC0.
        if (checksumIndex > 2 && (checksumIndex - 3) != list.get(2)) {
            return false;
        }
        for (int i = 0; i < checksumIndex; i++) {
            sumOfBytes += list.get(i);
        }
        return (sumOfBytes & 0xFF) == list.get(checksumIndex);
    }

}
