package device.identity.net.model;

/**
 * Options of one request to the device-identity server beside its form fields; the report sends
 * none, so the defaults hold.
 */
public class RequestParams {
}
