/*
 * Declares integer constants named after their own values; the same numbers appear as literal
 * command codes in ShoeSyncManager.handleCommand, which does not reference these names.
 */
package fitness.shoe.sync;

public interface FrameCodes {
    int CODE_219 = 219;
    int CODE_220 = 220;
    int CODE_221 = 221;
    int CODE_222 = 222;
    int CODE_223 = 223;
    int CODE_4 = 4;
    int CODE_88 = 88;
    int CODE_89 = 89;
    int CODE_90 = 90;
    int CODE_91 = 91;
    int CODE_92 = 92;
    int CODE_93 = 93;
    int CODE_94 = 94;
    int CODE_95 = 95;
    int CODE_132 = 132;
    int CODE_216 = 216;
    int CODE_217 = 217;
    int CODE_218 = 218;
}
