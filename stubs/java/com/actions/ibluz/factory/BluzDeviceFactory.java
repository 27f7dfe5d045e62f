/*
 * Stand-in for the speaker SDK's factory (com.actions.ibluz.factory.BluzDeviceFactory): hands out a
 * connector to the stand-in speaker of com.actions.ibluz.manager.StandInSpeaker, or none on a phone
 * without Bluetooth.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.actions.ibluz.manager.StandInSpeaker;

public class BluzDeviceFactory {

    public static IBluzDevice getDevice(Context context) {
        return BluetoothAdapter.getDefaultAdapter() == null ? null : new Connector();
    }

    /**
     * A connector: Bluetooth state follows the phone's adapter, discovery reports the phone's
     * bonded devices, and a connection reaches the stand-in speaker. Callbacks come on the main
     * looper.
     */
    static class Connector implements IBluzDevice, StandInSpeaker.Link {

        private OnDiscoveryListener discoveryListener;
        private OnConnectionListener connectionListener;
        private BluetoothDevice connected;

        @Override
        public boolean isEnabled() {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        @Override
        public void enable() {
            BluetoothAdapter.getDefaultAdapter().enable();
        }

        @Override
        public void startDiscovery() {
            StandInSpeaker.post(() -> {
                OnDiscoveryListener listener = discoveryListener;
                if (listener == null) {
                    return;
                }
                listener.onDiscoveryStarted();
                for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    listener.onFound(device);
                }
                listener.onDiscoveryFinished();
            });
        }

        @Override
        public void connect(final BluetoothDevice device) {
            StandInSpeaker.post(() -> {
                int error = StandInSpeaker.current().takeConnectionError();
                if (error != 0) {
                    stateChanged(device, error);
                    return;
                }
                stateChanged(device, 3);
                connected = device;
                StandInSpeaker.current().linkUp(this);
                stateChanged(device, 11);
                if (connectionListener != null) {
                    connectionListener.onConnected(device);
                }
            });
        }

        @Override
        public void retry(BluetoothDevice device) {
            connect(device);
        }

        @Override
        public void disconnect(BluetoothDevice device) {
            if (connected != null && connected.equals(device)) {
                linkDown();
            }
        }

        @Override
        public void linkDown() {
            final BluetoothDevice device = connected;
            connected = null;
            StandInSpeaker.current().linkDown(this);
            StandInSpeaker.post(() -> {
                stateChanged(device, 0);
                if (connectionListener != null) {
                    connectionListener.onDisconnected(device);
                }
            });
        }

        @Override
        public void release() {
            discoveryListener = null;
            connectionListener = null;
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            return connected;
        }

        @Override
        public BluetoothDevice getConnectedA2dpDevice() {
            return connected;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            discoveryListener = listener;
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        private void stateChanged(BluetoothDevice device, int state) {
            if (discoveryListener != null) {
                discoveryListener.onConnectionStateChanged(device, state);
            }
        }
    }
}
