package app.elmetra.shoe;

/**
 * Run-record parser of the gen-2 shoes: the first generation's block layout with 32-byte minute
 * models (GenieParseHelper reads their power points).
 */
public class FrameDecoderImpl extends DefaultDataParser {

    @Override
    public int minuteLength() {
        return 32;
    }
}
