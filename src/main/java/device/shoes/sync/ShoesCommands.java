/*
 * Frame type codes; each sport code is the matching walk code with the high bit 0x80 set.
 */
package device.shoes.sync;

public interface ShoesCommands {
    int STEP_FRAME_SPORT = 0x8a;
    int STEP_FRAME_WALK = 10; //0x0a

    int GEAR_FRAME_SPORT = 0x8b;
    int GEAR_FRAME_WALK = 11; //0x0b

    int STATE_FRAME_SPORT = 0x8c;
    int STATE_FRAME_WALK = 12; //0x0c
    int MODE_FRAME_SPORT = 0x8d;
    int MODE_FRAME_WALK = 13; //0x0d
}
