package standin.ble;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.core.accessory.AccessoryRegistry;
import app.device.util.MacFormatter;
import app.skip.BleUuids;
import ble.accessory.DeviceCapabilities;
import ble.accessory.Watch;

/**
 * Stand-in device (host side, for the tests and the start command): a fake Elmetra watch/band on
 * Robolectric's Bluetooth shadows. install() switches the default adapter on, enters the watch's
 * model (ble.accessory.Watch) in the device catalog (AccessoryRegistry) under PRODUCT_TYPE, so
 * that its product id (type-0-0-0-MAC fields) maps to its address, and answers connectGatt at that
 * address (GattPeripheral; unless silent) with a GATT that offers the data service and characteristic that app.skip.BleUuids
 * names. Install it before the app first uses AccessoryUtils, which reads the catalog once. It reads every
 * frame the app writes (AA module cmd len16 body sum8, joined from MTU-sized writes) and answers
 * from its own state: versions, battery, the clock it was set to, the screen-cast fields it was
 * sent, sensor samples while the stream is on, and control presses. It also holds the records it
 * is given per data type (1 steps, 2 sleep, 3 all-day heart rate, 5 sport (sports, trainings and
 * swims as 'CDSG', 'CDTF' and 'CDSS' records), 7 rope, 8 temperature, 10 log),
 * stored as the watch stores them, and hands them out in frames when the app syncs: the frame count
 * on (4,1,[type]), a batch of frames from the asked index on each frame request, and the records of
 * a type are deleted when the app confirms them with (4,0x41,[type]). Watch OTA (module 0x0A): it
 * refuses a start with low battery (under 20 %) or while a sport runs, else asks for its frame size,
 * frames per group and timeout; it joins the AB data frames, checks each group's and the whole
 * image's CRC32 and keeps an image that passes under its data type (0 firmware, 2 AGPS, 3 dial,
 * 4 screen image); the AGPS status query tells whether an ephemeris is loaded and its age. Other settings (module 2) are kept by command: a set (cmd below 0x40) stores
 * its data, and the query of it (0x40|cmd) answers with what is stored.
 */
public class FakeWatch extends GattPeripheral {
    public static final int PRODUCT_TYPE = 210;
    private static int installed;

    public final String productId;
    public int deviceType = 7;
    public int[] firmware = {2, 5};
    public int[] hardware = {1, 3};
    public int battery = 86;
    public int chargeState = 0;
    /** Clock set by the app: year, month, day, hour, minute, second; null until set. */
    public int[] clock;
    public String appInfo;
    public boolean streaming;
    /** Last screen-cast (touping) fields by field id: Integer or String values. */
    public final Map<Integer, Object> screen = new HashMap<>();
    /** Stored records per data type, in the watch's own layout. */
    public final Map<Integer, ByteArrayOutputStream> records = new HashMap<>();
    /** Record bytes per sync frame, and frames per batch. */
    public int framePayload = 40;
    public int batchFrames = 3;
    /** A sync frame index (1-based) lost over the air once, as a weak link would; 0 for none. */
    public int loseFrameOnce;
    /** Watch OTA: what the watch asks for, whether a sport runs, and the images it took by data type. */
    public int otaFrameSize = 20;
    public int otaFramesPerGroup = 4;
    public int otaTimeoutSeconds = 5;
    public boolean sportRunning;
    public final Map<Integer, byte[]> images = new HashMap<>();
    /** Hours since the AGPS ephemeris (data type 2) was loaded; reported by the AGPS status query (1,8). */
    public int agpsAgeHours;
    private int otaExpected;
    private final ByteArrayOutputStream otaGroup = new ByteArrayOutputStream();
    private final ByteArrayOutputStream otaImage = new ByteArrayOutputStream();
    /** Module-2 settings as last set, by set command (e.g. 7 sedentary reminders, 13 dial, 17 step target). */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** Every whole frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();

    /** Frame request command to data type: steps, sleep, heart rate, sport, rope, temperature, log. */
    private static final Map<Integer, Integer> SYNC_TYPES = new HashMap<>();

