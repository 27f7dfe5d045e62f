/*
 * Runs the main screen, where four buttons switch between pages in one container and a title bar
 * shows the connection state. Pages are created on first use and then kept, so switching hides one
 * and shows another instead of replacing it. On creation it checks once per process for an app
 * update and looks for a paired device. It then either marks the app disconnected or initialises
 * the controller and opens DataSyncActivity, which processDataSyncComplete later closes while
 * setting initFinish. Device callbacks and collect changes are forwarded to whichever pages exist,
 * so their icons and lists stay in step.
 */
package com.norretia.kalu.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.kalu.KaluControllerFacade;
import com.norretia.device.kalu.listener.KaluOnMessageListener;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.dialog.NorretiaCommonConfirmDialog;
import com.norretia.kalu.activity.dialog.NorretiaInfoDialog;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.UpdateTimedListScheduler;
import com.norretia.kalu.fragment.AudioCategorySelectFragment;
import com.norretia.kalu.fragment.MyCollectionFragment;
import com.norretia.kalu.fragment.PlayCtrlFragment;
import com.norretia.kalu.fragment.SysSetupFragment;
import com.norretia.kalu.fragment.TitleBarFragment;
import com.norretia.kalu.updater.Updater;
import com.norretia.kalu.utils.KaluCache;
import com.norretia.kalu.utils.NorretiaConstants;
import com.norretia.kalu.utils.NorretiaSysApplication;
import com.norretia.kalu.utils.NorretiaUtils;

import java.util.Set;

public class MainOptActivity extends NorretiaBaseActivity {

	private RelativeLayout mainOptPageContainer;
	private Button playCtrlBtn;
	private Button audioCategorySelectBtn;
	private Button myCollectionBtn;
	private Button sysSetupBtn;

	private PlayCtrlFragment playCtrlFragment;
	private AudioCategorySelectFragment audioCategorySelectFragment;
	private MyCollectionFragment myCollectionFragment;
	private SysSetupFragment sysSetupFragment;
	/**
	 * The page now on screen. processFragment hides it before showing another, so
	 * setDefaultContentFragment must set it before any button is tapped.
	 */
	private Fragment currentDisplayFragment;

	/**
	 * Starts as connected. initOnCreate only lowers it when no device is found or controller init
	 * throws, and checkDeviceConnectionStatus gates actions on it.
	 */
	private int connectionStatus = APP_STATUS_CONNECTED;

	public final static int APP_STATUS_DISCONNECTED = 1;
	public final static int APP_STATUS_CONNECTING = 2;
	public final static int APP_STATUS_CONNECTED = 3;

	/**
	 * Static, so the last reported track survives a recreation and can be replayed by
	 * processDataSyncComplete once the sync screen closes.
	 */
	private static AudioEntry currentMusic;

	/**
	 * Static, so the update check runs once per process rather than on every recreation of this
	 * screen.
	 */
	private static boolean updateChecked = false;

	private Updater appUpdater;
	/**
	 * False until processDataSyncComplete runs. Until then musicChanged only stores the track.
	 */
	private boolean initFinish;
	/**
	 * Bound to the main looper. onKeyDown uses it to clear the double-back flag.
	 */
	private Handler handler;

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		super.initOnCreate(savedInstanceState);
		this.init();
		// Created on every start, so the offer's answer can reach the download after a recreation.
		appUpdater = new Updater(this);
		// The flag is set after the check is started, so a later recreation skips it even if the
		// check is still running.
		if (!updateChecked) {
			appUpdater.checkUpdate();
			updateChecked = true;
		}

