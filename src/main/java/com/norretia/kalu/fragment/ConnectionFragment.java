/*
 * Finds Bluetooth devices whose name contains a fixed marker text, lists them and connects through
 * the shared IBluzDevice connector, then opens the main operation screen once state 11 is
 * reported. onCreateView builds the list and connector and attaches the listeners, and onResume
 * calls refresh, which starts discovery or first asks the user to turn Bluetooth on. Discovery and
 * connection callbacks add entries, update their state and retry failed links. A 40-second timer
 * posts a hint to the hosting activity. If the view is destroyed before a success, the connector
 * is disconnected and released.
 */
package com.norretia.kalu.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actions.ibluz.factory.IBluzDevice;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.BTSetupActivity;
import com.norretia.kalu.adapter.DeviceListAdapter;
import com.norretia.kalu.data.IBluzRegistry;

import java.util.ArrayList;
import java.util.List;

public class ConnectionFragment extends Fragment{

    /**
     * Backing list of the list adapter; findEntry matches entries to devices by address, so
     * initEntry and onFound add a device only once.
     */
    private List<DeviceListAdapter.DeviceEntry> mDeviceEntries;
    private DeviceListAdapter mDeviceAdapter;
    private IBluzDevice mBluzConnector;
    private BTSetupActivity mActivity;
    /**
     * Becomes true at the first onFound callback; while it is false, initEntry clears the list
     * before rebuilding it.
     */
    private boolean mDiscoveryStarted;
    private ListView mDeviceListView;
    private View mMainView;
    /**
     * Retry attempts made so far, shared by all devices; startDiscovery resets it, and so does
     * retry when it gives up.
     */
    private int mConnectRetryTimes;
    private static final int REQUEST_BLUETOOTH_ON = 100;
    private static final int MAX_RETRY_TIMES = 5;
    private static final int CONNECT_WAIT_TIME = 40000;
    /**
     * Set once state 11 is reported, which stops onDestroyView from disconnecting and releasing
     * the connector.
     */
    private boolean connectSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mMainView = inflater.inflate(R.layout.fragment_connection, container, false);
        mDeviceListView = (ListView) mMainView.findViewById(R.id.deviceListView);

        // The cast requires the host to be BTSetupActivity; any other host throws
        // ClassCastException here.
        mActivity = (BTSetupActivity) this.getActivity();
        mActivity.updateTipMessage("等待蓝牙连接");

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() returns before the radio is on, so the refresh in onResume may still find it
        // off and show the system enable dialog.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        mDeviceEntries = new ArrayList<DeviceListAdapter.DeviceEntry>();
        mDeviceAdapter = new DeviceListAdapter(this.mActivity, mDeviceEntries);
        mDeviceListView.setAdapter(mDeviceAdapter);

        mBluzConnector = IBluzRegistry.getBluzDevice(mActivity);

        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        mBluzConnector.setOnConnectionListener(new BluzOnConnectionListener());

