/*
 * Passes each Bluz device connect and disconnect event, with its BluetoothDevice, straight to the
 * matching static method on IBluzRegistry.
 */
package com.norretia.kalu.fragment;

import android.bluetooth.BluetoothDevice;

import com.actions.ibluz.factory.IBluzDevice;
import com.norretia.kalu.data.IBluzRegistry;

/**
 * Bluz 设备连接/断开连接监听者，把连接状态的变化转交给 IBluzRegistry。
 */
public class BluzOnConnectionListener implements IBluzDevice.OnConnectionListener {

	@Override
	public void onConnected(BluetoothDevice device) {
		IBluzRegistry.connected(device);
	}

	@Override
	public void onDisconnected(BluetoothDevice device) {
		IBluzRegistry.disconnected(device);
	}

}
