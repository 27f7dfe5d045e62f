/*
 * Drives a Bluetooth audio box through the Actions Bluz SDK and turns Parameter-coded actions into
 * SDK calls. init releases any earlier connection, builds the listeners, takes the device from
 * IBluzRegistry and creates the BluzManager, whose onReady handler installs the global listeners.
 * createMusicManager must follow once the BluzManager exists. Its onReady handler attaches the
 * music listeners and, the first time only, queries the device's update mark;
 * checkMarkForUpdateCallback then initializes the mode utility. action does nothing unless the
 * device is connected and in mode 1.
 */
package com.norretia.device.kalu;

import android.bluetooth.BluetoothDevice;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.NorretiaDeviceController;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.Response;
import com.norretia.device.kalu.listener.KaluOnConnectionListener;
import com.norretia.device.kalu.listener.KaluOnCustomCommandListener;
import com.norretia.device.kalu.listener.KaluOnDAEChangedListener;
import com.norretia.device.kalu.listener.KaluOnGlobalUIChangedListener;
import com.norretia.device.kalu.listener.KaluOnHotplugChangedListener;
import com.norretia.device.kalu.listener.KaluOnMessageListener;
import com.norretia.device.kalu.listener.KaluOnMusicEntryChangedListener;
import com.norretia.device.kalu.listener.KaluOnMusicUIChangedListener;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.IBluzRegistry;
import com.norretia.kalu.data.MusicListRegistry;
import com.norretia.kalu.utils.NorretiaUtils;

public class KaluController implements NorretiaDeviceController {

    /**
     * Taken from IBluzRegistry in init and set back to null by destroy; isConnect2Device treats
     * null as disconnected.
     */
    private IBluzDevice bluzDevice;

    /**
     * Holds whatever fetchIDCallback was given; on the checkMarkForUpdate path this is the
     * connected device's Bluetooth address.
     */
    private String firmwareId;
    /**
     * Set once the first music manager's onReady has sent the update-mark query. destroy does not
     * clear it, so a later music manager on this same instance skips the query.
     */
    private boolean musicManagerInit = false;

    private KaluModeUtil modeUtil;

    private MainOptActivity context;
    /**
     * Must be registered before init, because initListeners hands its current value to the two
     * music listeners.
     */
    private NorretiaDeviceCallback callback;
    private BluzManager bluzManager;
    private IMusicManager musicManager;

    /**
     * initListeners creates all seven listeners. The first five are attached in the BluzManager
     * onReady handler, and the two music ones in the MusicManager onReady handler.
     */
    private KaluOnCustomCommandListener kaluOnCustomCommandListener;
    private KaluOnMessageListener kaluOnMessageListener;
    private KaluOnHotplugChangedListener kaluOnHotplugChangedListener;
    private KaluOnGlobalUIChangedListener kaluOnGlobalUIChangedListener;
    private KaluOnDAEChangedListener kaluOnDAEChangedListener;
    private KaluOnMusicUIChangedListener kaluOnMusicUIChangedListener;
    private KaluOnMusicEntryChangedListener kaluOnMusicEntryChangedListener;

    public KaluController() {
    }

    /**
     * Returns true whenever it returns at all. Failures surface as a NorretiaDeviceException from
     * destroy or as runtime exceptions.
     */
    public boolean init(MainOptActivity context, BluetoothDevice device) throws NorretiaDeviceException {
        // Tears down any device and manager left from an earlier init on this instance before the
        // fields are reused.
        destroy();

        this.context = context;
        this.modeUtil = new KaluModeUtil(this);
        // Built before createBluzManager, so the onReady handler finds non-null listeners to
        // attach.
        initListeners();

        bluzDevice = IBluzRegistry.getBluzDevice(context);
        IBluzRegistry.registerController(this);
        this.getContext().updateTitleStatus(
                this.getContext().getResources().getString(R.string.device_connected)
        );

        createBluzManager();

        return true;
    }

    private void initListeners() {
        kaluOnCustomCommandListener = new KaluOnCustomCommandListener(this);
        kaluOnMessageListener = new KaluOnMessageListener();
        kaluOnHotplugChangedListener = new KaluOnHotplugChangedListener();
        kaluOnGlobalUIChangedListener = new KaluOnGlobalUIChangedListener(this);
        kaluOnDAEChangedListener = new KaluOnDAEChangedListener();
        // These two capture the callback as it is at this moment, so a registerCallback call made
        // after init does not reach them.
        kaluOnMusicUIChangedListener = new KaluOnMusicUIChangedListener(this.callback);
        kaluOnMusicEntryChangedListener = new KaluOnMusicEntryChangedListener(this.callback);
    }