        //实现倒计时操作
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // Runs 40 seconds after the view is created, whether or not a connection
                // succeeded; an empty list means no matching device was found, a non-empty one
                // means a device was found but never reached state 11.
                if( mActivity != null ) {
                    if (mDeviceEntries == null || mDeviceEntries.size() == 0) {
                        mActivity.updateTipMessage("没有检测到卡鲁，请重试");
                    } else {
                        mActivity.updateTipMessage("连接失败，请关闭蓝牙然后重启卡鲁");
                    }
                }
            }
        }, CONNECT_WAIT_TIME);

        return mMainView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBluzConnector.setOnDiscoveryListener(null);

        // After a success the connector is left as it is; otherwise any data connection is dropped
        // and the connector is released and cleared.
        if(connectSuccess == false) {
            if (mBluzConnector.getConnectedDevice() != null) {
                mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
            }
            mBluzConnector.release();
            mBluzConnector = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the discovery flag and retry count, rebuilds the list from devices that are already
     * linked, then asks the connector to scan.
     */
    private void startDiscovery() {
        mDiscoveryStarted = false;
        mConnectRetryTimes = 0;

        initEntry();
        mBluzConnector.startDiscovery();
    }

    /**
     * Bluetooth already on starts discovery; on the one device model named here it is switched on
     * directly and discovery starts at once; otherwise the system enable dialog is shown and
     * onActivityResult continues.
     */
    public void refresh(boolean reset) {
        if (mBluzConnector.isEnabled()) {
            startDiscovery();
        } else if( Build.MODEL.contains("SM-N9006") ){
            mBluzConnector.enable();
            startDiscovery();
        }else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BLUETOOTH_ON:
                // Cancelling the dialog closes the whole activity, because nothing can be
                // discovered without Bluetooth.
                if (resultCode == Activity.RESULT_OK) {
                    startDiscovery();
                } else if(resultCode == Activity.RESULT_CANCELED) {
                    // Bluetooth is not enabled
                    mActivity.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the state stored for a device already in the list, or defState if it is absent, so
     * rebuilding the list keeps a known state. Matching uses equals here, while findEntry compares
     * addresses.
     */
    private int getEntryState(BluetoothDevice device, int defState) {
        int state = defState;
        for (DeviceListAdapter.DeviceEntry entry : mDeviceEntries) {
            if (entry.device.equals(device)) {
                state = entry.state;
                break;
            }
        }
        return state;
    }

    /**
     * A data-connected device is preferred over an A2DP-only one. Example: with no data connection
     * and an A2DP device not yet listed, the device is added with state 1 and a connect call is
     * made.
     */
    private void initEntry() {
        if (!mDiscoveryStarted) {
            mDeviceEntries.clear();
        }

        BluetoothDevice device = null;
        // connecting
        int state = 3;

        device = mBluzConnector.getConnectedDevice();
        if (device != null) {
            // data connected
            state = getEntryState(device, 11);
        } else {
            device = mBluzConnector.getConnectedA2dpDevice();
            if (device != null) {
                state = getEntryState(device, 1);
            }
        }

        // The findEntry check prevents a second entry and a second connect call when
        // onDiscoveryStarted runs initEntry again right after startDiscovery.
        if (device != null && findEntry(device) == null) {
            mDeviceEntries.add(new DeviceListAdapter.DeviceEntry(device, state));
            mBluzConnector.connect(device);
        }

        mDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true while fewer than five retries have been made. Example: after five retries the
     * count is 5, so the next failure resets it to 0 and returns false, and the caller shows a
     * failure hint.
     */
    private boolean retry(BluetoothDevice device) {
        boolean retried = false;
        if (mConnectRetryTimes < MAX_RETRY_TIMES) {
            mBluzConnector.retry(device);
            mConnectRetryTimes++;
            retried = true;
        } else {
            mConnectRetryTimes = 0;
        }

        return retried;
    }

    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {

        @Override
        public void onDiscoveryStarted() {
            initEntry();
        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onFound(BluetoothDevice device) {
            // A null device passes this test but isKalooDevice rejects it; a non-null device goes
            // on only if it is new and has a name.
            if ( device == null || findEntry(device) == null && device.getName() != null ) {
                if(isKalooDevice(device) == false){
                    return;
                }

                mActivity.updateTipMessage("蓝牙连接中...");
                mDeviceEntries.add(new DeviceListAdapter.DeviceEntry(device, 3));
                mDeviceAdapter.notifyDataSetChanged();

                mBluzConnector.connect(device);
            }
            // Set for every found device, including ignored ones, so later initEntry calls no
            // longer clear the list.
            mDiscoveryStarted = true;
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            if (device != null) {

                DeviceListAdapter.DeviceEntry entry = findEntry(device);
                // A state change for an unknown device adds it to the list, even if the device
                // would fail the name filter.
                if (entry == null) {
                    entry = new DeviceListAdapter.DeviceEntry(device, state);
                    mDeviceEntries.add(entry);
                }

                // Both error states are stored as the step before the failure, so the list shows
                // the device as still in progress while a retry runs; the hint appears only after
                // retries run out.
                if (state == 4) { // Connection error
                    state = 3;
                    if (!retry(device)) {
                        mActivity.updateTipMessage("蓝牙连接失败，请重试");
                    }
                } else if (state == 14) { // Data link error
                    state = 1;
                    if (!retry(device)) {
                        mActivity.updateTipMessage("蓝牙数据连接失败，请检查卡鲁");
                    }
                }

                entry.state = state;
                mDeviceAdapter.notifyDataSetChanged();


                // Only state 11 counts as success; connectSuccess is set before the screen switch
                // so that onDestroyView keeps the connector.
                if(11 == state){
                    mActivity.updateTipMessage("连接成功");
                    connectSuccess = true;
                    //跳转到主操作界面
                    mActivity.startMainOptActivity();
                }
            }
        }
    };

    /**
     * device must not be null, because its address is read.
     */
    private synchronized DeviceListAdapter.DeviceEntry findEntry(BluetoothDevice device) {
        DeviceListAdapter.DeviceEntry deviceEntry = null;
        for (DeviceListAdapter.DeviceEntry entry : mDeviceEntries) {
            if (entry.device.getAddress().equals(device.getAddress())) {
                deviceEntry = entry;
                break;
            }
        }
        return deviceEntry;
    }

    private boolean isKalooDevice(BluetoothDevice device) {
        if( device == null ) {
            return false;
        }

        // getName() is not null-checked here; onFound only passes a named device or null.
        return device.getName().contains("卡鲁");
    }
}
