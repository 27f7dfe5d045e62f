/*
 * Process-wide static store for the Bluetooth audio side: the IBluzDevice is made once by the
 * factory and reused, the last connected BluetoothDevice is remembered, and a disconnect is passed
 * to the registered KaluController, so registerController must run before disconnected.
 */
package com.norretia.kalu.data;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.norretia.device.kalu.KaluController;

public class IBluzRegistry {

	private static IBluzDevice bluzDevice = null;
	
	private static BluetoothDevice device = null;
	
	private static KaluController controller = null;
	
	public static IBluzDevice getBluzDevice(Context context){
		// Only the first caller's context reaches the factory; later contexts are ignored.
		if(bluzDevice == null){
			bluzDevice = BluzDeviceFactory.getDevice(context);
		}
		
		return bluzDevice;
	}
	
	public static void registerController(KaluController controller) {
		IBluzRegistry.controller = controller;
	}
	
	public static void connected(BluetoothDevice device){
		IBluzRegistry.device = device;
	}
	
	public static BluetoothDevice getConnectedDevice(){
		return device;
	}
	
	public static void disconnected(BluetoothDevice device){
		controller.disconnected(device);
	}
}