    static {
        SYNC_TYPES.put(2, 1);
        SYNC_TYPES.put(3, 2);
        SYNC_TYPES.put(4, 3);
        SYNC_TYPES.put(6, 5);
        SYNC_TYPES.put(0x0A, 7);
        SYNC_TYPES.put(0x16, 8);
        SYNC_TYPES.put(0x10, 10);
    }

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private FakeWatch(String address) {
        super(address, "COD_WATCH", BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID);
        productId = MacFormatter.formatExtendedId(address, PRODUCT_TYPE);
    }

    /** Each watch installed gets its own address (and so its own product id). */
    public static FakeWatch install() {
        return install(new Watch());
    }

    /** Installs a watch of the given model (its data types are the ones a sync asks for). */
    public static FakeWatch install(DeviceCapabilities model) {
        AccessoryRegistry.registry.register(PRODUCT_TYPE, model);
        return new FakeWatch(String.format("C0:FE:A1:B2:C3:%02X", ++installed));
    }

    /** A control press on the watch: 1 pause, 2 resume, 3 finish. */
    public void press(int action) {
        notifyApp(frame(3, 9, action));
    }

    /** One sensor sample (accelerometer and gyroscope x/y/z, heart rate); sent only while the stream is on. */
    public boolean sample(float[] acc, float[] gyro, int heart) {
        if (!streaming) {
            return false;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        data.write(1);
        data.write(1);
        data.write(6);
        for (float v : acc) {
            put16(data, Math.round(v * 1000) + 32000);
        }
        data.write(2);
        data.write(6);
        for (float v : gyro) {
            put16(data, Math.round(v * 1000) + 32000);
        }
        data.write(3);
        data.write(1);
        data.write(heart);
        notifyApp(frame(4, 0x93, data.toByteArray()));
        return true;
    }

    /** A day of step records from start (y, m, d, h, min); each record: three step counts, average and scale in tenths. */
    public void addSteps(int[] start, int[]... quarters) {
        ByteArrayOutputStream out = store(1);
        marker(out);
        writeTime(out, start);
        for (int[] q : quarters) {
            for (int v : q) {
                put16(out, v);
            }
        }
    }

    /** A night from start (y, m, d, h, min), one state (0 awake, 1 light, 2 deep) per step. */
    public void addSleep(int[] start, int... states) {
        ByteArrayOutputStream out = store(2);
        marker(out);
        writeTime(out, start);
        for (int v : states) {
            out.write(v);
        }
    }

    /** Heart-rate samples: each {epoch seconds, bpm}; the first is absolute, the rest go out as deltas. */
    public void addHeartRate(long[]... samples) {
        ByteArrayOutputStream out = store(3);
        marker(out);
        writeTime(out, fields(samples[0][0]));
        out.write((int) samples[0][1]);
        for (int i = 1; i < samples.length; i++) {
            varint(out, samples[i][0] - samples[i - 1][0]);
            varint(out, samples[i][1] - samples[i - 1][1]);
        }
    }

    /** Temperature samples at one site: each {epoch seconds, corrected tenths, raw tenths}. */
    public void addTemperature(int site, long[]... samples) {
        ByteArrayOutputStream out = store(8);
        marker(out);
        out.write(1);
        for (int i = 0; i < samples.length; i++) {
            if (i == 0) {
                writeTime(out, fields(samples[0][0]));
                varint(out, samples[0][1]);
                varint(out, samples[0][2]);
            } else {
                varint(out, samples[i][0] - samples[i - 1][0]);
                varint(out, samples[i][1] - samples[i - 1][1]);
                varint(out, samples[i][2] - samples[i - 1][2]);
            }
            out.write(site);
        }
    }

    /** A skipping-rope heart-rate segment from start to end (y, m, d, h, min): count, then the values. */
    public void addRope(int[] start, int[] end, int count, int... values) {
        ByteArrayOutputStream out = store(7);
        marker(out);
        writeTime(out, start);
        put16(out, count);
        for (int v : values) {
            put16(out, v);
        }
        for (int i = 0; i < 5; i++) {
            out.write(0xFD);
        }
        writeTime(out, end);
    }

    /** A swim as a 'CDSS' record (version 0, tagged values): id, start and end (y, m, d, h, min, s), metres, laps, pool length. */
    public void addSwim(int id, int[] start, int[] end, int distance, int laps, int poolLength) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.write(0);
        put32(tlv, id);
        tlv.write(2);
        writeTime(tlv, start);
        tlv.write(3);
        writeTime(tlv, end);
        tlv.write(5);
        put32(tlv, distance);
        tlv.write(8);
        put16(tlv, laps);
        tlv.write(9);
        put16(tlv, poolLength);
        addRecord(0x43445353, 0, tlv);
    }

