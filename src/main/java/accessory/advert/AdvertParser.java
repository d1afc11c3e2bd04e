/*
 * Builds an ElmetraHealthDevice from a BLE scan record and the BluetoothDevice that sent it.
 * parseDevice picks the route by name. Names with one of its three prefixes go to
 * parseServiceData, which splits the record into AdvertField entries with parseAdvertFields; when
 * an entry has type 0x16, that payload and the local name go to MijiaDeviceParser. Every other
 * case walks the record in parseElmetraDevice, which gathers service UUIDs, the local name and the
 * manufacturer bytes, then sets the id from the manufacturer bytes, the name or the address. All
 * methods are static and share no state, so calls need no order.
 */
package accessory.advert;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.device.util.ByteUtils;
import app.device.util.CollectionUtils;
import app.device.util.MacFormatter;
import app.device.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Turns raw BLE advertising records, made of length, type and value structures, into
 * ElmetraHealthDevice objects.
 */
public class AdvertParser {

    /**
     * Names starting with COD_WATCH, COD_SHOES or COD_RG02, in any case, may carry 0x16 service
     * data and take that path. A null or empty name goes straight to parseElmetraDevice.
     */
    public static ElmetraHealthDevice parseDevice(BluetoothDevice device, byte[] scanRecord) {
        // getName can return null; TextUtils.isEmpty treats null and "" alike, so an unnamed
        // device skips the prefix tests.
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName)) {
            if (StringUtils.startsWithIgnoreCase(deviceName, "COD_WATCH") ||
                    StringUtils.startsWithIgnoreCase(deviceName, "COD_SHOES")
                    || StringUtils.startsWithIgnoreCase(deviceName, "COD_RG02")) {
                // ProductCodes names such as PRODUCT_NAME_COD_WATCH_NB or
                // PRODUCT_NAME_COD_SHOES_V2 also come here, but PRODUCT_NAME_T3 does not; without
                // a 0x16 entry this path still ends in parseElmetraDevice.
                return parseServiceData(device, scanRecord);
            }
        }

        return parseElmetraDevice(device, scanRecord);
    }

    /**
     * Splits a record into entries of one length byte, one type byte and length-1 value bytes,
     * using getSize as the count of unread bytes. Example: 02 01 06 03 03 0D 18 gives (1,[06])
     * then (3,[0D 18]); an empty record gives an empty list.
     */
    public static List<AdvertField> parseAdvertFields(byte[] record) {
        List<AdvertField> fields = new ArrayList<>();
        ByteQueue bytes = new ByteQueue(record);

        if (bytes.getSize() < 1) {
            return fields;
        }

        while (true) {
            int length = ByteUtils.toUnsignedInt(bytes.readByte());
            // A zero length ends the walk, so zero padding after the last entry is never read as
            // an entry; a length larger than what is left drops that truncated entry.
            if (length == 0 || bytes.getSize() < length) {
                break;
            }

            int type = ByteUtils.toUnsignedInt(bytes.readByte());
            // The length covers the type byte, so a length of 1 gives an empty value.
            byte[] value = bytes.read(length - 1);
            fields.add(new AdvertField(type, value));

            if (bytes.getSize() < 1) {
                break;
            }
        }

        return fields;
    }

    /**
     * Same length, type and value walk, over a little-endian ByteBuffer, filling a new device as
     * it goes. Returns null when neither the record nor device.getName() supplies a name.
     */
    public static ElmetraHealthDevice parseElmetraDevice(BluetoothDevice device, byte[] record) {
        ElmetraHealthDevice elmetraDevice = new ElmetraHealthDevice();
        elmetraDevice.isBle = true;

        ByteBuffer buffer = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        // Needs a length, a type and at least one value byte, so a final entry with no value, such
        // as 01 01 at the very end, is left unread.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xff;
            // remaining still includes the type byte, so a length equal to remaining is allowed;
            // after this check every read below and the final skip stay inside the buffer.
            if (length == 0 || length > buffer.remaining()) {
                break;
            }

            byte type = buffer.get();
            --length;

            // get() returns a signed byte, hence the (byte) 0xff label. A type with no case reads
            // nothing, and the skip below passes its whole value, because length now counts only
            // value bytes and each case subtracts what it reads.
            switch (type) {
                case 0x01:  // Flags
                    if (length > 0) {
                        buffer.get();
                        --length;
                    }
                    break;

                case 0x02:  // 16-bit Service Class UUIDs
                case 0x03:
                case 0x14:
                    // Little-endian, so bytes 0D 18 give 0x180D; an odd leftover byte is skipped
                    // below.
                    for (; length >= 2; length -= 2) {
                        short id = buffer.getShort();
                        // %x prints a negative Short as its unsigned 16-bit value, so bytes 95 FE
                        // give "0000fe95-0000-1000-8000-00805f9b34fb" and not a sign-extended
                        // number.
                        String uuid = String.format("%08x-0000-1000-8000-00805f9b34fb", id);
                        elmetraDevice.uuids.add(uuid);
                    }
                    break;

                case 0x06: // 128-bit Service Class UUIDs
                case 0x07:
                case 0x15:
                    // The first long read holds the low 64 bits of a value sent lowest byte first,
                    // and it is passed as the second constructor argument, the least significant
                    // half, so the string comes out in the usual order.
                    for (; length >= 16; length -= 16) {
                        long uuidMsb = buffer.getLong();
                        long uuidLsb = buffer.getLong();
                        UUID uuid = new UUID(uuidLsb, uuidMsb);
                        elmetraDevice.uuids.add(uuid.toString());
                    }
                    break;

                case 0x04: // 32-bit Service Class UUIDs
                case 0x05:
                    for (; length >= 4; length -= 4) {
                        int id = buffer.getInt();
                        String uuid = String.format("%08x-0000-1000-8000-00805f9b34fb", id);
                        elmetraDevice.uuids.add(uuid);
                    }
                    break;

                case 0x08: // Short local device name
                case 0x09: {
                    byte[] bytes = new byte[length];
                    // Decoded with the platform default charset and trimmed. A later name entry
                    // overwrites an earlier one, and length is zeroed because every value byte was
                    // read.
                    buffer.get(bytes, 0, length);
                    elmetraDevice.device_type_name = new String(bytes).trim();
                    length = 0;
                    break;
                }

                case (byte) 0xff: /* Manufacturer Specific */ {
                    byte[] bytes = new byte[length];
                    buffer.get(bytes, 0, length);
                    // formatUuidFromBytes returns "" for fewer than 13 bytes, which leaves the id
                    // empty so the address-based branch below can fill it.
                    elmetraDevice.manufacturer = bytes;
                    elmetraDevice.id = formatUuidFromBytes(bytes);
                    length = 0;
                    break;
                }
            }

            // Passes the bytes that no case read: extra flags bytes, odd UUID remainders and
            // unknown types.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }

        if (elmetraDevice.device_type_name == null) {
            elmetraDevice.device_type_name = device.getName();
        }

        elmetraDevice.address = device.getAddress();

        // Verify name and set id
        if (TextUtils.isEmpty(elmetraDevice.device_type_name)) {
            return null;
        } else if (StringUtils.startsWithIgnoreCase(elmetraDevice.device_type_name, "YESOUL")) {
            // Replaces any id already taken from the manufacturer data.
            elmetraDevice.id = buildIdFromName(elmetraDevice.device_type_name);
        } else if (AccessoryUtils.isDeviceCode(elmetraDevice.device_type_name) && TextUtils.isEmpty(elmetraDevice.id)) {
            // Runs only when no manufacturer id was produced; the type passed to MacFormatter
            // comes from the name.
            elmetraDevice.id = MacFormatter.formatExtendedId(device.getAddress(),
                    AccessoryUtils.getTypeByCode(elmetraDevice.device_type_name));
        }

        return elmetraDevice;
    }

    /**
     * 22 is 0x16, the type that parseMijiaDevice reads as service data; an empty list gives false.
     */
    public static boolean hasServiceData22(List<AdvertField> fields) {
        if (!CollectionUtils.isListEmpty(fields)) {
            for (AdvertField field : fields) {
                if (field.type == 22) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On the fallback path the record is parsed twice: once into fields here and again in
     * parseElmetraDevice.
     */
    public static ElmetraHealthDevice parseServiceData(BluetoothDevice device, byte[] advertData) {
        List<AdvertField> fields = parseAdvertFields(advertData);
        if (hasServiceData22(fields)) {
            return parseMijiaDevice(fields, device);
        } else {
            return parseElmetraDevice(device, advertData);
        }
    }

    public static ElmetraHealthDevice parseMijiaDevice(List<AdvertField> fields, BluetoothDevice device) {
        byte[] serviceData = null;
        String deviceName = "";

        // If several 0x16 or name entries appear, the last one wins. On the parseServiceData path
        // a 0x16 entry exists, so serviceData is not null there, while deviceName stays "" when
        // the record has no name entry.
        for (AdvertField field : fields) {
            switch (field.type) {
                case 0x16:
                    serviceData = field.value;
                    break;

                case 0x08:
                case 0x09:
                    deviceName = new String(field.value).trim();
                    break;
            }
        }

        ByteQueue bytes = new ByteQueue(serviceData);
        MijiaDeviceParser parser = new MijiaDeviceParser(bytes, device, deviceName);
        MijiaDevice mijiaDevice = parser.parse();
        BleLog.debug("paint", "mijiaDevice=" + mijiaDevice);
        return mijiaDevice == null ? null : mijiaDevice.toElmetraDevice();
    }

    /**
     * Drops the first six characters, the length of the prefix tested in parseElmetraDevice, then
     * writes 190 and each remaining character, each followed by "-", ending with "0". Example:
     * that prefix plus "S3" gives "190-S-3-0". A name shorter than six characters throws in
     * substring, which is caught and yields "".
     */
    public static String buildIdFromName(String name) {
        try {
            StringBuilder builder = new StringBuilder();
            char[] cs = name.substring(6).toCharArray();
            builder.append(190).append("-");
            for (char c : cs) {
                builder.append(c).append("-");
            }
            return builder.append("0").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Renders 13 bytes as eight decimal fields joined by "-": single bytes at indices 0, 7 and 12,
     * and big-endian pairs at (1,2), (3,4), (5,6), (8,9) and (10,11). Example: 0C 01 02 00 03 00
     * 00 05 00 0A 00 00 07 gives "12-258-3-0-5-10-0-7". A null array or one under 13 bytes gives
     * "".
     */
    public static String formatUuidFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length < 13) {
            return "";
        }
        List<Byte> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (bytes.length == 22) {
            // A 22-byte array uses its last 13 bytes, starting at index 9; any other length of 13
            // or more uses the first 13 and ignores the rest.
            for (int i = (bytes.length - 13); i < bytes.length; i++) {
                list.add(bytes[i]);
            }
            // & 0xff turns each signed byte into 0 to 255, so FF prints as 255, not -1.
            builder.append(list.get(0) & 0xff).append("-");
            builder.append((list.get(1) & 0xff) << 8 | (list.get(2) & 0xff)).append("-");
            builder.append((list.get(3) & 0xff) << 8 | (list.get(4) & 0xff)).append("-");
            builder.append((list.get(5) & 0xff) << 8 | (list.get(6) & 0xff)).append("-");
            builder.append((list.get(7) & 0xff)).append("-");
            builder.append((list.get(8) & 0xff) << 8 | (list.get(9) & 0xff)).append("-");
            builder.append((list.get(10) & 0xff) << 8 | (list.get(11) & 0xff)).append("-");
            builder.append((list.get(12) & 0xff));
            return builder.toString();
        }

        for (byte b : bytes) {
            list.add(b);
        }
        builder.append(list.get(0) & 0xff).append("-");
        builder.append((list.get(1) & 0xff) << 8 | (list.get(2) & 0xff)).append("-");
        builder.append((list.get(3) & 0xff) << 8 | (list.get(4) & 0xff)).append("-");
        builder.append((list.get(5) & 0xff) << 8 | (list.get(6) & 0xff)).append("-");
        builder.append((list.get(7) & 0xff)).append("-");
        builder.append((list.get(8) & 0xff) << 8 | (list.get(9) & 0xff)).append("-");
        builder.append((list.get(10) & 0xff) << 8 | (list.get(11) & 0xff)).append("-");
        builder.append((list.get(12) & 0xff));
        return builder.toString();
    }

    /**
     * One entry from parseAdvertFields: type runs 0 to 255, and value holds the bytes after the
     * type byte, which may be none.
     */
    public static class AdvertField {
        public int type;
        public byte[] value;

        public AdvertField(int type, byte[] value) {
            this.type = type;
            this.value = value;
        }
    }

}
