package standin.ble;

import java.util.ArrayList;
import java.util.HashMap;

import accessory.sync.DeviceParser;
import app.cache.proto.SportRecord2;

/**
 * Stand-in (host side, for the tests): the record parser that a host app hands to
 * accessory.sync.DeviceConnector.start (the tree holds none, and BleInit passes none). It reads the
 * step stream of FakeShoe: 6-byte records, epoch seconds (u32) and steps (u16), big-endian, keyed
 * by the time in ms.
 */
public class StepRecordParser implements DeviceParser {

    public static class StepRecord extends SportRecord2 {
        public int steps;
    }

    @Override
    public HashMap<String, SportRecord2> parseBytes(byte[] bytes, String mac) {
        HashMap<String, SportRecord2> records = new HashMap<>();
        for (int i = 0; i + 6 <= bytes.length; i += 6) {
            StepRecord record = new StepRecord();
            record.time = (((bytes[i] & 0xFFL) << 24) | ((bytes[i + 1] & 0xFF) << 16) | ((bytes[i + 2] & 0xFF) << 8) | (bytes[i + 3] & 0xFF)) * 1000L;
            record.steps = ((bytes[i + 4] & 0xFF) << 8) | (bytes[i + 5] & 0xFF);
            records.put(String.valueOf(record.time), record);
        }
        return records;
    }

    @Override
    public HashMap<String, SportRecord2> parseLists(ArrayList<ArrayList<Integer>> ints, String mac) {
        return null;
    }

    @Override
    public HashMap<String, SportRecord2> parseAdvertisement(byte[] bytes, String mac) {
        return null;
    }
}
