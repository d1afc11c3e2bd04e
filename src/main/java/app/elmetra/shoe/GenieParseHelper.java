/*
 * Decodes byte payloads from the shoe into session totals and per-minute records by overriding
 * three parsing hooks of FrameDecoderImpl. parseTotalMode writes into the SessionData the caller
 * passes in. The two minute parsers each build and return a new DeviceInfo. All multi-byte fields
 * are read big-endian, either through a ByteBuffer, whose default order is big-endian, or through
 * RingBuffer reads decoded by ByteUtils. The methods here keep no state of their own between
 * calls.
 */
package app.elmetra.shoe;

import app.device.util.BleLog;
import app.device.util.ByteUtils;
import app.sport.data.DeviceInfo;
import app.sport.data.SessionData;
import app.util2.HexUtils;
import app.util2.RingBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GenieParseHelper extends FrameDecoderImpl {
    public static final String TAG = "ElmetraGenieParseHelper";

    /**
     * 解析综合数据：累计里程、卡路里、前/全/后脚落地步数、平均踏地时间，以及其后的每公里配速
     */
    @Override
    public void parseTotalMode(SessionData session, byte[] bytes) {
    	// The fixed header is 16 bytes: two ints followed by four shorts. A shorter array makes
    	// these reads throw BufferUnderflowException.
    	ByteBuffer buffer = ByteBuffer.wrap(bytes);
    	
    	// Distance and calories arrive in tenths, so a raw int of 1234 becomes 123.4.
    	session.total_dis = buffer.getInt() / 10.0F;
    	session.total_cal = buffer.getInt() / 10.0F;
    	
        // 落地步数累计
    	session.forefoot_steps = buffer.getShort() & 0xFFFF;
    	session.full_steps = buffer.getShort() & 0xFFFF;
    	session.heel_steps = buffer.getShort() & 0xFFFF;
    	
    	// 平均踏地时间累计
    	session.avgTouchTime = buffer.getShort() & 0xFFFF;

        // A second reader over the same array parses the optional pace section and starts again
        // from offset 0, independent of the ByteBuffer position.
        RingBuffer ringBuffer = new RingBuffer(bytes);
        // Only a payload longer than the 16-byte header has a pace section. With exactly 16 bytes,
        // session.paces is left as it was.
        if(ringBuffer.getSize() > 16) {
	        // 跳过上面已解析的16字节
	        ringBuffer.read(16);
	        // 每公里配速的个数
	        int len = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            // len only decides whether a new list is created, and it is logged. The loop below is
            // driven by the bytes remaining, not by len.
            if(len > 0)
                session.paces = new ArrayList<>();
            
	        // Each remaining 2-byte pair becomes one pace, and a trailing odd byte is left unread.
	        // For example, 24 bytes are 16 header bytes, a 2-byte count and 6 bytes, which give
	        // three paces.
	        while (ringBuffer.getSize() >= 2) {
	            BleLog.warn(TAG,"parse  pace of km : total is "+ len);
	            session.paces.add((long) ByteUtils.bytesToIntBigEndian(ringBuffer.read(2)));
	        }
	    }

        BleLog.warn(TAG,"parseTotalMode, " + session.toString());
    }
    
    
    /**
     * 跑步中每分钟数据，数据不足20字节时返回 null
     */
    @Override
    public DeviceInfo parseSportingMinute(byte[] bytes) {
        // A null array, or one under 20 bytes, is logged as hex and returns null instead of
        // throwing.
        if (bytes != null && bytes.length >= 20) {
            DeviceInfo shoesInfo = new DeviceInfo();
            RingBuffer ringBuffer = new RingBuffer(bytes);
            // The reads below take exactly 20 bytes: a 1-byte state, eight 2-byte fields, a 1-byte
            // overpronation and a 2-byte internalRotation.
            shoesInfo.state = ringBuffer.readByte();
            shoesInfo.stride = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            shoesInfo.frontOnStep = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            shoesInfo.exceptFrontBackStep = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            shoesInfo.backOnStep = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            // This value arrives in tenths, so raw 35 becomes 3.5.
            shoesInfo.cachPower = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2)) / 10.0F;
            shoesInfo.touchDownTimeMs = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            shoesInfo.soaringTimeMs = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            shoesInfo.avgPower = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2)) ;
            shoesInfo.overpronation = ByteUtils.bytesToUnsignedIntBigEndian(ringBuffer.read(1));
            shoesInfo.internalRotation = ByteUtils.bytesToUnsignedIntBigEndian(ringBuffer.read(2));

            // The step total is not transmitted; it is the sum of the three landing counts, for
            // example 30 + 50 + 20 = 100.
            shoesInfo.step = shoesInfo.frontOnStep+shoesInfo.exceptFrontBackStep+shoesInfo.backOnStep;
            BleLog.warn(TAG, shoesInfo.toString());
            return shoesInfo;
        } else {
            BleLog.error(TAG, "parseMinuteRunInfoInSporting, but arr size is wrong, arr=" + HexUtils.toHexStringPrefixed(bytes));
            return null;
        }
    }

    /**
     * 每分钟数据包，缓冲力、触地时间、腾空时间或内外八超出合理范围时将这几项清零
     */
    @Override
    public DeviceInfo parseMinuteModel(byte[] bytes) {
        // The layout is nine 2-byte fields, two 1-byte fields and six 2-byte power samples, 32
        // bytes in all. Unlike parseSportingMinute, this method does no length check.
        DeviceInfo shoesInfo = new DeviceInfo();
        RingBuffer ringBuffer = new RingBuffer(bytes);
        shoesInfo.step = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
        shoesInfo.distance = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2)) / 10.0F;
        shoesInfo.frontOnStep = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
        shoesInfo.exceptFrontBackStep = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
        shoesInfo.backOnStep = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
        shoesInfo.cachPower = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2)) / 10.0F;
        shoesInfo.touchDownTimeMs = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
        shoesInfo.soaringTimeMs = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
        shoesInfo.internalRotation = ByteUtils.bytesToUnsignedIntBigEndian(ringBuffer.read(2));

        shoesInfo.overpronation = ByteUtils.bytesToUnsignedIntBigEndian(ringBuffer.read(1));
        shoesInfo.state = ByteUtils.bytesToUnsignedIntBigEndian(ringBuffer.read(1));
        //6个点的功率
        int[] powerArr = new int[6];
        int sum =0;
        for(int i =0; i<6; i++){
            powerArr[i] = ByteUtils.bytesToIntBigEndian(ringBuffer.read(2));
            sum+=powerArr[i];
        }
        // Integer division truncates, so six samples summing to 605 give 100.
        shoesInfo.avgPower = sum/6;

        //保护
        if (shoesInfo.cachPower < 0.0F || shoesInfo.cachPower > 10.0F ||
                shoesInfo.touchDownTimeMs < 50 || shoesInfo.touchDownTimeMs > 900 ||
                shoesInfo.soaringTimeMs < 0 || shoesInfo.soaringTimeMs > 500 ||
                shoesInfo.overpronation < 0 || shoesInfo.overpronation > 25) {
                BleLog.warn(TAG, "reset invalid ElmetraShoesMinuteModel: " + shoesInfo.toString());
                shoesInfo.cachPower = 0;
                shoesInfo.touchDownTimeMs = 0;
                shoesInfo.soaringTimeMs = 0;
                shoesInfo.overpronation= 0;
        }

        BleLog.warn(TAG, shoesInfo.toString());

        return shoesInfo;
    }

}
