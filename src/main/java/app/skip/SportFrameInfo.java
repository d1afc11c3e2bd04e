package app.skip;

/**
 * The headset's answer to the sport-data frame query: the align type and how many frames it
 * holds.
 */
public class SportFrameInfo {
    public int frameAlignType;
    public int frameCount;

    @Override
    public String toString() {
        return "SportFrameInfo{frameAlignType=" + frameAlignType + ", frameCount=" + frameCount + "}";
    }
}
