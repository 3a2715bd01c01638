/*
 * Gives Unity scripts static entry points for Wi-Fi and hotspot control, backed by WifiManager and
 * WifiConfiguration fields that onCreate fills, so the activity must be created before any call. A
 * receiver registered only while the activity is resumed turns each scan broadcast into an SSID
 * array for GetScanResult and adds the result count to a counter that getNumber also bumps.
 * Hotspot queries and switching use reflection on WifiManager. Exceptions are caught and mapped to
 * fallback returns or to the cause text in mymessage.
 */
package com.welvator.namefamily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Config;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.List;



public class PluginTest extends UnityPlayerActivity {
	
	/**
	 * Registered in onResume and unregistered in onPause, so scan broadcasts received while paused
	 * are not recorded.
	 */
	private static WifiScanReceiver wifiReceiver;
	static WifiManager wifimanager;
	/**
	 * A single instance is shared by configApState, connect and TurnApOFF. Cipher and protocol
	 * bits are only ever set, so they accumulate across calls.
	 */
	static WifiConfiguration wificonfiguration;
	static WifiConfiguration wc;
	static WifiManager wifi;	
	/**
	 * Starts as five null entries, so GetScanResult returns that array before the first broadcast.
	 */
	private static String[] wifis ; 
	/**
	 * The receiver adds each scan's result count and getNumber adds one. From 1, a 2-result scan
	 * makes it 3, and getNumber then returns 4.
	 */
	private static int number = 1;
	private static int wifistate =100;
	
	
	private static int count = 1;
	private static String mymessage = "no yet";
	
    private static final String TAG = "PluginTest_Unity";

	@Override
	protected void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		
		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		wifimanager = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE); 
		wificonfiguration = new WifiConfiguration();
		wifiReceiver = new WifiScanReceiver();
		
		// Until a scan arrives, callers see length 5 with all entries null rather than a null
		// array.
		wifis = new String[5];
	}

	@Override
	protected void onResume() 
	{
		
		// Only SCAN_RESULTS_AVAILABLE_ACTION is delivered, and only while resumed.
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		unregisterReceiver(wifiReceiver);
		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		if (Config.DEBUG) {
			Log.d(TAG, "onStop");
		}
		super.onStop();
	}
	
	public static int getNumber()
	{
		number++;
		return number;
	}
	
	// The hotspot methods are hidden WifiManager API, reached through reflection.
	public static boolean isApOn() 
	{
	    boolean result = false;
	    try 
	    {
	        // Any failure, including wifimanager still null before onCreate, is caught as
	        // Throwable and leaves the result false.
	        Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
	        method.setAccessible(true);
	        result = (Boolean) method.invoke(wifimanager);
	    }
	    catch (Throwable ignored) 
	    {}
	    return result;
	}
	
	
	public static int isApOn2() 
	{
		// 300 is the fallback returned only when the reflective lookup or call fails.
		int state = 300;
	    try 
	    {
	        Method method = wifimanager.getClass().getDeclaredMethod("getWifiApState");
	        method.setAccessible(true);
	        state = (Integer) method.invoke(wifimanager);
	    }
	    catch (Throwable ignored) 
	    {}
	    return state;
	}
	
	
	public static int IsWifiOn() 
	{
		int state = 300;
	    try 
	    {
	        Method method = wifimanager.getClass().getDeclaredMethod("getWifiState");
	        // The method is invoked without setAccessible, and any failure keeps the 300 fallback.
	        state = (Integer) method.invoke(wifimanager);
	    }
	    catch (Throwable ignored) 
	    {}
	    return state;
	}
	
	public static boolean checkWifiState()
	{
		boolean enabled = false;
		try 
	    {
	        Method method = wifimanager.getClass().getDeclaredMethod("isWifiEnabled");
	        enabled = (Boolean) method.invoke(wifimanager);
	    }
	    catch (Throwable ignored) 
	    {}
		
		return enabled; 
	}
	
	
	
	public static void TurnApOFF()
	{
		try
		{
			Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			// Passes whatever SSID and key the shared configuration last received, together with
			// false.
			method.invoke(wifimanager, wificonfiguration, false);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();	
			// When reflection wrapped the exception, its cause is what gets stored.
			mymessage = (e.getCause() != null ? e.getCause() : e).toString();
		}
	}
	
	
	/**
	 * Always returns true once startScan returns, whatever startScan reported; results come later
	 * through the receiver.
	 */
	public static boolean StartScan()
	{
		wifimanager.startScan();
		return true; 
	}
	
	public static boolean configApState(String Postfix) 
	{
	    boolean result = true; 
	    
	    try 
	    {

	        Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

	        // Postfix is used as the whole SSID, unquoted, as hotspot configurations take it.
	        wificonfiguration.SSID = Postfix ;
	        wificonfiguration.preSharedKey="12345678"; 
	        wificonfiguration.status = WifiConfiguration.Status.ENABLED;
	        wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	        wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	        wificonfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	        wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	        wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	        wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	        wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	        
	        method.invoke(wifimanager, wificonfiguration, true);
	        // true reflects only that invoke completed without throwing.
	        return result;
	    }
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	mymessage = (e.getCause() != null ? e.getCause() : e).toString();
	        result = false;
	    }
	    return result;
	}
	
    public static String[] GetScanResult ()
    {
    	// Hands out the live field, which each broadcast replaces rather than refills.
    	return wifis;
    }
	
	public static void TurnOFF()
	{
		wifi.setWifiEnabled(false);
	}
	
	public static void TurnOn()
	{
		wifi.setWifiEnabled(true);
		wifimanager.startScan();
	}
	
	
	public static boolean connect(String NetName)
	{
		boolean enableresult = false;
		try
		{

			// Quoting marks the SSID and passphrase as text for a station network.
			wificonfiguration.SSID = "\"" + NetName + "\""; 
			wificonfiguration.preSharedKey="\"12345678\""; 
			wificonfiguration.status = WifiConfiguration.Status.ENABLED;

			wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wificonfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wificonfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wificonfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wificonfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		    // addNetwork gives -1 when the network cannot be added. That id goes straight to
		    // enableNetwork, whose boolean becomes the result.
		    int netId = wifimanager.addNetwork(wificonfiguration);
		    
		    // The order disconnect, enable, reconnect makes the device re-associate with the
		    // network just enabled.
		    wifimanager.disconnect();
		    enableresult = wifimanager.enableNetwork(netId, true);
		    wifimanager.reconnect();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();	
			mymessage = (e.getCause() != null ? e.getCause() : e).toString();
		}
		return enableresult; 
	}

	private class WifiScanReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context c, Intent intent) {
	    		
	        	// Each broadcast rebuilds the array at the exact result size, so a scan with no
	        	// results yields a zero-length array.
	        	List<ScanResult> wifiScanList = wifimanager.getScanResults();
	        	wifis =new String[wifiScanList.size()];
	        	number = number + wifiScanList.size();
		        for(int i = 0; i < wifiScanList.size(); i++)
				{
		        	wifis[i] = wifiScanList.get(i).SSID.toString();
		        }	  	
	        }
	}
}