		KaluCache.registerContext(this);
		KaluOnMessageListener.registerActivity(this);
		// The title shows connecting first. It is replaced by the disconnected text below, or by
		// the connected text in processDataSyncComplete.
		this.updateTitleStatus(this.getResources().getString(R.string.device_connecting));
		BluetoothDevice kalu = this.getConnectedKalu();
		if (kalu == null) {
			this.updateAppStatus(APP_STATUS_DISCONNECTED);
		} else {
			try {
				KaluControllerFacade.init(this, kalu);
				// The sync screen opens over this one and is closed through its static instance in
				// processDataSyncComplete. If controller init throws, it is never opened.
				final Intent dataSyncIntent = new Intent(this, DataSyncActivity.class);
				this.startActivity(dataSyncIntent);
			} catch (NorretiaDeviceException e) {
				this.updateAppStatus(APP_STATUS_DISCONNECTED);
			}
		}
	}

	/**
	 * Must run after super.initOnCreate has set the layout, since every view and the title
	 * fragment are looked up from it. The handler is created here because the back-key handling
	 * needs it.
	 */
	private void init() {
		mainOptPageContainer = (RelativeLayout) findViewById(R.id.main_opt_container);
		playCtrlBtn = (Button) findViewById(R.id.play_ctrl_btn);
		audioCategorySelectBtn = (Button) findViewById(R.id.audio_category_select_btn);
		myCollectionBtn = (Button) findViewById(R.id.my_collection_btn);
		sysSetupBtn = (Button) findViewById(R.id.sys_setup_btn);

		playCtrlBtn.setOnClickListener(mainOptBtnClickListener);
		audioCategorySelectBtn.setOnClickListener(mainOptBtnClickListener);
		myCollectionBtn.setOnClickListener(mainOptBtnClickListener);
		sysSetupBtn.setOnClickListener(mainOptBtnClickListener);

		// The default page also sets the title bar background, so it has to come after the title
		// fragment exists in the layout.
		this.setDefaultContentFragment();
		this.setMainOptPageBG(true);
		this.handler = new Handler(this.getMainLooper());
	}

	// Finds the first bonded device whose name contains the device brand name
	private BluetoothDevice getConnectedKalu() {
		BluetoothDevice kaluDevice = null;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice pairedDevice : bondedDevices) {
			String deviceName = pairedDevice.getName();
			// A bonded device can report a null name, so it is skipped. Only the first match is
			// returned, even if more than one device matches.
			if (deviceName != null && deviceName.contains("卡鲁")) {
				kaluDevice = pairedDevice;
				break;
			}
		}
		return kaluDevice;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.main_opt;
	}

	private void setDefaultContentFragment() {
		FragmentManager fm = this.getFragmentManager();
		// Pages restored on a recreation are dropped, since this screen builds its own.
		for (Fragment restored = fm.findFragmentById(R.id.main_opt_content); restored != null;
				restored = fm.findFragmentById(R.id.main_opt_content)) {
			fm.beginTransaction().remove(restored).commit();
			// Pending removals are executed at once so the next findFragmentById no longer sees
			// the removed page. Without this the loop would find the same fragment again and
			// again.
			fm.executePendingTransactions();
		}
		FragmentTransaction transaction = fm.beginTransaction();
		// Play control is the starting page, shown with no title bar background; init turns the
		// page background on right after.
		playCtrlFragment = new PlayCtrlFragment();
		currentDisplayFragment = playCtrlFragment;
		transaction.add(R.id.main_opt_content, playCtrlFragment);
		transaction.show(playCtrlFragment);
		transaction.commit();
		this.updateTitleBarBg(0);
	}

	private void setMainOptPageBG(boolean showBg) {
		if (showBg) {
			mainOptPageContainer.setBackgroundResource(R.drawable.main_opt_bg);
		} else {
			mainOptPageContainer.setBackgroundResource(0);
		}
	}

	private OnClickListener mainOptBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View btn) {
			switch (btn.getId()) {
			case R.id.play_ctrl_btn:
				if (playCtrlFragment == null) {
					playCtrlFragment = new PlayCtrlFragment();
					processFragment(playCtrlFragment, true, true);
				} else {
					processFragment(playCtrlFragment, false, true);
				}
				break;
			case R.id.audio_category_select_btn:
				if (audioCategorySelectFragment == null) {
					audioCategorySelectFragment = new AudioCategorySelectFragment();
					processFragment(audioCategorySelectFragment, true, false);
				} else {
					processFragment(audioCategorySelectFragment, false, false);
				}
				break;
			case R.id.my_collection_btn:
				if (myCollectionFragment == null) {
					myCollectionFragment = new MyCollectionFragment();
					processFragment(myCollectionFragment, true, false);
				} else {
					processFragment(myCollectionFragment, false, false);
				}
				break;
			case R.id.sys_setup_btn:
				if (sysSetupFragment == null) {
					sysSetupFragment = new SysSetupFragment();
					processFragment(sysSetupFragment, true, false);
				} else {
					processFragment(sysSetupFragment, false, false);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Title and page backgrounds change only when the target differs from the shown page. The
	 * play-control page gets no title background and the page background, while the other pages
	 * get the reverse. For example, tapping collection for the first time from play control sets
	 * the title_bar drawable, clears the container background, hides play control and adds
	 * collection. Tapping the shown page again leaves every transaction untouched and only
	 * reassigns the field.
	 */
	private void processFragment(Fragment displayFragment, boolean isNew, boolean isPlayCtrlFrag) {
		if (displayFragment != currentDisplayFragment) {
			if (isPlayCtrlFrag) {
				this.updateTitleBarBg(0);
			} else {
				this.updateTitleBarBg(R.drawable.title_bar);
			}
			this.setMainOptPageBG(isPlayCtrlFrag);
		}
		if (isNew) {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.hide(currentDisplayFragment);
			transaction.add(R.id.main_opt_content, displayFragment);
			transaction.show(displayFragment);
			transaction.commit();
		} else if (displayFragment != currentDisplayFragment) {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.hide(currentDisplayFragment);
			transaction.show(displayFragment);
			transaction.commit();
		}
		currentDisplayFragment = displayFragment;
	}

	public void updateTitleStatus(String statusString) {
		TitleBarFragment titleBar = (TitleBarFragment) this.getFragmentManager().findFragmentById(R.id.main_opt_title_frag);
		// The title fragment is looked up on each call, and the text is wrapped in parentheses, so
		// a status of connected is shown as (connected).
		titleBar.updateTitleStatus("(" + statusString + ")");
	}

	public void updateTitleBarBg(int bgResourceId) {
		TitleBarFragment titleBar = (TitleBarFragment) this.getFragmentManager().findFragmentById(R.id.main_opt_title_frag);
		titleBar.updateTitleBarBg(bgResourceId);
	}

	public void updateAppStatus(int status) {
		// Any other value is still stored, but it leaves the title text unchanged.
		this.connectionStatus = status;
		if (APP_STATUS_CONNECTED == status) {
			this.updateTitleStatus(this.getResources().getString(R.string.device_connected));
		} else if (APP_STATUS_CONNECTING == status) {
			this.updateTitleStatus(this.getResources().getString(R.string.device_connecting));
		} else if (APP_STATUS_DISCONNECTED == status) {
			this.updateTitleStatus(this.getResources().getString(R.string.close_connection));
		}
	}

	public void musicChanged(AudioEntry ae) {
		currentMusic = ae;
		// Before sync completes the track is only stored; processDataSyncComplete forwards it
		// later.
		if (initFinish) {
			playCtrlFragment.musicChanged(currentMusic);
		}
	}

	public void musicStateChanged(boolean playState) {
		// These callbacks use playCtrlFragment without a null check and rely on
		// setDefaultContentFragment having created it.
		playCtrlFragment.setPlay(playState);
		playCtrlFragment.updatePlayPauseBtnState(playState);
	}

	public boolean isMusicPlaying() {
		return playCtrlFragment.isPlay();
	}

	public void volumeChanged(int volume) {
		playCtrlFragment.setVolumeProgress(volume);
	}

	public void processDataSyncComplete() {
		if (DataSyncActivity.activityInstance != null) {
			DataSyncActivity.activityInstance.finish();
		}
		this.updateTitleStatus(this.getResources().getString(R.string.device_connected));
		// initFinish must be true before musicChanged runs, or the stored track would only be
		// stored again instead of reaching the play-control page. connectionStatus itself is not
		// changed here.
		this.initFinish = true;
		musicChanged(currentMusic);
	}

	/**
	 * Entries are compared with the play-control track by id, not by reference. The play-control
	 * mark leaves the play-control icon alone, and the category mark refreshes the category list
	 * except for the displayed entry. A null entry does nothing.
	 */
	public void updateAudioEntryCollectIcon(int optFragMark, AudioEntry audioEntry) {
		if (audioEntry != null) {
			// A change made on the play-control page leaves that page's own icon alone and only
			// updates the list and the collection.
			if (optFragMark == NorretiaConstants.MAIN_OPT_PAGE_PLAY_CTRL_FRAGMENT) {
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListView(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.addAndRefresh(audioEntry);
				}
			} else if (optFragMark == NorretiaConstants.MAIN_OPT_PAGE_AUDIO_CATEGORY_SELECT_FRAGMENT) {
				if (playCtrlFragment != null && playCtrlFragment.getCurrentAudio() != null
						&& audioEntry.getId() == playCtrlFragment.getCurrentAudio().getId()) {
					playCtrlFragment.updateCollectUncollectIcons(true);
				}
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListViewExceptTheDisplayOne(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.addAndRefresh(audioEntry);
				}
			} else {
				if (playCtrlFragment != null && playCtrlFragment.getCurrentAudio() != null
						&& audioEntry.getId() == playCtrlFragment.getCurrentAudio().getId()) {
					playCtrlFragment.updateCollectUncollectIcons(true);
				}
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListView(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.addAndRefresh(audioEntry);
				}
			}
		}
	}

	/**
	 * Same marks as the collect case. The collection mark additionally only redraws the collection
	 * page instead of removing the entry from it.
	 */
	public void updateAudioEntryUnCollectIcon(int optFragMark, AudioEntry audioEntry) {
		if (audioEntry != null) {
			if (optFragMark == NorretiaConstants.MAIN_OPT_PAGE_PLAY_CTRL_FRAGMENT) {
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListView(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.removeAndRefresh(audioEntry);
				}
			} else if (optFragMark == NorretiaConstants.MAIN_OPT_PAGE_AUDIO_CATEGORY_SELECT_FRAGMENT) {
				if (playCtrlFragment != null && playCtrlFragment.getCurrentAudio() != null
						&& audioEntry.getId() == playCtrlFragment.getCurrentAudio().getId()) {
					playCtrlFragment.updateCollectUncollectIcons(false);
				}
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListViewExceptTheDisplayOne(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.removeAndRefresh(audioEntry);
				}
			} else if (optFragMark == NorretiaConstants.MAIN_OPT_PAGE_MY_COLLECTION_FRAGMENT) {
				if (playCtrlFragment != null && playCtrlFragment.getCurrentAudio() != null
						&& audioEntry.getId() == playCtrlFragment.getCurrentAudio().getId()) {
					playCtrlFragment.updateCollectUncollectIcons(false);
				}
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListView(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.updatePageComponentsDisplay();
				}
			} else {
				if (playCtrlFragment != null && playCtrlFragment.getCurrentAudio() != null
						&& audioEntry.getId() == playCtrlFragment.getCurrentAudio().getId()) {
					playCtrlFragment.updateCollectUncollectIcons(false);
				}
				if (audioCategorySelectFragment != null) {
					audioCategorySelectFragment.refreshListView(audioEntry);
				}
				if (myCollectionFragment != null) {
					myCollectionFragment.removeAndRefresh(audioEntry);
				}
			}
		}
	}

	/**
	 * True for one second after the first back press. A second press inside that window quits.
	 */
	private boolean isQuit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isQuit == false) {
				isQuit = true;
				NorretiaUtils.ts(this, this.getResources().getString(R.string.double_click_quit_hint));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isQuit = false;
					}
				}, 1000);
				handled = true;
			} else {
				NorretiaSysApplication.getInstance().exit();
				System.exit(0);
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void updateDataSyncText(String text) {
		// Assumes the sync screen is still open; the static instance is not checked for null here.
		DataSyncActivity.activityInstance.updateText(text);
	}

	public void updateTimedList() {
		// The timed list lives on the category page, so nothing happens until that page has been
		// opened once.
		if (audioCategorySelectFragment != null) {
			audioCategorySelectFragment.updateTimedList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_BLUETOOTH_BOX is the one blueboxTip starts its confirm dialog with. OK
		// is the only result acted on for either request.
		if (NorretiaConstants.REQUEST_CODE_DIALOG_APP_UPDATE == requestCode) {
			if (NorretiaConstants.RESULT_CODE_DIALOG_OK_CLICK == resultCode) {
				// The download is started before the wait dialog is shown. Any result other than
				// OK leaves the app unchanged.
				appUpdater.downloadFile();
				appUpdater.showWaitDialog();
			}
		} else if (NorretiaConstants.REQUEST_CODE_BLUETOOTH_BOX == requestCode) {
			if (NorretiaConstants.RESULT_CODE_DIALOG_OK_CLICK == resultCode) {
				KaluControllerFacade.changeToCardMode();
			}
		}
	}

	/**
	 * Returns true only in the connected state. Otherwise it shows a warning dialog and returns
	 * false. Passing -1 lets the state choose the text: connecting gives device_connecting, and
	 * any other state gives close_connection.
	 */
	public boolean checkDeviceConnectionStatus(int dialogContentResId) {
		boolean connected;
		if (APP_STATUS_CONNECTED == connectionStatus) {
			connected = true;
		} else {
			Intent dialogIntent = new Intent();
			dialogIntent.setClass(this, NorretiaInfoDialog.class);
			Bundle bundle = new Bundle();
			bundle.putString("dialogTitle", this.getResources().getString(R.string.dialog_title_warning));
			if (dialogContentResId == -1) {
				if (connectionStatus == APP_STATUS_CONNECTING) {
					dialogContentResId = R.string.device_connecting;
				} else {
					dialogContentResId = R.string.close_connection;
				}
			}
			bundle.putString("dialogContent", this.getResources().getString(dialogContentResId));
			dialogIntent.putExtras(bundle);
			this.startActivity(dialogIntent);
			connected = false;
		}
		return connected;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the controller and the timed-list schedule along with this screen. The base
		// class unregisters broadcast receivers first.
		KaluControllerFacade.destroy();
		UpdateTimedListScheduler.stopSchedule();
	}

	/**
	 * The answer arrives in onActivityResult under REQUEST_CODE_BLUETOOTH_BOX, where OK switches
	 * the controller to card mode.
	 */
	public void blueboxTip() {
		Intent dialogIntent = new Intent();
		dialogIntent.setClass(this, NorretiaCommonConfirmDialog.class);
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", "温馨提示");
		bundle.putString("dialogContent", "当前正在使用蓝牙音箱，是否切换到卡鲁遥控器?");
		dialogIntent.putExtras(bundle);
		this.startActivityForResult(dialogIntent, NorretiaConstants.REQUEST_CODE_BLUETOOTH_BOX);
	}

	public void lostControl(int mode) {
		// Only mode 0 shows a notice, and any other mode does nothing.
		if(mode == 0){
			Intent dialogIntent = new Intent();
			dialogIntent.setClass(this, NorretiaInfoDialog.class);
			Bundle bundle = new Bundle();
			bundle.putString("dialogTitle", "提示");
			bundle.putString("dialogContent", "卡鲁已经切换到蓝牙音箱模式");
			dialogIntent.putExtras(bundle);
			this.startActivity(dialogIntent);
		}
	}
}