    /**
     * Each release is wrapped so that a Throwable from the SDK does not stop the rest of the
     * teardown. The fields are then nulled, so a second call does nothing. context, callback and
     * modeUtil are kept.
     */
    public void destroy() throws NorretiaDeviceException {
        if (bluzDevice != null) {
            if (bluzDevice.getConnectedDevice() != null) {
                // Disconnects before releasing, and only when a device is actually connected.
                bluzDevice.disconnect(bluzDevice.getConnectedDevice());
            }

            try {
                bluzDevice.release();
            } catch (Throwable e) {
                // Ignore
            }
            bluzDevice = null;
        }

        if (bluzManager != null) {
            try {
                bluzManager.release();
            } catch (Throwable e) {
                // Ignore
            }
            bluzManager = null;
        }

        // The music manager is only dropped here, with no release call.
        if (musicManager != null) {
            musicManager = null;
        }
    }

    public boolean isConnect2Device() {
        return bluzDevice != null && bluzDevice.getConnectedDevice() != null;
    }

    @Override
    public Response action(Parameter parameter) throws NorretiaDeviceException {
        // Checked first; when it is false, the action code is never looked at.
        final boolean connStatus = context.checkDeviceConnectionStatus(R.string.warning_info_when_disconnected);

        Response response;

        if (!connStatus) {
            // The value carries a connection-error message for the caller.
            response = Response.failWithValue("连接异常");
        } else {
            // 只有在卡模式下才能控制
            if (1 != KaluModeUtil.getCurrentMode()) {
                // Any mode other than 1, which is the mode changeToCardMode sets, shows the
                // activity's tip and fails without dispatching.
                context.blueboxTip();
                response = Response.fail();
            } else {
                // Starts as success, and only the favorite actions replace it. Volume, playback
                // and select calls, and any unknown action code, therefore report success whatever
                // the device does.
                response = Response.success();

                switch (parameter.getActionCode()) {
                    case KaluConstant.ACTION_ADJUST_VOLUME:
                        adjustVolume((Integer) parameter.getParamObject());
                        break;
                    case KaluConstant.ACTION_CONTROL_PLAY:
                        play();
                        break;
                    case KaluConstant.ACTION_CONTROL_PAUSE:
                        pause();
                        break;
                    case KaluConstant.ACTION_CONTROL_NEXT:
                        next();
                        break;
                    case KaluConstant.ACTION_CONTROL_PREV:
                        prev();
                        break;
                    case KaluConstant.ACTION_CONTROL_SELECT:
                        // SELECT expects an Object[] of {Integer musicId, String category}, the
                        // layout that the facade's play(int, String) builds. Any other shape
                        // throws ClassCastException or ArrayIndexOutOfBoundsException.
                        Object[] arr = (Object[]) parameter.getParamObject();
                        select((Integer) arr[0], (String) arr[1]);
                        break;
                    case KaluConstant.ACTION_CONTROL_ADD_FAVORITE:
                        response = addFavorite((AudioEntry) parameter.getParamObject());
                        break;
                    case KaluConstant.ACTION_CONTROL_REMOVE_FAVORITE:
                        response = removeFavorite((AudioEntry) parameter.getParamObject());
                        break;
                }
            }
        }

        return response;
    }

    /**
     * Sends the favorite command with first argument 1 and the entry id, then mirrors the change
     * in MusicListRegistry; removeFavorite does the same with 0. A throttled call sends nothing
     * and fails.
     */
    private Response addFavorite(AudioEntry audioEntry) {
        Response response;
        if (!canDoFavoriteOp()) {
            response = Response.fail();
        } else {
            bluzManager.sendCustomCommand(
                    KaluConstant.COMMAND_KEY_FAVORITE_OP,
                    1,
                    audioEntry.getId(),
                    null
            );

            MusicListRegistry.addToFavorite(audioEntry);

            response = Response.success();
        }

        return response;
    }

    private Response removeFavorite(AudioEntry audioEntry) {
        Response response;
        if (!canDoFavoriteOp()) {
            response = Response.fail();
        } else {
            bluzManager.sendCustomCommand(
                    KaluConstant.COMMAND_KEY_FAVORITE_OP,
                    0,
                    audioEntry.getId(),
                    null
            );

            MusicListRegistry.removeFavorite(audioEntry);

            response = Response.success();
        }

        return response;
    }

    /**
     * Static, so every controller instance shares the throttle and it survives a facade re-init.
     * The initial -1 lets the first call pass.
     */
    private static long LAST_FAVORITE_OP_TIME = -1;
    private static long FAVORITE_OP_INTERVAL = 3000;

    /**
     * Worked case: a call at 10000 ms passes. A call at 12000 comes 2000 ms later, under the 3000
     * ms interval, so it is refused with a toast. The time is stored even on refusal, so a call at
     * 14500 is refused again (2500 ms), and one at 17600 passes.
     */
    private synchronized boolean canDoFavoriteOp() {
        final long now = System.currentTimeMillis();

        boolean result = true;
        if (now - LAST_FAVORITE_OP_TIME < FAVORITE_OP_INTERVAL) {
            NorretiaUtils.ts(context, "您的操作过于频繁，请稍后再试");
            result = false;
        }
        LAST_FAVORITE_OP_TIME = now;
        return result;
    }

