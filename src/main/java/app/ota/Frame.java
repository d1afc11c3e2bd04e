/*
 * A decoded frame as filled by PacketCodec.parseFrame; data stays null when length is 0.
 */
package app.ota;

public class Frame {
    public byte head1;
    public byte head2;
    public int length;
    public byte data[];
    public byte reserved;
}
