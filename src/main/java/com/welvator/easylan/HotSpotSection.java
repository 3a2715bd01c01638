/*
 * Exposes static Wi-Fi and hotspot controls to Unity script code through the activity class, so
 * onCreate must run first to fill the static WifiManager and WifiConfiguration fields that every
 * static method reads. While the activity is resumed, a scan receiver copies the SSIDs of the
 * latest scan into a static array, which GetScanResult returns. The receiver also raises a counter
 * that getNumber advances. Hotspot state and switching go through reflection on WifiManager.
 * Failures are swallowed: the methods return fallback values, and some also record the cause text
 * in mymessage.
 */
package com.welvator.easylan;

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



public class HotSpotSection extends UnityPlayerActivity {
	
	/**
	 * Created in onCreate and registered only between onResume and onPause, so scans that finish
	 * while paused are never copied into wifis.
	 */
	private static WifiScanReceiver wifiReceiver;
	static WifiManager wifimanager;
	/**
	 * One shared instance is reused by configApState, connect and TurnApOFF. Those setters only
	 * set cipher bits, so bits from earlier calls stay set, and TurnApOFF passes whatever it last
	 * held.
	 */
	static WifiConfiguration wificonfiguration;
	static WifiConfiguration wc;
	static WifiManager wifi;	
	/**
	 * Null until the first scan broadcast arrives, then replaced by a new array on each broadcast.
	 */
	private static String[] wifis ; 
	/**
	 * Change counter: each broadcast adds its result count and each getNumber call adds one. For
	 * example, from 1 a 3-result scan gives 4, and the next getNumber returns 5.
	 */
	private static int number = 1;
	private static int wifistate =100;
	
	
	private static int count = 1;
	/**
	 * Holds the text of the most recent caught failure, preferring the wrapped cause.
	 */
	private static String mymessage = "no yet";
	
    private static final String TAG = "PluginTest_Unity";

	@Override
	protected void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		
		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		wifimanager = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE); 
		wificonfiguration = new WifiConfiguration();
		wifiReceiver = new WifiScanReceiver();
		
	}

	@Override
	protected void onResume() 
	{
		
		// Paired with onPause so the receiver is registered only while the activity is in the
		// foreground.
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
	        // getDeclaredMethod finds only methods declared on the runtime class. If lookup or
	        // invoke fails, or wifimanager is still null, the Throwable catch leaves result false.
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
		// 300 survives only when the reflective call fails, which lets callers tell failure from a
		// state the manager reported.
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
			// getMethod finds public methods only; the shared configuration is passed with false.
			Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(wifimanager, wificonfiguration, false);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();	
			// Reflection wraps what the invoked method threw in InvocationTargetException, so the
			// cause is stored when present.
			mymessage = (e.getCause() != null ? e.getCause() : e).toString();
		}
	}
	
	
	public static void StartScan()
	{
		// Results arrive later through WifiScanReceiver, not from this call.
		wifimanager.startScan();
	}
	
	public static boolean configApState(String Postfix) 
	{
	    boolean result = true; 
	    
	    try 
	    {

	        Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

	        // The SSID is a fixed prefix plus Postfix, left unquoted; connect instead wraps its
	        // name in double quotes.
	        wificonfiguration.SSID = "NameFamily" + Postfix ;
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
	        // true means only that invoke did not throw; the boolean returned by the invoked
	        // method is not read.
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
    	// Returns the field itself, so a caller keeps the old array after the next broadcast
    	// replaces it.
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

			// Station configurations take the SSID and passphrase as quoted strings, hence the
			// added quote characters.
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

		    // addNetwork yields -1 when the network cannot be added. enableNetwork with true also
		    // disables other configured networks, and its result becomes the return value.
		    int netId = wifimanager.addNetwork(wificonfiguration);
		    
		    // Disconnect before enabling and reconnect after, so the association restarts with the
		    // new network enabled.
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
	    		
	        	// Each broadcast sizes wifis to the exact result count. An empty list gives a
	        	// zero-length array and leaves number unchanged.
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
