/*
 * Contract for turning raw reply payloads into a DeviceReport, either as a result or as a status,
 * or into a list of SessionData records.
 */
package app.device.frame;

import app.common.core.bean.data.DeviceReport;
import app.sport.data.SessionData;

import java.util.List;

/**
 * 协议解析器接口（无Android依赖）
 */
public interface ProtocolParser {
    DeviceReport parseResult(byte[] payload);
    DeviceReport parseStatus(byte[] payload);
    List<SessionData> parseRecords(byte[] payload);
}
