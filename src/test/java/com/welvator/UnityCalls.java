/*
 * Test helpers plus a manual runner: callStatic invokes a plug-in method by name, networks builds
 * fake scan results, and play builds the activity chosen by -Dplugin at sdk 25, sets the -Dinrange
 * networks, then runs each -Dcalls entry, idling the main looper before printing its result.
 */
package com.welvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Plays the game's part: starts the plug-in's activity as the player activity, puts the networks
 * of -Dinrange in range and makes the calls of -Dcalls by name, printing each result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 25, shadows = ShadowDeviceWifiManager.class)
public class UnityCalls {

    /** Calls a static method by name, as AndroidJavaClass.CallStatic does. */
    public static Object callStatic(Class<?> plugin, String name, Object... args) throws Throwable {
        // getMethods lists only public methods, inherited ones included; the first match by name,
        // staticness and argument count wins, and argument types are never checked.
        for (Method method : plugin.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the plug-in's own exception so assertions and callers see it, not
                    // the reflection wrapper.
                    throw e.getCause();
                }
            }
        }
        // play catches this to print "no such call" and go on with the next entry.
        throw new NoSuchMethodException(name);
    }

    /**
     * Every network shares BSSID, capabilities, a level of -50 and 2412 MHz; only the SSID
     * differs.
     */
    public static List<ScanResult> networks(String... ssids) {
        return Arrays.stream(ssids)
                .map(ssid -> ShadowScanResult.newInstance(ssid, "02:00:00:00:00:00", "[WPA2-PSK]", -50, 2412))
                .toList();
    }

    @Test
    public void play() throws Throwable {
        Class<? extends Activity> plugin = Class.forName(
                System.getProperty("plugin", "com.welvator.easylan.HotSpotSection")).asSubclass(Activity.class);
        Activity game = Robolectric.buildActivity(plugin).setup().get();
        String inRange = System.getProperty("inrange", "");
        shadowOf(game.getSystemService(WifiManager.class))
                .setScanResults(networks(inRange.isEmpty() ? new String[0] : inRange.split(",")));
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            // Limit 2 leaves at most one String argument: "connect My Net" calls connect with "My
            // Net".
            String[] words = call.trim().split(" ", 2);
            String result;
            try {
                Object value = callStatic(plugin, words[0], (Object[]) Arrays.copyOfRange(words, 1, words.length));
                // Idling delivers any broadcast the call caused, so later calls see its effect.
                ShadowLooper.idleMainLooper();
                // Arrays print by their elements, everything else through String.valueOf, so null
                // prints as "null".
                result = value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
            } catch (NoSuchMethodException e) {
                result = "no such call";
            }
            System.out.println(call.trim() + " -> " + result);
        }
    }
}
