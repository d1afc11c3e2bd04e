package app.sport.data;

import app.common.core.bean.data.DeviceReport;

/**
 * The shoe minute / real-time model under the name the parsers and SessionData use.
 */
public class DeviceInfo extends DeviceReport {
}
