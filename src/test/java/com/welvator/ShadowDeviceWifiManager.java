// Test stand-in for the device's Wi-Fi service where Robolectric's WifiManager differs from it: the hotspot, and enabling a network that was never saved.
package com.welvator;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowDeviceWifiManager extends ShadowWifiManager {

    /**
     * Last configuration passed to setWifiApEnabled, kept on disable too, so tests can check it by
     * identity.
     */
    private WifiConfiguration hotspotConfiguration;
    private boolean hotspotOn;

    @Implementation(maxSdk = 27)
    protected boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled) {
        hotspotConfiguration = configuration;
        hotspotOn = enabled;
        // Always succeeds; only the stored configuration and on flag change.
        return true;
    }

    @Implementation(maxSdk = 27)
    protected int getWifiApState() {
        // Its result is discarded: the call is there so a withdrawn permission throws
        // SecurityException before the AP state is read.
        getWifiState(); // the device checks ACCESS_WIFI_STATE here too
        return hotspotOn ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED;
    }

    @Implementation(maxSdk = 27)
    protected boolean isWifiApEnabled() {
        return getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
    }

    /** The device refuses to enable a network id that it has not saved. */
    @Override
    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        // The && skips super for an unsaved id, so Robolectric's record of the last enabled
        // network is left unchanged.
        return getWifiConfiguration(netId) != null && super.enableNetwork(netId, attemptConnect);
    }

    public WifiConfiguration getHotspotConfiguration() {
        return hotspotConfiguration;
    }
}
