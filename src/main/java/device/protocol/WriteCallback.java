/*
 * Write-result callbacks carrying int or float values by index, plus a batch result whose sport
 * and timestamp may be null.
 */
package device.protocol;

import androidx.annotation.Nullable;

/**
 * Write 命令回调接口
 */
public interface WriteCallback extends BaseCallback {

    void onWriteInt(int index, int value);

    void onWriteFloat(int index, float value);

    void onWriteBatch(boolean success, float value, int total, @Nullable Integer sport, @Nullable Long timestamp);
}
