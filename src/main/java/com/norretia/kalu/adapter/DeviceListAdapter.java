/*
 * Supplies one row view per DeviceEntry in the inherited datas list. getView looks up the entry
 * for the position and maps its state to a string resource and an icon resource. Entries expose
 * public fields, so a caller can change a state in place, and the row shows it the next time
 * getView binds that entry.
 */
package com.norretia.kalu.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norretia.kalu.R;

import java.util.List;

/**
 * Rows of the Bluetooth devices found by a scan: name, connection state text and state icon.
 * States: 11 data connected, 1 media (A2DP) connected, 3 connecting, anything else disconnected.
 */
public class DeviceListAdapter extends NorretiaBaseAdapter<DeviceListAdapter.DeviceEntry> {

	/**
	 * Built once from the context in the constructor and reused for every inflated row.
	 */
	private LayoutInflater inflater;

	public DeviceListAdapter(Context context, List<DeviceEntry> deviceEntries) {
		datas = deviceEntries;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the name, state text and icon are all set again below,
		// so nothing from another device stays on it.
		if (convertView == null) {
			// Inflated without a parent, so this call does not apply the item layout's root layout
			// parameters; the lint warning about that is suppressed above.
			convertView = inflater.inflate(R.layout.devices_list_item, null);
		}
		DeviceEntry entry = (DeviceEntry) getItem(position);
		((TextView) convertView.findViewById(R.id.deviceName)).setText(entry.device.getName());

		int stateText;
		int stateIcon;
		// The branches are checked in this order: a state of 3 shows the connecting text but
		// shares the disconnected icon, and any unlisted value such as 0 falls to the last branch.
		if (entry.state == 11) {
			stateText = R.string.device_connected;
			stateIcon = R.drawable.ic_device_connected;
		} else if (entry.state == 1) {
			stateText = R.string.connected_bt_device;
			stateIcon = R.drawable.ic_device_media_connected;
		} else if (entry.state == 3) {
			stateText = R.string.device_connecting;
			stateIcon = R.drawable.ic_device_disconnected;
		} else {
			stateText = R.string.close_connection;
			stateIcon = R.drawable.ic_device_disconnected;
		}
		((TextView) convertView.findViewById(R.id.deviceState)).setText(stateText);
		((ImageView) convertView.findViewById(R.id.connectionStateImage)).setImageResource(stateIcon);
		return convertView;
	}

	/**
	 * A listed device and its last reported connection state.
	 */
	public static class DeviceEntry {

		public BluetoothDevice device;
		public int state;

		/**
		 * Keeps the device reference as given; the displayed name is read from it each time
		 * getView runs.
		 */
		public DeviceEntry(BluetoothDevice device, int state) {
			this.device = device;
			this.state = state;
		}
	}
}
