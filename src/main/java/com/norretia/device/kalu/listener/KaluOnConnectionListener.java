/*
 * Drives a KaluController from the device library's Bluetooth connection events. On connect it
 * puts the connected text in the activity title and creates the Bluz manager. On disconnect it
 * destroys the controller and reports the disconnected state to the activity.
 */
package com.norretia.device.kalu.listener;

import android.bluetooth.BluetoothDevice;

import com.actions.ibluz.factory.IBluzDevice;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.kalu.KaluController;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;

public class KaluOnConnectionListener implements IBluzDevice.OnConnectionListener {

    private KaluController controller;

    public KaluOnConnectionListener(KaluController controller) {
        this.controller = controller;
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        controller.getContext().updateTitleStatus(controller.getContext().getResources().getString(R.string.device_connected));
        controller.createBluzManager();
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {

        try {
            // A failing destroy is ignored, so the status updates below still run.
            controller.destroy();
        } catch (NorretiaDeviceException e) {
        }

        controller.getContext().updateAppStatus(MainOptActivity.APP_STATUS_DISCONNECTED);
        controller.getContext().checkDeviceConnectionStatus(-1);
    }
}
