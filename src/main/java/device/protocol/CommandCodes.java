/*
 * Named integer constants for command values from 0x81 to 0xF4. Each name carries the decimal
 * value of its hex literal, so code138 is 0x8A (138). The values fall into four blocks: 0x81–0x94,
 * 0xC1, 0xD1–0xD3 and 0xF0–0xF4.
 */
package device.protocol;

public class CommandCodes {

   public static final int
        code129                      = 0x81
        ,code130                     = 0x82
        ,code138                     = 0x8A
        ,code135                     = 0x87
        ,code136                     = 0x88
        ,code133                     = 0x85
        ,code134                     = 0x86
        ,code148                     = 0x94
        ,code145                     = 0x91
        ,code140                     = 0x8C
        ,code132                     = 0x84
        ,code139                     = 0x8B
        ,code240                     = 0xF0
        ,code241                     = 0xF1
        ,code242                     = 0xF2
        ,code243                     = 0xF3
        ,code244                     = 0xF4
        ,code193                     = 0xC1
        ,code210                     = 0xD2
        ,code209                     = 0xD1
        ,code211                     = 0xD3
    ;

}
