package com.elmetra.common.bean.accessory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.device.util.MacFormatter;

/**
 * A health device seen by a scan or bound by the user: product id, address and advert facts.
 * DeviceConfig is its persisted twin (AccessoryUtils copies between them).
 */
public class ElmetraHealthDevice implements Serializable {

    public String id;
    public String address;
    public String device_type_name;
    public boolean isBle;
    public List<String> uuids = new ArrayList<>();
    public byte[] manufacturer;
    public int rssi;
    public boolean isAutoSync;
    public boolean iscanFriend;
    public boolean isRomBand;

    public ElmetraHealthDevice() {
    }

    /**
     * As DeviceConfig does, the address is derived from the product id.
     */
    public ElmetraHealthDevice(String id) {
        this.id = id;
        this.address = MacFormatter.convertToMac(id);
    }

    @Override
    public String toString() {
        return "ElmetraHealthDevice{id=" + id + ", address=" + address + ", name=" + device_type_name + "}";
    }
}
