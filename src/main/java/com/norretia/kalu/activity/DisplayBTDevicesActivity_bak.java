/*
 * Lists Bluetooth devices found by a vendor connector, connects to the tapped one, and offers
 * play, pause, next and previous buttons for the connected device. A search resets the list and
 * the retry counter before discovery starts, and discovery callbacks fill the shared deviceEntries
 * list and toggle the progress bar and controls. A connection callback creates a BluzManager and
 * then a music manager from it, and a disconnect releases the BluzManager. Back needs two presses
 * within one second to exit, and a device without a connector only gets a dialog that ends the
 * process.
 */
package com.norretia.kalu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.norretia.kalu.R;
import com.norretia.kalu.adapter.DeviceListAdapter;
import com.norretia.kalu.adapter.DeviceListAdapter.DeviceEntry;
import com.norretia.kalu.utils.NorretiaConstants;
import com.norretia.kalu.utils.NorretiaSysApplication;
import com.norretia.kalu.utils.NorretiaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <h1>蓝牙设备列表显示</h1>
 */
public class DisplayBTDevicesActivity_bak extends NorretiaBaseActivity {
	private static final String TAG = "DisplayBTDevicesActivity";

	/**
	 * Most reconnect attempts made in a row before retry gives up and reports failure.
	 */
	private static final int MAX_RETRY_TIMES = 5;

	private DeviceListAdapter deviceAdapter;

	private Handler handler;
	
	private boolean isQuit = false;
	
	/**
	 * Set by onFound; while it is true, initEntry keeps the list instead of clearing it, so
	 * entries gathered during a search survive later refreshes.
	 */
	private boolean discoveryStarted;

	/**
	 * Backing list shared with the adapter; every add or state change is followed by
	 * notifyDataSetChanged.
	 */
	private List<DeviceEntry> deviceEntries;

	/**
	 * Number of retries since the last search, or since the limit was last reached.
	 */
	private int connectRetryTimes;

	private IBluzDevice bluzConnector;

	private IMusicManager mMusicManager;

	private BluzManager mBluzManager;

	private TextView connectedDeviceNameTxt;
	private TextView musicCountOnConnectedDeviceTxt;
	private ProgressBar searchProgressBar;
	private LinearLayout ctrlGroupLayout;

	private AlertDialog mUSBPlugDialog;

	/**
	 * Not changed in this class; it is passed to the BluzManager once the manager is ready.
	 */
	private boolean mForeground = false;

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		
		handler = new Handler(getMainLooper());
		
		bluzConnector = getBluzConnector();
		// With no connector the method returns before any view or listener is set up, leaving the
		// dialog as the only working UI.
		if (bluzConnector == null) { // not support.
			showNotSupportedDialog();
			return;
		}

		// 搜索设备按钮
		Button searchDevicesBtn = (Button) findViewById(R.id.search_devices);
		searchDevicesBtn.setOnClickListener(searchDevicesBtnClickListener);