    /**
     * KaluModeUtil.getCategoryParameter converts the category string into the command's second
     * argument.
     */
    private void select(int musicId, String category) {
        // 1. 播放列表歌曲
        bluzManager.sendCustomCommand(
                KaluConstant.COMMAND_KEY_PLAY_MUSIC,
                musicId,
                KaluModeUtil.getCategoryParameter(category),
                null
        );
    }

    /**
     * play, pause, next and prev need createMusicManager to have run; musicManager is null before
     * that and after destroy.
     */
    private void play() {
        musicManager.play();
    }

    private void pause() {
        musicManager.pause();
    }

    private void next() {
        musicManager.next();
    }

    private void prev() {
        musicManager.previous();
    }

    /**
     * Goes through bluzManager rather than the music manager, so it only needs the BluzManager to
     * exist.
     */
    private void adjustVolume(int volumeValue) {
        bluzManager.setVolume(volumeValue);
    }

    @Override
    public void registerCallback(NorretiaDeviceCallback callback) {
        this.callback = callback;
    }

    /* 1. 创建BzManager */
    public void createBluzManager() {
        // The handler runs only when the SDK reports the manager ready; until then, none of the
        // listeners below are attached.
        this.bluzManager = new BluzManager(
                context,
                bluzDevice,
                new BluzManagerData.OnManagerReadyListener() {
                    @Override
                    public void onReady() {
                        // 1. 设置BluzManager默认信息
                        bluzManager.setSystemTime();
                        bluzManager.setForeground(true);

                        // 3. 初始化监听器
                        bluzManager.setOnMessageListener(kaluOnMessageListener);
                        bluzManager.setOnHotplugChangedListener(kaluOnHotplugChangedListener);
                        bluzManager.setOnGlobalUIChangedListener(kaluOnGlobalUIChangedListener);
                        bluzManager.setOnDAEChangedListener(kaluOnDAEChangedListener);
                        // 用户自定义命令处理
                        bluzManager.setOnCustomCommandListener(kaluOnCustomCommandListener);
                    }
                }
        );
    }

    /* 2. 创建MusicManager */
    public void createMusicManager() {
        // Requires createBluzManager to have run first, since this dereferences bluzManager.
        this.musicManager = this.bluzManager.getMusicManager(
                new BluzManagerData.OnManagerReadyListener() {
                    @Override
                    public void onReady() {
                        musicManager.setOnMusicUIChangedListener(kaluOnMusicUIChangedListener);
                        musicManager.setOnMusicEntryChangedListener(kaluOnMusicEntryChangedListener);
                        // 2. 初始化播放模式
                        musicManager.setLoopMode(0);
                        // 只在首次生成musicManager时获取音乐数据
                        if (!musicManagerInit) {
                            /* 1. 初始化列表 */
                            checkMarkForUpdate();
                            musicManagerInit = true;
                        }
                    }
                }
        );
    }

    private void checkMarkForUpdate() {
        // Throws NullPointerException if no device is connected at this point. The address becomes
        // the firmwareId.
        String address = bluzDevice.getConnectedDevice().getAddress();
        fetchIDCallback(address);
    }

    /**
     * Stores the id, then asks the device for its update mark with zero arguments;
     * checkMarkForUpdateCallback is the public method that takes the answer.
     */
    public void fetchIDCallback(String firmwareId) {
        this.firmwareId = firmwareId;
        bluzManager.sendCustomCommand(KaluConstant.COMMAND_KEY_GET_MARK_FOR_UPDATE, 0, 0, null);
    }

    /**
     * The flag passes straight through: true calls modeUtil.init(true) and false calls
     * modeUtil.init(false).
     */
    public void checkMarkForUpdateCallback(boolean needToUpdate) {
        if (needToUpdate) {
            modeUtil.init(true);
        } else {
            modeUtil.init(false);
        }
    }

    public MainOptActivity getContext() {
        return context;
    }

    public NorretiaDeviceCallback getCallback() {
        return callback;
    }

    public KaluModeUtil getModeUtil() {
        return modeUtil;
    }

    public BluzManager getBluzManager() {
        return this.bluzManager;
    }

    public IMusicManager getMusicManager() {
        return this.musicManager;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public void changeMode(int mode) {
        // Does nothing before init has created the BluzManager or after destroy.
        if (bluzManager != null) {
            bluzManager.setMode(mode);
        }
    }

    public void disconnected(BluetoothDevice device) {

        // A new KaluOnConnectionListener is built for each call and given this controller, so no
        // listener instance is reused between disconnects.
        KaluOnConnectionListener kaluOnConnectionListener = new KaluOnConnectionListener(this);
        kaluOnConnectionListener.onDisconnected(device);

    }

}
