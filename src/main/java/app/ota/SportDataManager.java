/*
 * Runs a sport-data sync and the other device commands over a LegacyDeviceSyncManager. Request
 * methods build a packet with PacketCodec and pass it, with a command code, to the connection.
 * handleResponse parses each reply, updates the sync state and posts a Message whose main-looper
 * handler calls the SportDataListener. A sync starts with requestFrameNum; the frame-count reply
 * resets the state, frames are requested in windows of FRAME_SIZE, and after the last frame they
 * are parsed by SportSegmentParser, delivered, and cleared on the device. One rearmed timeout
 * message ends a stalled sync.
 */
package app.ota;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;

import app.skip.DeviceInfo;
import app.skip.SportFrameInfo;
import app.skip.StepSummaryDay;
import app.skip.TimeInfo;

import shoe.model.device.DeviceTime;

import shoes.sync.LegacyDeviceSyncManager;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SportDataManager {

    public static final String TAG = "d";

    /**
     * When it fires, the sync ends and the listener gets null sport data.
     */
    public final int MSG_FRAME_TIMEOUT = 1001;

    /**
     * Sets how far frameWindow moves ahead at a time, so a new request goes out at most once per
     * this many accepted frames.
     */
    public final int FRAME_SIZE = 16; // 设备每次连续传输帧数据数量

    /**
     * Delay in milliseconds between each startTimeout and the MSG_FRAME_TIMEOUT message, restarted
     * at every sync step.
     */
    public final int TIMEOUT_MS = 8000; // 帧数据超时时间

    public AtomicBoolean started;

    /**
     * Frame payloads in arrival order; only the frame whose index equals currentFrame is appended,
     * so element i holds frame i.
     */
    public List<byte[]> frames; // 运动数据帧

    /**
     * Exclusive upper bound of the frames expected before another request is sent.
     */
    public int frameWindow; // 本轮请求的结束帧

    /**
     * Index of the next expected frame, which also equals the number of frames accepted in this
     * sync.
     */
    public int currentFrame; // 当前传输帧数

    public int totalFrames; // 总帧数

    /**
     * Bound to the main looper, so every listener call runs on the main thread whichever thread
     * calls handleResponse. Its message codes mirror the response codes posted by handleResponse.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9: {
                    if (listener != null) {
                        // 返回设备实时心跳
                        listener.onHeartBeat(msg.arg1);
                    }
                }
                break;

                case -117: {
                    // 设备返回时间数据
                    if (listener != null) {
                        listener.onTimeRead((DeviceTime) msg.obj);
                    }
                }
                break;

                case -118: {
                    if (listener != null) {
                        listener.onTimeUpdated((DeviceTime) msg.obj);
                    }
                }
                break;

                case 24: {
                    // 设备返回可以开始断电了
                    if (listener != null) {
                        listener.onPowerOff(msg.arg1);
                    }
                }
                break;

                case -116: {
                    // 设备返回当前运动数据帧数
                    if (listener != null) {
                        listener.onFrameCount((SportFrameInfo) msg.obj);
                    }
                }
                break;

                case -121: {
                    if (listener != null) {
                        // 用户信息回调
                        listener.onUserInfo((TimeInfo) msg.obj);
                    }
                }
                break;

                case 100000: {
                    if (listener != null) {
                        // 返回对应帧超时回调
                        listener.onFrameTimeout(msg.arg1);
                    }
                }
                break;

                // Reached only when no sync step has rearmed the timer for TIMEOUT_MS. The
                // listener then gets null sport data instead of a list.
                case MSG_FRAME_TIMEOUT: {
                    stopTimeout();
                    if (listener != null) {
                        // 超时，返回空的运动数据
                        listener.onSportData(null);
                    }
                }
                break;

                case -123: {
                    // 获取用户信息
                    if (listener != null) {
                        listener.onUserInfoRead((TimeInfo) msg.obj);
                    }
                }
                break;

                case -126: {
                    // 返回设备信息
                    if (listener != null) {
                        listener.onDeviceInfo((DeviceInfo) msg.obj);
                    }
                }
                break;

                case -127: {
                    // 连接
                    BleLog.infoWithHash(hashCode(), TAG, "RES_CONNECT");
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
                break;

                case -102:
                    // 无线耳机佩戴状态
                    if (listener != null) {
                        listener.onWearStatus(msg.arg1);
                    }
                    break;

                case -103:
                    // 获取电池电量
                    if (listener != null) {
                        listener.onBatteryLevel(msg.arg1);
                    }
                    break;
                // arg1 is the command (1 start, 2 stop) and arg2 the status, where 0 counts as
                // success. A successful start arms the 3-second 100001 tick, and a successful stop
                // cancels it; for example, arg1=1 and arg2=0 gives onMeasureStarted(true) and a
                // tick 3 s later.
                case -107: {
                    // 开始/停止心跳测量回调
                    if (listener != null) {
                        int measure = msg.arg1;
                        if (measure == 1) {
                            listener.onMeasureStarted(msg.arg2 == 0);
                            if (msg.arg2 == 0) {
                                heartBeatRunning = true;
                                removeMessages(100001);
                                sendEmptyMessageDelayed(100001, 3 * 1000L);
                            }
                        } else if (measure == 2) {
                            listener.onMeasureStopped(msg.arg2 == 0);
                            if (msg.arg2 == 0) {
                                heartBeatRunning = false;
                                removeMessages(100001);
                            }
                        } else {
                            BleLog.warnWithHash(hashCode(), TAG, "RES_START_MEASURE_HEART_BEATS, wrong status:" + msg.arg2);
                        }
                    }
                }
                break;

                case -108: {
                    // 清除数据回调
                    if (listener != null) {
                        listener.onSportDataCleared(msg.arg2);
                    }
                }
                break;

                // Reports lastHeartBeat, the latest value stored by handleResponse. While
                // disconnected it returns without rescheduling, which ends the ticker until a new
                // reading or a new measurement start. It reschedules only while heartBeatRunning
                // is true.
                case 100001: {
                    // 每三秒回调一次心跳数据
                    if (!connected) {
                        return;
                    }
                    if (listener != null) {
                        listener.onHeartBeat(lastHeartBeat);
                    }
                    removeMessages(100001);
                    if (heartBeatRunning) {
                        sendEmptyMessageDelayed(100001, 3 * 1000L);
                    }
                }
                break;

                case -106: {
                    // 实时心跳返回
                    if (listener != null) {
                        listener.onHeartBeat(msg.arg1);
                    }
                }
                break;

                case -111: {
                    // 合并后的数据
                    if (listener != null) {
                        listener.onSportData((List<StepSummaryDay>) msg.obj);
                    }
                }
                break;

                case -97: {
                    if (listener != null) {
                        listener.onRebootStatus(msg.arg1);
                    }
                }
                break;

                case 27: {
                    BleLog.infoWithHash(hashCode(), TAG, "NOTI_START_VOICE_ASSIST");
                    if (listener != null) {
                        listener.onVoiceAssistStart();
                    }
                }
                break;

                case 28: {
                    BleLog.infoWithHash(hashCode(), TAG, "NOTI_DOUBLE_CLICK");
                    if (listener != null) {
                        listener.onDoubleClick();
                    }
                }
                break;

                // The device's check request is answered right away with status 0, and the
                // listener is not told.
                case 29: {
                    // 耳机检测回复
                    responseHeadsetCheck((byte) 0); // status默认填0
                }
                break;
            }
        }
    };
    /**
     * Set by the -106 and 9 responses, and reset to 0 by measureHeartBeats.
     */
    public int lastHeartBeat = 0;
    /**
     * Keeps the 3-second 100001 tick repeating; set and cleared by the handler's -107 case and
     * cleared by stopHeartBeat.
     */
    public boolean heartBeatRunning = false;

    private void stopTimeout() {
        handler.removeMessages(MSG_FRAME_TIMEOUT);
    }

    /**
     * Removing the pending message first keeps at most one timeout queued and restarts the
     * deadline from now.
     */
    private void startTimeout() {
        stopTimeout();
        handler.sendEmptyMessageDelayed(MSG_FRAME_TIMEOUT, TIMEOUT_MS);
    }


    /**
     * 手机连接设备
     */
    public void requestConnect() {
        BleLog.infoWithHash(hashCode(), TAG, "requestConnect");
        // Each request method below pairs a command code with a PacketCodec packet in
        // connection.onDataReceived; the reply arrives later through handleResponse.
        connection.onDataReceived(0x01, PacketCodec.buildGetTimeSync());
    }

    public void updateTime(DeviceTime time) {
        BleLog.infoWithHash(hashCode(), TAG, "updateTime");
        connection.onDataReceived(0x0A, PacketCodec.buildTimeInSportData(time));
    }

    public void requestTime() {
        BleLog.infoWithHash(hashCode(), TAG, "getTime");
        connection.onDataReceived(0x0B, PacketCodec.buildGetUserInfo());
    }


    /**
     * 查看设备信息
     */
    public void requestDeviceInfo() {
        BleLog.infoWithHash(hashCode(), TAG, "getDeviceInfo");
        connection.onDataReceived(0x02, PacketCodec.buildGetTime());
    }

    /**
     * 手机发送用户信息给设备
     *
     * @param timeInfo
     */
    public void updateUserInfo(TimeInfo timeInfo) {
        BleLog.infoWithHash(hashCode(), TAG, "updateUserInfo");
        connection.onDataReceived(0x05, PacketCodec.buildUserInfo(timeInfo));
    }

    /**
     * 手机获取设备的用户信息
     */
    public void requestUserInfo() {
        BleLog.infoWithHash(hashCode(), TAG, "getUserInfo");
        connection.onDataReceived(0x07, PacketCodec.buildGetHeartRate());
    }

    /**
     * 清除运动数据
     *
     * @param flag
     */
    public void clearSportData(int flag) {
        BleLog.infoWithHash(hashCode(), TAG, "clearSportData");
        // Local frames are dropped before the clear is sent; this also runs with flag 2 after a
        // finished sync.
        frames.clear();
        connection.onDataReceived(0x14, PacketCodec.buildSetSportData(flag));
    }

    /**
     * 测量心跳
     *
     * @param measure
     */
    public void measureHeartBeats(int measure) {
        BleLog.infoWithHash(hashCode(), TAG, "measureHeartBeats");
        connection.onDataReceived(0x15, PacketCodec.buildSetPhoneInfo(measure));
        // Resetting to 0 stops the tick from reporting a reading left over from an earlier
        // measurement.
        lastHeartBeat = 0;
    }

    /**
     * 读取设备心跳
     */
    public void readHeartBeats() {
        BleLog.infoWithHash(hashCode(), TAG, "readHeartBeats");
        connection.onDataReceived(0x16, PacketCodec.buildGetDeviceStatus());
    }

    /**
     * 开始同步运动数据，先获取运动数据帧数
     */
    public void requestFrameNum() {
        BleLog.infoWithHash(hashCode(), TAG, "getSportDataFrameNum");
        connection.onDataReceived(0x0C, PacketCodec.buildGetSteps());
        // Arms the timeout; the -116 reply stops it, and if no reply comes the listener gets null
        // data.
        startTimeout();
    }

    /**
     * 开始按帧获取运动数据
     *
     * @param len 总帧数
     */
    private void startSportDataSync(int len) {
        // Counters and the buffer are reset before the first request, so frames from an earlier
        // sync are never mixed in.
        currentFrame = 0;
        frameWindow = 0;
        totalFrames = len;
        frames.clear();
        requestFrame(currentFrame);
    }

    /**
     * 请求从第 {frame} 帧开始的数据
     *
     * @param frame
     */
    public void requestFrame(int frame) {
        BleLog.infoWithHash(hashCode(), TAG, "getSportDataFrame, frame" + frame + ", mTotalFrame" + totalFrames);

        // Past the end nothing is sent. Only a zero-frame sync posts -111 with a null object, so
        // the listener gets onSportData(null) without any device request.
        if (frame >= totalFrames) {
            if (totalFrames == 0) {
                handler.sendMessage(Message.obtain(handler, -111, 0, 0, null));
            }
            return;
        }

        // The window grows by FRAME_SIZE while at least that many frames remain from currentFrame;
        // otherwise it jumps to totalFrames. With 40 frames the windows are 16, 32 and then 40.
        if (totalFrames - currentFrame >= FRAME_SIZE) {
            frameWindow += FRAME_SIZE;
        } else {
            frameWindow = totalFrames;
        }
        // Only the start index is sent; handleResponse then waits for every frame up to
        // frameWindow without sending further requests.
        connection.onDataReceived(0x11, PacketCodec.buildSetGoal(frame));
        startTimeout();
    }

    /**
     * 重启进入boot模式
     */
    public void rebootToBootMode() {
        BleLog.infoWithHash(hashCode(), TAG, "reboot2bootMode");
        connection.onDataReceived(0x1F, PacketCodec.buildGetFirmware());
    }


    /**
     * 通知设备断电
     */
    public void powerOff() {
        BleLog.infoWithHash(hashCode(), TAG, "powerOff");
        connection.onDataReceived(-104, PacketCodec.buildGetSportMode());
    }


    public SportDataListener listener;

    public boolean connected = false;

    public LegacyDeviceSyncManager connection;

    /**
     * frames and started are created here, so handleResponse and the sync methods can use them
     * without null checks.
     */
    public SportDataManager(LegacyDeviceSyncManager connection, @NonNull SportDataListener listener) {
        this.connection = connection;
        this.listener = listener;
        frames = new ArrayList<>();
        started = new AtomicBoolean(false);
    }

    /**
     * The flag also gates the heart-beat tick in the handler's 100001 case.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        if (this.listener != null) {
            this.listener.onConnectionChanged(connected);
        }
    }

    private List<StepSummaryDay> collectSportData() {
        return new SportSegmentParser(frames).parseSegments();
    }

    /**
     * Returns false only for null or empty input or a packet PacketCodec cannot parse. Any other
     * packet, including an unknown code or a first header byte other than 0xAA, counts as
     * consumed.
     */
    public boolean handleResponse(byte[] response) {
        if (response == null || response.length == 0) {
            return false;
        }

        Frame frame = PacketCodec.parseFrame(response);
        if (frame == null) {
            return false;
        }

        // 帧头不是0xAA时不处理，但仍视为已消费
        if (frame.head1 != (byte) 0xAA) {
            return true;
        }

        // The second header byte selects the response type; most cases parse the payload and post
        // a message with the same code for the handler.
        byte head = frame.head2;
        switch (head) {
            case -127: {
                // Connect to device
                BleLog.debug(TAG, "RES_CONNECT");
                handler.sendEmptyMessage(-127);
            }
            break;

            case -126: {
                DeviceInfo shoeDataInfo = PacketCodec.parseDeviceInfo(frame);
                BleLog.debug(TAG, "RES_GET_DEVICE_INFO, deviceInfo=" + shoeDataInfo);
                handler.sendMessage(Message.obtain(handler, -126, shoeDataInfo));
            }
            break;

            case -123: {
                // 获取用户信息
                TimeInfo timeInfo = PacketCodec.parseUserInfo(frame);
                BleLog.debug(TAG, "RES_UPDATE_USER_INFO, userInfo=" + timeInfo);
                handler.sendMessage(Message.obtain(handler, -123, timeInfo));
            }
            break;

            case -121: {
                // 设置用户信息
                TimeInfo timeInfo = PacketCodec.parseUserInfo(frame);
                BleLog.debug(TAG, "RES_UPDATE_USER_INFO, userInfo=" + timeInfo);
                handler.sendMessage(Message.obtain(handler, -121, timeInfo));
            }
            break;

            case -117: {
                // 获取时间
                DeviceTime time = PacketCodec.parseTime(frame);
                BleLog.debug(TAG, "RES_GET_TIME, time=" + time);
                handler.sendMessage(Message.obtain(handler, -117, 0, 0, time));
            }
            break;

            case -118: {
                // 更新时间
                DeviceTime time = PacketCodec.parseTime(frame);
                BleLog.debug(TAG, "RES_UPDATE_TIME, time=" + time);
                handler.sendMessage(Message.obtain(handler, -118, 0, 0, time));
            }
            break;

            // The count request's timeout is stopped, and a sync starts only if the count parsed,
            // while the result, possibly null, is still posted to the listener.
            case -116: {
                // 获取数据帧数
                stopTimeout();
                SportFrameInfo frameNum = PacketCodec.parseSportDataFrameInfo(frame);
                BleLog.infoWithHash(hashCode(), TAG, "RES_GET_SPORT_DATA_FRAME_NUM, frameNum=" + frameNum);
                if (frameNum != null) {
                    startSportDataSync(frameNum.frameCount);
                }
                handler.sendMessage(Message.obtain(handler, -116, 0, 0, frameNum));
            }
            break;

            case -111: {
                // The first two payload bytes are the frame index, big-endian and unsigned:
                // 0x00,0x05 gives 5.
                int idx = ByteUtils2.bytesToUnsignedInt(frame.data, 0, 2, ByteOrder.BIG_ENDIAN);
                // An out-of-order or out-of-range frame is dropped, with no re-request, and the
                // timer is rearmed so the expected frame still has TIMEOUT_MS to arrive.
                if (idx != currentFrame || idx >= totalFrames) {
                    BleLog.warnWithHash(hashCode(), TAG, "RES_GET_SPORT_DATA_FRAME, recv a wrong frame, frame=" + idx + ", curFrame=" + currentFrame);
                    startTimeout();
                    return true;
                }
                byte[] data = PacketCodec.parseSportDataFrame(frame);
                // If the payload fails to parse, currentFrame does not advance, so the same index
                // is expected again.
                if (data != null) {
                    frames.add(data);
                    currentFrame++;
                    BleLog.debug(TAG, "RES_GET_SPORT_DATA_FRAME, frame=" + idx + ", size=" + data.length);
                }
                stopTimeout();
                // Three outcomes: inside the window, wait for the next frame; window filled with
                // frames left, request the next window from currentFrame; all frames in, parse,
                // post and clear. With 20 frames, frame 15 fills the first window and triggers a
                // request from 16 with a window of 20.
                if (currentFrame < frameWindow) {
                    BleLog.debug(TAG, "wait next frameIndex, mCurrentFrame=" + currentFrame + ", mTotalFrame=" + totalFrames);
                    startTimeout();
                } else if (currentFrame < totalFrames) {
                    BleLog.debug(TAG, "get next frame data, mCurrentFrame=" + currentFrame);
                    requestFrame(currentFrame);
                    startTimeout();
                } else {
                    BleLog.debug(TAG, " finish get data");
                    List<StepSummaryDay> sportData = collectSportData();
                    handler.sendMessage(Message.obtain(handler, -111, 0, 0, sportData));
                    // Asks the device to clear with flag 2 and empties frames, after the parser
                    // has already read them.
                    clearSportData(2);
                }
            }
            break;

            // data[0] is the flag and data[1] the status, both unsigned; they travel as arg1 and
            // arg2, and the handler passes only the status on.
            case -108: {
                // 清除运动数据
                byte mod = frame.data[0];
                byte clearStatus = frame.data[1];
                int flag = mod & 0xFF;
                int status = clearStatus & 0xFF;
                BleLog.debug(TAG, "RES_CLEAR_SPORT_DATA, flag=" + flag + ", status=" + status);
                handler.sendMessage(Message.obtain(handler, -108, flag, status));
            }
            break;

            // Same two-byte layout as -108; the handler's -107 case reads arg1 as the command and
            // arg2 as the status.
            case -107: {
                // 标记测量心跳开关状态
                byte measure = frame.data[0];
                byte status = frame.data[1];
                int mea = measure & 0xFF;
                int state = status & 0xFF;
                BleLog.debug(TAG, "RES_START_MEASURE_HEART_BEATS, cmd=" + mea + ", status=" + state);
                handler.sendMessage(Message.obtain(handler, -107, mea, state));
            }
            break;

            case -106: {
                // 标记设备返回的实时心跳
                int hb = ByteUtils2.bytesToUnsignedInt(frame.data, 0, 2, ByteOrder.BIG_ENDIAN);
                BleLog.debug(TAG, "RES_READ_HEART_BEATS, hb=" + hb);
                lastHeartBeat = hb;
                handler.sendMessage(Message.obtain(handler, -106, hb, 0));
            }
            break;

            // Each pushed reading restarts the 3-second tick, so the periodic report comes 3 s
            // after the latest push.
            case 9: {
                int hb = PacketCodec.parseHeartBeats(frame);
                lastHeartBeat = hb;
                BleLog.debug(TAG, "NOTI_UPLOAD_HEART_BEATS, heartBeats=" + hb);
                handler.sendMessage(Message.obtain(handler, 9, hb, 0, null));
                handler.removeMessages(100001);
                handler.sendEmptyMessageDelayed(100001, 3 * 1000L);
            }
            break;

            // The status is the first payload byte, unsigned.
            case -102:
                // 监听无线耳机佩戴状态
                int b = ByteUtils2.bytesToUnsignedInt(frame.data, 0, 1, ByteOrder.BIG_ENDIAN);
                BleLog.debug(TAG, "RES_GET_HEADSET_WEAR_STATUS, wearStatus=" + b);
                handler.sendMessage(Message.obtain(handler, -102, b, 0));

                break;
            case -103: {
                // 电池
                int battery = ByteUtils2.bytesToUnsignedInt(frame.data, 0, 1, ByteOrder.BIG_ENDIAN);
                BleLog.debug(TAG, "RES_READ_BATTERY_INFO, battery=" + battery);
                handler.sendMessage(Message.obtain(handler, -103, battery, 0));
            }
            break;

            case 24: {
                // 设备说可以断电了
                int status = ByteUtils2.bytesToUnsignedInt(frame.data, 0, 1, ByteOrder.BIG_ENDIAN);
                BleLog.debug(TAG, "RES_POWER_OFF, powerOffStatus=" + status);
                handler.sendMessage(Message.obtain(handler, 24, status, 0));
            }
            break;
            case -97: {
                // 重启进入boot模式
                int status = ByteUtils2.bytesToUnsignedInt(frame.data, 0, 1, ByteOrder.BIG_ENDIAN);
                BleLog.debug(TAG, "RES_REBOOT_2_BOOT, rebootStatus=" + status);
                handler.sendMessage(Message.obtain(handler, -97, status, 0));
            }
            break;
            case 27: {
                // 启动语音助手
                BleLog.debug(TAG, "NOTI_START_VOICE_ASSIST");
                handler.sendEmptyMessage(27);
            }
            break;
            case 28: {
                // 双击
                BleLog.debug(TAG, "NOTI_DOUBLE_CLICK");
                handler.sendEmptyMessage(28);
            }
            break;

            case 29: {
                // 耳机状态检测请求
                BleLog.debug(TAG, "REQ_HEADSET_STATUS_CHECK");
                handler.sendEmptyMessage(29);
            }
            break;
            default:
                break;
        }

        return true;
    }

    /**
     * Also sent by the handler's case 29, with status 0.
     */
    public void responseHeadsetCheck(byte status) {
        BleLog.infoWithHash(hashCode(), TAG, "responseHeadsetCheck");
        connection.onDataReceived(-99, PacketCodec.buildSetAlarm(status));
    }

    public void getHeadsetWearStatus() {
        BleLog.infoWithHash(hashCode(), TAG, "getHeadsetWearStatus");
        connection.onDataReceived(0x1A, PacketCodec.buildGetStatus());
    }

    public void responseStartVoiceAssist(int result) {
        BleLog.infoWithHash(hashCode(), TAG, "responseStartVoiceAssist");
        connection.onDataReceived(-101, PacketCodec.buildSetHeartRateMode(result));
    }

    public void responseDoubleClick(int mode) {
        BleLog.infoWithHash(hashCode(), TAG, "responseDoubleClick");
        connection.onDataReceived(-100, PacketCodec.buildSetSportMode(mode));
    }

    public void readBatteryInfo() {
        BleLog.infoWithHash(hashCode(), TAG, "readBatteryInfo");
        connection.onDataReceived(0x19, PacketCodec.buildGetBattery());
    }

    /**
     * Only clears the flag, so a tick already queued still fires once and reports before it stops
     * rescheduling.
     */
    public void stopHeartBeat() {
        heartBeatRunning = false;
    }

    /**
     * Drops every pending message, including the sync timeout, the heart-beat tick and any
     * listener calls still queued.
     */
    public void clearMessages() {
        handler.removeCallbacksAndMessages(null);
    }

}
