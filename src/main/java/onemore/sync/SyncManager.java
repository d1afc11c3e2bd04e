/*
 * Handles notifications from a watch over BLE, rebuilding frames that arrive split or merged and
 * turning complete ones into WatchListener callbacks. dealResponse is the single entry point,
 * reached through processBytes. It calls itself once a split frame is assembled or a merged chunk
 * is cut, and keeps pendingLength and pendingData between notifications. A sync frame's payload is
 * decompressed with MiniLZO, which the constructor initialises, then checked against its embedded
 * digest and passed to DataParseHelper.parse. The class also sets the inherited timer before
 * writes and connects, and registers itself with the OneMoreBleManager it creates.
 */
package onemore.sync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.draritra.algorithm.MiniLZO;

import app.device.util.BleLog;
import app.device.util.DigestUtils;
import app.sport.data.SportSummary;
import app.util2.HexUtils;
import shoes.sync.BaseBleManager;
import shoes.sync.BaseDeviceSyncManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SyncManager extends BaseDeviceSyncManager implements SyncCallback {

  public static final String TAG8 = "OneMoreSyncManager";
  public WatchListener listener;
  /**
   * Total byte count expected for the frame being assembled; zero or less means no assembly is in
   * progress.
   */
  public int pendingLength;
  /**
   * Bytes gathered so far for that frame, starting with the chunk whose header set pendingLength.
   */
  public byte[] pendingData;

  public SyncManager(Context context, WatchListener listener) {
    super(context, listener);
    this.listener = listener;
    // Initialised here so the decompression in the sync branch of dealResponse is set up before
    // any response arrives.
    MiniLZO.init();
  }

  @Override
  public void dealResponse(byte[] res) {
    if (res == null || res.length == 0) {
      return;
    }

    // Chunks that FrameUtils.isHeaderValid rejects go to the reassembly branch at the end.
    // Accepted ones are split into command, sub-command and payload, and only those
    // FrameUtils.isComplete accepts are dispatched by command.
    if (FrameUtils.isHeaderValid(res)) {
      int cod = FrameUtils.getCommand(res);
      int sub = FrameUtils.getSubCommand(res);
      byte[] dat = FrameUtils.getPayload(res);
      if (FrameUtils.isComplete(res)) {
        switch (cod) {
          case 87:
            if (dat != null && dat.length > 0) {
              listener.onWristChanged(dat[0] != 0x00);
            }
            break;
          case 77:
            listener.onReset();
            break;
          case 5:
            // Only sub-command 1 produces a confirmation, true when the first payload byte is 1;
            // other sub-commands or an empty payload give no callback.
            if (sub == 0x01 && dat != null && dat.length > 0) {
              if ((dat[0] & 0xFF) == 0x01) {
                listener.onConfirm(true);
              } else {
                listener.onConfirm(false);
              }
            }
            break;
          case 85:
            BleLog.debug(TAG8, "dealResponse(): COD_TAP");
            listener.onTap();
            break;
          case 86:
            BleLog.debug(TAG8, "dealResponse(): COD_DOUBLE_CLICK");
            listener.onDoubleClick();
            break;
          case 54:
            // Sub-command 79 carries fixed-width text fields at offsets 0, 12, 24, 34, 44, 54 and
            // 64, each trimmed of padding. Only the three version strings reach the listener. An
            // exception while slicing is printed and swallowed, so no callback follows.
            if (sub == 79) {
              try {
                String devName = new String(FrameUtils.copyRange(dat, 0, 12)).trim();
                String manuName = new String(FrameUtils.copyRange(dat, 12, 12)).trim();
                String firmwareVersion = new String(FrameUtils.copyRange(dat, 24, 10)).trim();
                String softwareVersion = new String(FrameUtils.copyRange(dat, 34, 10)).trim();
                String hardwareVersion = new String(FrameUtils.copyRange(dat, 44, 10)).trim();
                String macNumber = new String(FrameUtils.copyRange(dat, 54, 10)).trim();
                String screenMode = new String(FrameUtils.copyRange(dat, 64, 8)).trim();

                BleLog.info(TAG8,
                    "dealResponse(): name=" + devName
                        + "，manuName=" + manuName
                        + "，fwV=" + firmwareVersion
                        + "，swV=" + softwareVersion
                        + "，hwV=" + hardwareVersion
                        + "，mn=" + macNumber
                        + "，sm=" + screenMode);

                listener.onVersionInfo(firmwareVersion, softwareVersion, hardwareVersion);

              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            break;
          case 44:
            // Sub-command 1 reports -1 instead of a count; sub-command 2 reads the count as a
            // signed big-endian short from the first two payload bytes.
            if (sub == 0x01) {
              listener.onStepCount(-1);
            } else if (sub == 0x02 && dat != null && dat.length >= 2) {
              ByteBuffer bb = ByteBuffer.wrap(dat).order(ByteOrder.BIG_ENDIAN);
              short step = bb.getShort();
              listener.onStepCount(step);
            }
            break;
          case 55:
            if (sub == 3 && dat != null && dat.length >= 3) {
              listener.onSettingChanged(dat[0], dat[1], dat[2]);
            }
            break;
          case 82:
            if (dat != null && dat.length > 1) {
              // The first payload byte selects the action and, in the simple cases, the second
              // byte is a flag, which is why payloads of one byte or less are ignored.
              switch (dat[0]) {
                case (byte) 0xAA:
                  listener.onFlagA(dat[1] != 0x00);
                  break;
                case (byte) 0xBB:
                  if (dat.length < 4) {
                    BleLog.warn(TAG8, "dealResponse(): COD_UPGRADE data too short=" + HexUtils.toHexStringCompact(dat));
                    break;
                  }
                  // Bytes 1 and 2 form a big-endian short size and byte 3 is a flag, hence the
                  // four-byte minimum.
                  ByteBuffer bb = ByteBuffer.wrap(FrameUtils.copyRange(dat, 1, 2))
                      .order(ByteOrder.BIG_ENDIAN);
                  listener.onDataSizeSet(bb.getShort(), dat[3] != 0x00);
                  break;
                case (byte) 0xDD:
                  if (dat.length < 16 + 7) {
                    BleLog.warn(TAG8, "dealResponse(): COD_UPGRADE_QUERY data too short=" + HexUtils.toHexStringCompact(dat));
                    break;
                  }
                  // Bytes 1 to 3 are the three flags and the next two a big-endian interval, while
                  // the last 16 bytes of the payload are passed on as md5.
                  ByteBuffer bb2 = ByteBuffer.wrap(FrameUtils.copyRange(dat, 1, 6))
                      .order(ByteOrder.BIG_ENDIAN);
                  boolean isAllow = bb2.get() != 0x00;
                  boolean isFinish = bb2.get() != 0x00;
                  boolean isStarted = bb2.get() != 0x00;
                  BleLog.debug(TAG8, "dealResponse(): COD_UPGRADE_QUERY isAllow=" + isAllow
                      + ", isFinish=" + isFinish
                      + ", isStarted=" + isStarted
                  );
                  short interval = bb2.getShort();
                  byte[] md5 = FrameUtils.copyRange(dat, dat.length - 16, 16);
                  // An upgrade is reported whenever the device allows one, unless it reports both
                  // started and finished; allow 1, finish 1, started 0 still gives true.
                  boolean isUpgrade = isAllow && !(isFinish && isStarted);
                  listener.onUpgradeQuery(isUpgrade, interval, md5);
                  break;
                case (byte) 0xCC:
                  listener.onFlagB(dat[1] != 0x00);
                  break;
                case (byte) 0xEE:
                  listener.onFlagC(dat[1] != 0x00);
                  break;
                default:
                  BleLog.warn(TAG8, "dealResponse(): COD_UPGRADE unknown cmd=" + HexUtils.toHexStringCompact(dat));
                  break;
              }
            }
            break;
          case 2:
            listener.onSyncStart();
            break;
          case 10:
            listener.onSyncStop();
            break;
          case 3:
            // Sub-commands 0 and 1 produce no callback. Sub-commands 2 to 15 report success with
            // no data, and 16 or more mean the payload is compressed sync data.
            if (sub > 0x01) {
              if (1 < sub && sub < 16) {
                BleLog.warn(TAG8, "dealResponse(): COD_SYNC no data, just callback");
                listener.onSyncResult(true, null);
              } else {
                byte[] result = MiniLZO.decompress(dat);
                // The decompressed block needs a 16-byte digest and six more bytes before the
                // records, which start at offset 22.
                if (result == null || result.length < 22) {
                  BleLog.warn(TAG8, "dealResponse(): COD_SYNC deCompress data too short");
                  listener.onSyncResult(false, null);
                  break;
                }
                BleLog.debug(TAG8, "dealResponse(): COD_SYNC deCompress: " + HexUtils.toHexStringCompact(result));
                String inputMD5 = DigestUtils.encodeHex(FrameUtils.copyRange(result, 0, 16));
                // The digest is computed over everything after the first 16 bytes, including the
                // six bytes before the records, and the two values are compared as hex text.
                String calcMD5 = DigestUtils.md5EncodeHex(FrameUtils.copyRange(result, 16, result.length - 16));
                BleLog.debug(TAG8, "dealResponse(): COD_SYNC provideMD5=" + inputMD5 + ", calcMD5=" + calcMD5);
                if (inputMD5.equals(calcMD5)) {
                  List<SportSummary> items =
                      DataParseHelper.parse(FrameUtils.copyRange(result, 22, result.length - 22));
                  // parse returns null when the record bytes are not a multiple of eight, which is
                  // reported as a failed sync.
                  listener.onSyncResult(items != null, items);
                } else {
                  listener.onSyncResult(false, null);
                }
              }
            }
            break;
        }
      } else if (sub > 11) {
        //帧不完整，开始缓存数据
        BleLog.debug(TAG8, "dealResponse(): collecting data...");
        // An incomplete frame whose sub-command exceeds 11 starts a new reassembly, replacing any
        // earlier one. The sub-command value plus 9 is the total size to wait for, so sub 40 waits
        // for 49 bytes.
        pendingLength = 9 + sub;
        pendingData = FrameUtils.concatBytes(null, res);

      } else {
        //可能两帧粘在一起，拆分处理
        int packageLength = 9 + sub;
        // Here 9 + sub marks where a first frame ends. In a longer chunk, say a 20-byte chunk with
        // sub 4, the first 13 bytes are dispatched recursively. If at least 6 bytes remain, the
        // remaining 7 start a reassembly sized from FrameUtils.getLength.
        if (packageLength < res.length) {
          BleLog.warn(TAG8, "dealResponse(): two frames merged, split it");
          byte[] first = new byte[packageLength];
          System.arraycopy(res, 0, first, 0, packageLength);
          BleLog.warn(TAG8, "dealResponse(): first frame = " + HexUtils.toHexStringCompact(first));
          dealResponse(first);

          byte[] second = new byte[res.length - packageLength];
          System.arraycopy(res, packageLength, second, 0, second.length);
          if (second.length >= 6) {
            BleLog.warn(TAG8, "dealResponse(): second is not complete, collecting data...");
            pendingLength = 9 + FrameUtils.getLength(second);
            pendingData = FrameUtils.concatBytes(null, second);
          } else {
            BleLog.warn(TAG8, "dealResponse(): second frame is dirty" + HexUtils.toHexStringCompact(second));
          }
        } else {
          BleLog.debug(TAG8, "dealResponse(): maybe failed because data is dirty, res=" + HexUtils.toHexStringCompact(res));
        }
      }
    } else {
      //无帧头，拼接到缓存数据
      if (pendingLength <= 0) {
        // With no assembly in progress, a headerless chunk has nowhere to go and is dropped.
        return;
      }
      pendingData = FrameUtils.concatBytes(pendingData, res);
      if (pendingData.length >= pendingLength) {
        //结束接收原始数据
        BleLog.debug(TAG8, "dealResponse(): collecting data completed: ");
        BleLog.info(TAG8, "dealResponse(): " + HexUtils.toHexStringCompact(pendingData));
        // Reset before the recursive call so the assembled buffer is handled once. Later
        // headerless chunks are then dropped until a new partial frame arrives. A rebuilt frame
        // that still fails the completeness check goes through the split or reassembly branches
        // again.
        pendingLength = 0;
        dealResponse(pendingData);
      }
    }
  }

  @Override
  public void processBytes(byte[] value) {
    dealResponse(value);
  }

  @Override
  public void writeCommand(byte[] data) {
    // Every outgoing command sets the inherited timer's timeout to 7000 before the base class
    // writes it.
    timer.setTimeout(7000);
    super.writeCommand(data);
  }

  @Override
  public BaseBleManager createBleManager() {
    bleManager = new OneMoreBleManager(context);
    // This object is registered as the manager's op callback, general callback and sync callback.
    bleManager.setOpCallbackValue(this);
    bleManager.setCallback(this);
    ((OneMoreBleManager) bleManager).setSyncCallback(this);
    return bleManager;
  }

  public void restartSession() {
    boolean requestMtu = bleManager.requestMtu(158);
    // High priority is requested whether or not the MTU request could be made.
    bleManager.requestHighPriority();
    // If the MTU request cannot be made, the default payload of 20 is reported directly.
    if (!requestMtu) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        onMtuChanged(false, 20);
      } else {
        onMtuChanged(false, 20);
      }
    }
  }

  @Override
  public void onDeviceFound(BluetoothDevice device, int type, int bondState) {
    // Only bond states 0 and 2 are forwarded, as false and true; any other value produces no
    // callback.
    if (bondState == 0) {
      listener.onBondStateChanged(false);
    } else if (bondState == 2) {
      listener.onBondStateChanged(true);
    }
  }

  @Override
  public void onMtuChanged(boolean state, int mtu) {
    // The state flag is dropped and only the MTU value reaches the listener, including the 20
    // reported by restartSession.
    listener.onMtuChanged(mtu);
  }

  @Override
  public void startDevice2(BluetoothDevice device) {
    // Connecting sets a 20 * 1000 timeout, longer than the 7000 set before each command.
    timer.setTimeout(20 * 1000);
    super.startDevice2(device);
  }
}