    /**
     * A sport as a 'CDSG' record (version 2: tag, type byte, value): id, sport type, start and end
     * (y, m, d, h, min, s), seconds, metres, and heart rates once a minute from the start.
     */
    public void addSport(int id, int category, int[] start, int[] end, int seconds, int metres, int... heartRates) {
        ByteArrayOutputStream tlv = typedTimes(id, category, start, end);
        tlv.write(4);
        tlv.write(2);
        put32(tlv, seconds);
        tlv.write(5);
        tlv.write(2);
        put32(tlv, metres);
        tlv.write(0x82);
        tlv.write(4);
        varint(tlv, heartRates.length);
        put32(tlv, heartRates.length);
        byte[] properties = {2, 0, 0, 1, 0}; // two properties: time, rate (each id + a spare byte)
        tlv.write(properties, 0, properties.length);
        java.util.Calendar local = java.util.Calendar.getInstance();
        local.clear();
        local.set(start[0], start[1] - 1, start[2], start[3], start[4], start[5]);
        long wall = (local.getTimeInMillis() + java.util.TimeZone.getDefault().getRawOffset()) / 1000;
        for (int i = 0; i < heartRates.length; i++) {
            varint(tlv, i == 0 ? wall : 60);
            varint(tlv, heartRates[i] - (i == 0 ? 0 : heartRates[i - 1]));
        }
        addRecord(0x43445347, 2, tlv);
    }

    /** A training as a 'CDTF' record (tag, type byte, value): id, training type, start and end, seconds, steps. */
    public void addTraining(int id, int trainType, int[] start, int[] end, int seconds, int steps) {
        ByteArrayOutputStream tlv = typedTimes(id, trainType, start, end);
        tlv.write(4);
        tlv.write(2);
        put32(tlv, seconds);
        tlv.write(7);
        tlv.write(2);
        put32(tlv, steps);
        addRecord(0x43445446, 0, tlv);
    }

