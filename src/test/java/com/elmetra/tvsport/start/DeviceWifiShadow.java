package com.elmetra.tvsport.start;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The device's Wi-Fi service as Android gives it: with no DHCP lease it answers an empty DhcpInfo, not null
 * (Robolectric's shadow answers null until a test sets one). Registered for every run in robolectric.properties.
 */
@Implements(WifiManager.class)
public class DeviceWifiShadow extends ShadowWifiManager {
    @Implementation
    @Override
    protected DhcpInfo getDhcpInfo() {
        DhcpInfo info = super.getDhcpInfo();
        return info != null ? info : new DhcpInfo();
    }
}
