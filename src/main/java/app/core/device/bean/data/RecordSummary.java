package app.core.device.bean.data;

/**
 * A record Summary reported by a device; the watch connector takes it and keeps nothing.
 */
public class RecordSummary {
}
