/*
 * Static helpers over the device's default Bluetooth adapter; each query or toggle fetches the
 * adapter again and returns false when the device has none, and openSettings opens the system
 * Bluetooth settings screen.
 */
package com.brimerex.safetyx.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtil {

	public static boolean isSupported(){
		return (BluetoothAdapter.getDefaultAdapter()!=null);
	}
	
	public static boolean isEnabled(){
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		return (ba!=null)?ba.isEnabled():false;
	}
	
	public static boolean enable(){
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// A true result means the request to turn the radio on was accepted, not that the radio is
		// already on.
		return (ba != null) ? ba.enable() : false;
	}
	
	public static boolean disable(){
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		return (ba != null) ? ba.disable() : false;
	}
	
	public static void openSettings(Context context) {
		Intent enableBtIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		context.startActivity(enableBtIntent);
	}
}
