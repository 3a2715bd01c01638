/*
 * Shared Robolectric suite for a Wi-Fi plug-in activity: each subclass passes the activity class
 * and its expected values, and @Before builds and resumes that activity, then keeps its
 * WifiManager and the ShadowDeviceWifiManager behind it. Each test sets device state through that
 * shadow, calls the plug-in's static methods by name through UnityCalls.callStatic, and checks the
 * returned values and the WifiManager state. Scan results and broadcasts reach the plug-in only
 * after the main looper is idled, so tests that read scans idle it after each call that should
 * bring one.
 */
package com.welvator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * The jobs of one plug-in, through its activity as Robolectric starts it and its static calls by
 * name, as the game makes them. Only scanJob delivers scans, since the scan results outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceWifiManager.class)
public abstract class PluginJobs {

    /**
     * Activity whose public static methods the tests call; it is also the activity that is built
     * and resumed before each test.
     */
    private final Class<? extends Activity> plugin;
    /**
     * Read through a Supplier so each check sees the plug-in's static configuration as it stands
     * after the calls, not as it was at construction.
     */
    private final Supplier<WifiConfiguration> shared;
    /**
     * configApState("2") must name the hotspot this prefix plus "2", for example "NameFamily"
     * gives "NameFamily2".
     */
    private final String hotspotPrefix;
    /**
     * Compared by assertEquals with what StartScan returns; a void method comes back from
     * Method.invoke as null.
     */
    private final Object startScanResult;
    /**
     * Expected GetScanResult before any scan; null passes only for a null result, and new
     * String[5] means five null entries.
     */
    private final String[] beforeFirstScan;
    private ActivityController<? extends Activity> game;
    private WifiManager wifiManager;
    private ShadowDeviceWifiManager device;