    /** Tags 0 (uint32 id), 1 (uint8 type) and the times 2, 3 (bytes: a varint length 6 before them). */
    private static ByteArrayOutputStream typedTimes(int id, int type, int[] start, int[] end) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.write(0);
        tlv.write(2);
        put32(tlv, id);
        tlv.write(1);
        tlv.write(0);
        tlv.write(type);
        for (int tag = 2; tag <= 3; tag++) {
            tlv.write(tag);
            tlv.write(3);
            varint(tlv, 6);
            writeTime(tlv, tag == 2 ? start : end);
        }
        return tlv;
    }

    /** A sport-store record: code, version16, length32, then the tagged values. */
    private void addRecord(int code, int version, ByteArrayOutputStream tlv) {
        ByteArrayOutputStream out = store(5);
        put32(out, code);
        put16(out, version);
        put32(out, tlv.size());
        byte[] body = tlv.toByteArray();
        out.write(body, 0, body.length);
    }

    public void addLog(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        store(10).write(bytes, 0, bytes.length);
    }

    private ByteArrayOutputStream store(int type) {
        ByteArrayOutputStream out = records.get(type);
        if (out == null) {
            out = new ByteArrayOutputStream();
            records.put(type, out);
        }
        return out;
    }

    private static void marker(ByteArrayOutputStream out) {
        for (int i = 0; i < 5; i++) {
            out.write(0xFE);
        }
    }

    /** Year as an offset from 2000, then the other fields as they are. */
    private static void writeTime(ByteArrayOutputStream out, int[] time) {
        out.write(time[0] - 2000);
        for (int i = 1; i < time.length; i++) {
            out.write(time[i]);
        }
    }

    private static int[] fields(long epochSeconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(epochSeconds * 1000);
        return new int[]{c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH),
                c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND)};
    }

    /** Zigzag, then 7-bit groups high first, the continuation bit on all but the last. */
    private static void varint(ByteArrayOutputStream out, long value) {
        long raw = (value << 1) ^ (value >> 63);
        int groups = 1;
        while ((raw >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            out.write((int) ((raw >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
        }
    }

    private byte[] syncData(int type) {
        ByteArrayOutputStream out = records.get(type);
        return out == null ? new byte[0] : out.toByteArray();
    }

    private int frameCount(int type) {
        return (syncData(type).length + framePayload - 1) / framePayload;
    }

    /** Frames from index from (0-based) on, one batch; bit 7 of the status marks more in this batch. */
    private void sendFrames(int type, int reply, int from) {
        byte[] data = syncData(type);
        int total = frameCount(type);
        int last = Math.min(from + batchFrames, total);
        for (int k = from + 1; k <= last; k++) {
            int start = (k - 1) * framePayload;
            byte[] chunk = java.util.Arrays.copyOfRange(data, start, Math.min(start + framePayload, data.length));
            byte[] out = frame(4, reply, chunk);
            out[5] = (byte) ((k < last ? 0x80 : 0) | ((k >> 8) & 0x3F));
            out[6] = (byte) k;
            out[out.length - 1] = (byte) sum(out, out.length - 1);
            if (k == loseFrameOnce) {
                loseFrameOnce = 0;
                continue;
            }
            notifyApp(out);
        }
    }

    @Override
    protected synchronized void received(byte[] packet) {
        if (otaExpected > 0 && pending.size() == 0 && packet.length > 2 && (packet[0] & 0xFF) == 0xAB) {
            otaGroup.write(packet, 2, packet.length - 2);
            return;
        }
        pending.write(packet, 0, packet.length);
        byte[] buffer = pending.toByteArray();
        while (buffer.length >= 6) {
            if ((buffer[0] & 0xFF) != 0xAA) {
                buffer = new byte[0];
                break;
            }
            int length = ((buffer[3] & 0xFF) << 8) | (buffer[4] & 0xFF);
            if (buffer.length < length + 6) {
                break;
            }
            byte[] whole = new byte[length + 6];
            System.arraycopy(buffer, 0, whole, 0, whole.length);
            byte[] rest = new byte[buffer.length - whole.length];
            System.arraycopy(buffer, whole.length, rest, 0, rest.length);
            buffer = rest;
            if (sum(whole, whole.length - 1) == (whole[whole.length - 1] & 0xFF)) {
                frames.add(whole);
                byte[] body = new byte[length];
                System.arraycopy(whole, 5, body, 0, length);
                answer(whole[1] & 0xFF, whole[2] & 0xFF, body);
            }
        }
        pending.reset();
        pending.write(buffer, 0, buffer.length);
    }

    private void answer(int module, int cmd, byte[] body) {
        byte[] reply;
        if (module == 1 && cmd == 2) {
            reply = frame(1, 0x82, deviceType, firmware[0], firmware[1], hardware[0], hardware[1]);
        } else if (module == 1 && cmd == 8) {
            reply = frame(1, 0x88, images.containsKey(2) ? 1 : 0, agpsAgeHours >> 8, agpsAgeHours);
        } else if (module == 1 && cmd == 3) {
            reply = frame(1, 0x83, battery, chargeState);
        } else if (module == 2 && cmd == 2 && body.length >= 6) {
            clock = new int[6];
            for (int i = 0; i < 6; i++) {
                clock[i] = fromBcd(body[i]);
            }
            clock[0] += 2000;
            reply = frame(2, 0x82);
        } else if (module == 2 && cmd == 28 && body.length >= 3) {
            int length = body[2] & 0xFF;
            appInfo = new String(body, 3, Math.min(length, body.length - 3), StandardCharsets.UTF_8);
            reply = frame(2, 0x9C);
        } else if (module == 4 && cmd == 19 && body.length >= 1) {
            streaming = body[0] == 0;
            reply = frame(4, 0x93, 0, 0);
        } else if (module == 4 && cmd == 1 && body.length >= 1) {
            int type = body[0] & 0xFF;
            int count = frameCount(type);
            reply = frame(4, 0x81, count >> 8, count, type);
        } else if (module == 4 && SYNC_TYPES.containsKey(cmd) && body.length >= 2) {
            sendFrames(SYNC_TYPES.get(cmd), cmd | 0x80, ((body[0] & 0xFF) << 8) | (body[1] & 0xFF));
            return;
        } else if (module == 4 && cmd == 0x41 && body.length >= 1) {
            records.remove(body[0] & 0xFF);
            reply = frame(4, 0xC1, body[0]);
        } else if (module == 2 && cmd < 0x40) {
            settings.put(cmd, body);
            reply = frame(2, cmd | 0x80);
        } else if (module == 2 && cmd < 0x80) {
            byte[] stored = settings.get(cmd & 0x3F);
            reply = frame(2, cmd | 0x80, stored == null ? new byte[0] : stored);
        } else if (module == 0x0A && cmd == 1 && body.length >= 9) {
            if (battery < 20 || sportRunning) {
                reply = status(frame(0x0A, 0x81, battery < 20 ? 2 : 3, 0, 0, 0), 1);
            } else {
                otaExpected = int32(body, 4);
                otaGroup.reset();
                otaImage.reset();
                reply = frame(0x0A, 0x81, otaFrameSize >> 8, otaFrameSize, otaFramesPerGroup, otaTimeoutSeconds);
            }
        } else if (module == 0x0A && cmd == 2 && body.length >= 7) {
            byte[] group = otaGroup.toByteArray();
            otaGroup.reset();
            otaImage.write(group, 0, group.length);
            reply = status(frame(0x0A, 0x82), crc32(group) == int32(body, 2) ? 0 : 1);
        } else if (module == 0x0A && cmd == 3 && body.length >= 7) {
            byte[] image = otaImage.toByteArray();
            boolean whole = image.length == otaExpected && crc32(image) == int32(body, 2);
            if (whole) {
                images.put(body[6] & 0xFF, image);
            }
            otaExpected = 0;
            reply = status(frame(0x0A, 0x83), whole ? 0 : 1);
        } else if (module == 4 && cmd == 8) {
            readScreen(body);
            reply = frame(4, 0x88);
        } else {
            reply = frame(module, cmd | 0x80);
        }
        notifyApp(reply);
    }

    /** Field count, version, then (id, type, value): 0 int8, 1 uint16, 2 uint32, 3 varint-sized UTF-8. */
    private void readScreen(byte[] body) {
        screen.clear();
        int count = body[0] & 0xFF;
        int at = 2;
        for (int i = 0; i < count && at + 2 <= body.length; i++) {
            int id = body[at++] & 0xFF;
            int type = body[at++] & 0xFF;
            if (type == 0) {
                screen.put(id, (int) body[at++]);
            } else if (type == 1) {
                screen.put(id, ((body[at] & 0xFF) << 8) | (body[at + 1] & 0xFF));
                at += 2;
            } else if (type == 2) {
                screen.put(id, ((body[at] & 0xFF) << 24) | ((body[at + 1] & 0xFF) << 16) | ((body[at + 2] & 0xFF) << 8) | (body[at + 3] & 0xFF));
                at += 4;
            } else {
                long raw = 0;
                int b;
                do {
                    b = body[at++] & 0xFF;
                    raw = (raw << 7) | (b & 0x7F);
                } while ((b & 0x80) != 0);
                int length = (int) ((raw >>> 1) ^ -(raw & 1));
                screen.put(id, new String(body, at, length, StandardCharsets.UTF_8));
                at += length;
            }
        }
    }

    /** A watch frame: AA module cmd len16, status 0, frame index 0, data, sum8. */
    static byte[] frame(int module, int cmd, byte[] data) {
        byte[] out = new byte[8 + data.length];
        out[0] = (byte) 0xAA;
        out[1] = (byte) module;
        out[2] = (byte) cmd;
        out[3] = (byte) ((data.length + 2) >> 8);
        out[4] = (byte) (data.length + 2);
        System.arraycopy(data, 0, out, 7, data.length);
        out[out.length - 1] = (byte) sum(out, out.length - 1);
        return out;
    }

    static byte[] frame(int module, int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return frame(module, cmd, bytes);
    }

    private static byte[] status(byte[] frame, int status) {
        frame[5] = (byte) status;
        frame[frame.length - 1] = (byte) sum(frame, frame.length - 1);
        return frame;
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private static int crc32(byte[] bytes) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(bytes);
        return (int) crc.getValue();
    }

    private static int fromBcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static void put32(ByteArrayOutputStream out, int value) {
        put16(out, value >>> 16);
        put16(out, value & 0xFFFF);
    }

    private static void put16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
