package app.device.model.data;

/**
 * A switch value sent to the scale (FrameCodec.buildSwitch): one byte, 1 on and 0 off.
 */
public class SwitchRequest {
    private int state;

    public void setState(int state) {
        this.state = state;
    }

    public byte[] toBytes() {
        return new byte[]{(byte) state};
    }
}
