/*
 * Extends ProtocolConstants with CMD_USER_INFO, the packet id DeviceController routes to
 * onUserInfo.
 */
package app.ble.device;

import app.device.frame.ProtocolConstants;

public class CommandCodes extends ProtocolConstants
{
    public static final int CMD_USER_INFO = 9;
}
