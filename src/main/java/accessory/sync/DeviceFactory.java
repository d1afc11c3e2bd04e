/*
 * Produces DeviceCallback instances; DeviceConnector.start stores the factory.
 */
package accessory.sync;

public interface DeviceFactory {

    DeviceCallback create();
}