		// 手机已关联的设备列表
		ListView devicesListView = (ListView) findViewById(R.id.devices_list);
		deviceEntries = new ArrayList<DeviceEntry>();
		deviceAdapter = new DeviceListAdapter(this, deviceEntries);
		devicesListView.setOnItemClickListener(deviceItemClickListener);
		devicesListView.setAdapter(deviceAdapter);
		bluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);

		// 查询进度条显示
		searchProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// 播放控制相关组件初始化
		ctrlGroupLayout = (LinearLayout) findViewById(R.id.ctrl_group);
		connectedDeviceNameTxt = (TextView) findViewById(R.id.display_connected_device_name);
		musicCountOnConnectedDeviceTxt = (TextView) findViewById(R.id.display_music_count_on_connected_device);
		Button playBtn = (Button) findViewById(R.id.ctrl_play);
		Button pauseBtn = (Button) findViewById(R.id.ctrl_pause);
		Button nextBtn = (Button) findViewById(R.id.ctrl_next);
		Button preBtn = (Button) findViewById(R.id.ctrl_pre);
		playBtn.setOnClickListener(ctrlGroupBtnClickListener);
		pauseBtn.setOnClickListener(ctrlGroupBtnClickListener);
		nextBtn.setOnClickListener(ctrlGroupBtnClickListener);
		preBtn.setOnClickListener(ctrlGroupBtnClickListener);

		// 监听是否有蓝牙设备连接
		bluzConnector.setOnConnectionListener(mOnConnectionListener);
	}

	@Override
	protected int getContentViewId() {
		// 在这里渲染主屏
		return R.layout.display_bt_devices_bak;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Starts true because the back key is always consumed here; only other keys go to the
		// superclass.
		boolean res = true;
		// 监听返回键
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// The first press arms isQuit for 1000 ms, and a second press in that window exits.
			// Presses at 0 and 700 ms exit, while presses at 0 and 1100 ms only show the hint
			// twice.
			if (!isQuit) {
				isQuit = true;
				NorretiaUtils.ts(this, getResources().getString(R.string.double_click_quit_hint));

				handler.postDelayed(new Runnable() {
					public void run() {
						isQuit = false;
					}
				}, 1000);
			} else {
				// 直接退出应用.
				NorretiaSysApplication.getInstance().exit();
				System.exit(0);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * 构造一个设备连接器对象，负责设备的搜寻，连接，断开
	 * 
	 * @return
	 */
	public IBluzDevice getBluzConnector() {
		// Created once and cached, so later calls return the same connector; if the factory gave
		// null, the next call asks it again.
		if (bluzConnector == null) {
			bluzConnector = BluzDeviceFactory.getDevice(this);
		}

		return bluzConnector;
	}

	public void refresh(boolean reset) {

		// Discovery only starts with Bluetooth on. On a model whose name contains the listed
		// string, the adapter is switched on directly and discovery follows at once. Elsewhere the
		// system enable prompt is shown, and onActivityResult starts discovery when it returns.
		if (bluzConnector.isEnabled()) {
			startDiscovery();
		} else {
			if (Build.MODEL.contains("SM-N9006")) {
				bluzConnector.enable();
				startDiscovery();
			} else {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, NorretiaConstants.REQUEST_CODE_BLUETOOTH_ON);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the enable dialog closes this screen. Other result codes are ignored.
		if (requestCode == NorretiaConstants.REQUEST_CODE_BLUETOOTH_ON) {
			if (resultCode == Activity.RESULT_OK) {
				startDiscovery();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}
	
	/*
	 * 事件监听
	 */
	private AdapterView.OnItemClickListener deviceItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps into deviceEntries through the adapter; the connection outcome
			// arrives later through the listeners, not here.
			DeviceEntry deviceEntry = (DeviceEntry) parent.getItemAtPosition(position);
			bluzConnector.connect(deviceEntry.device);
		}
	};

	private View.OnClickListener searchDevicesBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh(false);
		}
	};

	private View.OnClickListener ctrlGroupBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View btn) {
			// Controls need both a connected device and a music manager; each missing piece gets
			// its own toast and no command is sent.
			if (bluzConnector == null || bluzConnector.getConnectedDevice() == null) {
				NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "请先搜索蓝牙设备并连接！");
			} else {
				if (mMusicManager == null) {
					NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "无法获取设备的音乐管理器对象，请重现操作！");
				} else {
					switch (btn.getId()) {
					case R.id.ctrl_play:
						play();
						break;

					case R.id.ctrl_pause:
						pause();
						break;

					case R.id.ctrl_pre:
						pre();
						break;

					case R.id.ctrl_next:
						next();
						break;

					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * 蓝牙设备搜寻状态监听器
	 */
	private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
		@Override
		public void onFound(BluetoothDevice scanDevice) {
			// Skips null devices, devices already listed by address, and devices with no name; new
			// ones enter with state 3.
			if (scanDevice != null
					&& findEntry(scanDevice) == null && scanDevice.getName() != null) {
				deviceEntries.add(new DeviceEntry(scanDevice, 3));
				deviceAdapter.notifyDataSetChanged();
			}
			// Set even when the device was skipped, so any found callback stops later initEntry
			// calls from clearing the list.
			discoveryStarted = true;
		}

		@Override
		public void onDiscoveryStarted() {
			// 显示搜寻进度条
			searchProgressBar.setVisibility(View.VISIBLE);
			// 隐藏控制组件
			ctrlGroupLayout.setVisibility(View.INVISIBLE);

			// Runs again after startDiscovery's own call; if nothing has been found yet, the list
			// is cleared once more and the connected device re-added.
			initEntry();
		}

		@Override
		public void onDiscoveryFinished() {
			// 关闭搜寻进度条
			searchProgressBar.setVisibility(View.INVISIBLE);
			// 显示控制组件
			ctrlGroupLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onConnectionStateChanged(BluetoothDevice device, int state) {

			if (device != null) {
				DeviceEntry deviceEntry = findEntry(device);
				// An unlisted device is added with the raw state, which the mapping below may
				// change before it is stored.
				if (deviceEntry == null) {
					deviceEntry = new DeviceEntry(device, state);
					deviceEntries.add(deviceEntry);
				}

				Log.i(TAG, "onConnectionStateChanged:" + state + "@" + device.getName());
				// State 4 is stored as 3 and state 14 as 1, each after a reconnect attempt; once
				// retry reports that the limit was reached, a failure toast is shown instead.
				if (state == 4) {
					state = 3;
					if (!retry(device)) {
						NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "连接失败");
					}
				} else if (state == 14) {
					state = 1;
					if (!retry(device)) {
						NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "连接失败");
					}
				}

				deviceEntry.state = state;
				deviceAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 蓝牙设备连接状况监听器
	 */
	private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
		@Override
		public void onConnected(BluetoothDevice device) {
			// Shows the connected device's name, or clears the text when the device is null.
			connectedDeviceNameTxt.setText(device == null ? null : device.getName());
			setBluzDeviceChanged();
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			connectedDeviceNameTxt.setText(null);
			setBluzDeviceDisconnected();
		}

	};

	/*
	 * private method
	 */

	private void play() {
		NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "Click Play Btn ");
		mMusicManager.play();
	}

	private void pause() {
		NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "Click Pause Btn ");
		mMusicManager.pause();
	}

	private void next() {
		NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "Click Next Btn ");
		mMusicManager.next();
	}

	private void pre() {
		NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "Click Pre Btn ");
		mMusicManager.previous();

	}

	/*
	 * 工具方法
	 */
	/**
	 * 蓝牙设备搜寻
	 */
	private void startDiscovery() {
		discoveryStarted = false;
		connectRetryTimes = 0;
		initEntry();
		bluzConnector.startDiscovery();
	}

	private void initEntry() {
		
		// Only clears when no device has been found since the last search started, so a refresh
		// mid-search keeps the found entries.
		if (!discoveryStarted) {
			deviceEntries.clear();
		}

		// 将当前已连接的设备加入列表
		BluetoothDevice deviceConnected = null;
		int state = 3;

		// The connector's connected device wins, with default state 11; otherwise an
		// A2DP-connected device is used with default 1. Either default is replaced by the state of
		// an existing entry for that device.
		if ((deviceConnected = bluzConnector.getConnectedDevice()) != null) {
			state = getEntryState(deviceConnected, 11);
		} else if ((deviceConnected = bluzConnector.getConnectedA2dpDevice()) != null) {
			state = getEntryState(deviceConnected, 1);
		}

		if (deviceConnected != null) {
			// Duplicate check by address, so an already-listed device keeps its entry and state.
			if (findEntry(deviceConnected) == null) {
				deviceEntries.add(new DeviceEntry(deviceConnected, state));
			}
		}

		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * 当蓝牙设备断开
	 */
	private void setBluzDeviceDisconnected() {
		Log.i(TAG, "setBluzDeviceDisconnected");

		releaseManager();
	}

	/**
	 * The UI listener is detached before release, and the field is nulled so a second disconnect
	 * does nothing.
	 */
	private void releaseManager() {
		if (mBluzManager != null) {
			mBluzManager.setOnGlobalUIChangedListener(null);
			mBluzManager.release();
			mBluzManager = null;
		}
	}

	/**
	 * 当蓝牙设备建立连接
	 */
	public void setBluzDeviceChanged() {
		// Order matters: the music manager is taken from the BluzManager, so the BluzManager must
		// exist first.
		Log.i(TAG, "setBluzDeviceChanged");

		createBluzManager();
		createMusicManager();
	}

	private void showNotSupportedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_warning);
		builder.setMessage(R.string.bluetooth_not_supported);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming ends the whole process, since the screen cannot work without a
				// connector.
				System.exit(0);
			}
		});
		builder.create().show();
	}

	/**
	 * Linear scan comparing addresses that returns the first match or null; the device must not be
	 * null.
	 */
	private synchronized DeviceEntry findEntry(BluetoothDevice device) {
		DeviceEntry deviceEntry = null;
		for (DeviceEntry entry : deviceEntries) {
			if (entry.device.getAddress().equals(device.getAddress())) {
				deviceEntry = entry;
				break;
			}
		}
		return deviceEntry;
	}
	
	/**
	 * Returns true and counts an attempt while under MAX_RETRY_TIMES. With the limit of 5,
	 * attempts 1 to 5 go through, and the sixth failure returns false and resets the counter to 0
	 * so later failures retry again.
	 */
	private boolean retry(BluetoothDevice device) {
		boolean ret = false;
		if (connectRetryTimes < MAX_RETRY_TIMES) {
			Log.i(TAG, "retry:" + connectRetryTimes);
			bluzConnector.retry(device);
			connectRetryTimes++;
			ret = true;
		} else {
			connectRetryTimes = 0;
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Returns the state of the first entry whose device equals the given one, or defState
	 * unchanged; unlike findEntry, this compares devices with equals rather than by address.
	 */
	private int getEntryState(BluetoothDevice device, int defState) {

		for (DeviceEntry entry : deviceEntries) {
			if (entry.device.equals(device)) {
				defState = entry.state;
				break;
			}
		}
		return defState;
	}

	/**
	 * Music UI and entry callbacks are registered but take no action.
	 */
	private BluzManagerData.OnMusicUIChangedListener mMusicUIChangedListener = new BluzManagerData.OnMusicUIChangedListener() {

		@Override
		public void onLoopChanged(int mode) {
		}

		@Override
		public void onStateChanged(int state) {
		}

	};

	private BluzManagerData.OnMusicEntryChangedListener mMusicEntryChangedListener = new BluzManagerData.OnMusicEntryChangedListener() {

		@Override
		public void onChanged(BluzManagerData.MusicEntry entry) {
		}

	};

	private void createBluzManager() {
		if (bluzConnector == null) {
			mBluzManager = null;
		} else {
			// Setup waits for the manager's ready callback, which sets the device time, the
			// foreground flag and the listeners.
			mBluzManager = new BluzManager(this, bluzConnector, new BluzManagerData.OnManagerReadyListener() {

				@Override
				public void onReady() {

					mBluzManager.setSystemTime();

					mBluzManager.setForeground(mForeground);

					mBluzManager.setOnMessageListener(new BluzManagerData.OnMessageListener() {

						@Override
						public void onToast(int res) {
							NorretiaUtils.ts(DisplayBTDevicesActivity_bak.this, "onToast");
						}

						@Override
						public void onDialog(int dialogId, int showTime, final BluzManagerData.CallbackListener callback) {
							Log.v(TAG, "onDialog show");
							// The callback receives onReceive(5) before the dialog exists; the
							// button choices then go back through onPositive or onNegative.
							callback.onReceive(5);
							String[] res = new String[] { "onDialog Test 1", "onDialog Test 2",
									"onDialog Test 3" };

							AlertDialog.Builder builder = new AlertDialog.Builder(
									DisplayBTDevicesActivity_bak.this);
							builder.setTitle(res[0]);
							builder.setPositiveButton(res[1],
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											callback.onPositive();
										}
									});

							builder.setNegativeButton(res[2],
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											callback.onNegative();
										}
									});

							builder.setMessage("onDialog Test 4");
							builder.setCancelable(false);
							// Kept in a field so onCancel can close it later; the user cannot
							// dismiss the dialog without pressing a button.
							mUSBPlugDialog = builder.create();
							mUSBPlugDialog.show();
						}

						@Override
						public void onCancel() {
							Log.v(TAG, "onCancel");
							// Guards against a cancel arriving before any dialog was shown or
							// after it was closed.
							if (mUSBPlugDialog != null && mUSBPlugDialog.isShowing()) {
								mUSBPlugDialog.dismiss();
							}
						}

					});

					mBluzManager
							.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {

								@Override
								public void onUhostChanged(boolean plugIn) {
								}

								@Override
								public void onLineinChanged(boolean plugIn) {
								}

								@Override
								public void onCardChanged(boolean plugIn) {
								}

							});

					mBluzManager
							.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {

								@Override
								public void onVolumeChanged(int volume, boolean mute) {
								}

								@Override
								public void onModeChanged(int mode) {
								}

								@Override
								public void onEQChanged(int eq) {
								}

								@Override
								public void onBatteryChanged(int level, boolean charge) {
								}

							});

					mBluzManager.setOnDAEChangedListener(new BluzManagerData.OnDAEChangedListener() {

						@Override
						public void onDAEModeChanged(int mode) {
						}

						@Override
						public void onDAEOptionChanged(int option) {
						}

					});
				}
			});
		}
	}

	private void createMusicManager() {
		if (mBluzManager != null) {
			 mMusicManager = mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {

				@Override
				public void onReady() {
				}
			});			

			mMusicManager.setOnMusicUIChangedListener(mMusicUIChangedListener);

			mMusicManager.setOnMusicEntryChangedListener(mMusicEntryChangedListener);
			// Listeners, loop mode 0 and the playlist size read are applied as soon as
			// getMusicManager returns; the size is shown as the connected device's music count.
			mMusicManager.setLoopMode(0);
			int size = mMusicManager.getPListSize();
			musicCountOnConnectedDeviceTxt.setText(String.valueOf(size));

		}
	}
}