    protected PluginJobs(Class<? extends Activity> plugin, Supplier<WifiConfiguration> shared,
            String hotspotPrefix, Object startScanResult, String[] beforeFirstScan) {
        this.plugin = plugin;
        this.shared = shared;
        this.hotspotPrefix = hotspotPrefix;
        this.startScanResult = startScanResult;
        this.beforeFirstScan = beforeFirstScan;
    }

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so each test begins with
        // the plug-in resumed and its scan receiver registered.
        game = Robolectric.buildActivity(plugin).setup();
        wifiManager = game.get().getSystemService(WifiManager.class);
        // Shadow.extract gives the shadow installed by @Config, so state set on it changes what
        // this WifiManager answers.
        device = Shadow.extract(wifiManager);
    }

    /**
     * Exceptions thrown by the plug-in arrive here unwrapped, as callStatic rethrows the cause.
     */
    private Object call(String name, Object... args) throws Throwable {
        return UnityCalls.callStatic(plugin, name, args);
    }

    private static boolean scanReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Test
    public void startJob_scanReceiverIsRegisteredWhileResumed() {
        assertTrue(scanReceiverRegistered());
        // Pausing and stopping must unregister the receiver; registration is checked on the
        // application's shadow.
        game.pause().stop();
        assertFalse(scanReceiverRegistered());
    }

    @Test
    public void wifiStateJob_followsTheDeviceAndFailsTo300() throws Throwable {
        device.setWifiState(WifiManager.WIFI_STATE_DISABLED);
        // IsWifiOn returns the raw state constant: WIFI_STATE_DISABLED is 1 and WIFI_STATE_ENABLED
        // is 3.
        assertEquals(1, call("IsWifiOn"));
        assertEquals(false, call("checkWifiState"));
        device.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(3, call("IsWifiOn"));
        assertEquals(true, call("checkWifiState"));
        // With the permission withdrawn, Robolectric's getWifiState throws SecurityException, and
        // the plug-in must answer 300 and false instead of failing.
        device.setAccessWifiStatePermission(false);
        assertEquals(300, call("IsWifiOn"));
        assertEquals(false, call("checkWifiState"));
    }

    @Test
    public void wifiOnOffJob() throws Throwable {
        device.setWifiState(WifiManager.WIFI_STATE_DISABLED);
        call("TurnOn");
        assertTrue(wifiManager.isWifiEnabled());
        call("TurnOFF");
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifiManager.getWifiState());
    }

    @Test
    public void scanJob_resultsArriveWithTheBroadcastAndGrowTheNumber() throws Throwable {
        // No scan has been delivered yet, so the plug-in's initial result is checked against
        // beforeFirstScan.
        assertArrayEquals(beforeFirstScan, (String[]) call("GetScanResult"));
        device.setScanResults(UnityCalls.networks("Home", "Cafe"));
        int before = (Integer) call("getNumber");
        assertEquals(startScanResult, call("StartScan"));
        // The scan results broadcast reaches the plug-in's receiver only when the main looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {"Home", "Cafe"}, (String[]) call("GetScanResult"));
        // getNumber must grow by one per network plus one for the scan: from 0, two networks give
        // 3.
        assertEquals(before + 2 + 1, call("getNumber"));

        device.setScanResults(UnityCalls.networks("Office"));
        // No StartScan here: the list must change to Office after TurnOn and a looper idle alone.
        call("TurnOn");
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {"Office"}, (String[]) call("GetScanResult"));
    }

    @Test
    public void connectJob_savesTheQuotedNetworkAndConnectsToItAlone() throws Throwable {
        // connect must save the network with the SSID and key in quotes and WPA-PSK key
        // management.
        assertEquals(true, call("connect", "Home"));
        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Home\"", saved.SSID);
        assertEquals("\"12345678\"", saved.preSharedKey);
        assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The second value of the last enable is the attemptConnect flag; true is what makes this
        // network the only one enabled.
        assertEquals(Boolean.TRUE, device.getLastEnabledNetwork().second);
        assertEquals("\"Home\"", wifiManager.getConnectionInfo().getSSID());
    }

    @Test
    public void connectJob_isFalseWhenTheNetworkCannotBeAdded() throws Throwable {
        // Makes addNetwork fail, so no network id exists and connect must answer false.
        device.setAddNetworkFailure();
        assertEquals(false, call("connect", "Home"));
    }

    @Test
    public void hotspotJob_withoutSetWifiApEnabledIsFalseAndLeavesTheConfiguration() throws Throwable {
        // Unlike the next test this one pins no sdk 25; per its name setWifiApEnabled is
        // unavailable, so configApState must answer false and leave the shared SSID null.
        assertEquals(false, call("configApState", "2"));
        assertNull(shared.get().SSID);
    }

    @Test
    @Config(sdk = 25)
    public void hotspotJobs_onReportedOnFailedReadsAndOff() throws Throwable {
        // At sdk 25 the shadow's hotspot methods apply and record the configuration the plug-in
        // passes.
        assertEquals(true, call("configApState", "2"));
        WifiConfiguration hotspot = device.getHotspotConfiguration();
        assertEquals(hotspotPrefix + "2", hotspot.SSID);
        assertEquals("12345678", hotspot.preSharedKey);
        assertTrue(hotspot.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(true, call("isApOn"));
        // isApOn2 returns the AP state constant: 13 is WIFI_AP_STATE_ENABLED, later 11 is
        // WIFI_AP_STATE_DISABLED.
        assertEquals(13, call("isApOn2"));

        device.setAccessWifiStatePermission(false);
        assertEquals(false, call("isApOn"));
        // The shadow's getWifiApState calls getWifiState first, so the withdrawn permission throws
        // there too and the plug-in must answer false and 300.
        assertEquals(300, call("isApOn2"));
        device.setAccessWifiStatePermission(true);

        call("TurnApOFF");
        // TurnApOFF must pass the same configuration object when switching off, since the shadow
        // keeps whatever object it last received.
        assertSame(hotspot, device.getHotspotConfiguration());
        assertEquals(false, call("isApOn"));
        assertEquals(11, call("isApOn2"));
    }
}
