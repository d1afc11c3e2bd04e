/*
 * Shared audio settings that implementing classes such as AudioRecorder inherit as plain names: a
 * 44100 Hz mono capture rate, 16-bit samples, and a sample range of -32767 to 32767.
 */
package app.audio.decode;

public interface AudioConstants {

    String CODE_10_A = "10";
    String CODE_01_A = "01";

    String CODE_10_B = "10";
    String CODE_01_B = "01";

    String CODE_10_C = "10";
    String CODE_01_C = "01";



    //short_max_value = 32767, short_min_value=-32768
    short SHORT_MIN = -32767;
    short SHORT_MAX = 32767;

    //音频
    int CHANNEL_COUNT = 1;
    int CHANNEL_MODE = 1;
    int SAMPLE_RATE = 44100;
    int BIT_DEPTH_32 = 32;
    int FRAME_SIZE_12 = 12;
    int STEP_SIZE = 2;
    int SAMPLE_RATE_OUT = SAMPLE_RATE;
    int BITS_PER_SAMPLE = 16;

    int MIN_CHANNELS = 1;
}
