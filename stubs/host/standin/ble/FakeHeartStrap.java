package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.skip.BleUuids;

/**
 * Stand-in device (host side, for the tests): the heart-rate strap on Robolectric's Bluetooth
 * shadows (FakePeripheral). It offers the data service of app.skip.BleUuids (replies and live
 * readings are notified there), the standard heart-rate service 0x180D / 0x2A37, and takes the
 * app's frames on BleUuids' write characteristic. Frames both ways: AA, id, payload length,
 * payload, sum8 (app.device.frame.PacketBuilder). It answers a command c with c | 0x80: its
 * version (2 -> 0x82: type, major, minor), the user info it keeps (5 stores seven bytes -> 0x85;
 * 7 -> 0x87 with them) and an acknowledgement (0x41 -> 0xC1). Each beat it is given goes out as a
 * standard heart-rate measurement and as its live reading (packet 9: the heart rate, then the
 * twelve bytes of its other readings, zero here). Its firmware update: 0x70 -> 0xF0, 0x71 -> 0xF1,
 * then frames 0x73 (2-byte index, up to 14 image bytes), each sixteenth answered with 0xF3, and
 * 0x74 with the 16-bit byte sum of the image: 0xF4 with 0 when the frames joined in order match it
 * (the image is kept), else 1.
 */
public class FakeHeartStrap extends FakePeripheral {
    public static final String HEART_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String HEART_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";

    public int deviceType = 3;
    public int[] version = {1, 12};
    public byte[] userInfo = new byte[7];
    /** The image of the last firmware update that passed its check; null before. */
    public byte[] image;
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();
    private int nextFrame;
    private boolean inOrder;
    private BluetoothGattCharacteristic data;
    private BluetoothGattCharacteristic heart;

    public FakeHeartStrap() {
        super("HR-BRA");
    }

    @Override
    protected List<BluetoothGattService> services() {
        data = characteristic(BleUuids.CHARACTERISTIC_UUID);
        heart = characteristic(HEART_MEASUREMENT);
        return Arrays.asList(service(BleUuids.DATA_SERVICE_UUID, data), service(HEART_SERVICE, heart),
                service(BleUuids.WRITE_SERVICE_UUID, characteristic(BleUuids.WRITE_CHARACTERISTIC_UUID)));
    }

    public void beat(int bpm) {
        notifyApp(heart, new byte[]{0, (byte) bpm});
        byte[] reading = new byte[13];
        reading[0] = (byte) bpm;
        reply(9, reading);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] f) {
        if (!characteristic.equals(UUID.fromString(BleUuids.WRITE_CHARACTERISTIC_UUID)) || f.length < 4
                || (f[0] & 0xFF) != 0xAA || (f[2] & 0xFF) + 4 != f.length || sum(f, f.length - 1) != (f[f.length - 1] & 0xFF)) {
            return;
        }
        int cmd = f[1] & 0xFF;
        byte[] body = Arrays.copyOfRange(f, 3, f.length - 1);
        switch (cmd) {
            case 2:
                reply(0x82, new byte[]{(byte) deviceType, (byte) version[0], (byte) version[1]});
                break;
            case 5:
                userInfo = Arrays.copyOf(body, 7);
                reply(0x85, new byte[0]);
                break;
            case 7:
                reply(0x87, userInfo);
                break;
            case 0x41:
                reply(0xC1, new byte[0]);
                break;
            case 0x70:
                reply(0xF0, new byte[0]);
                break;
            case 0x71:
                upload.reset();
                nextFrame = 0;
                inOrder = true;
                reply(0xF1, new byte[0]);
                break;
            case 0x73:
                int index = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
                inOrder &= index == nextFrame++;
                upload.write(body, 2, body.length - 2);
                if (nextFrame % 16 == 0) {
                    reply(0xF3, new byte[0]);
                }
                break;
            case 0x74:
                byte[] got = upload.toByteArray();
                int expected = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
                boolean ok = inOrder && (sum16(got) == expected);
                if (ok) {
                    image = got;
                }
                reply(0xF4, new byte[]{(byte) (ok ? 0 : 1)});
                break;
            default:
                break;
        }
    }

    private void reply(int id, byte[] payload) {
        notifyApp(data, frame(id, payload));
    }

    private static int sum16(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }
}
