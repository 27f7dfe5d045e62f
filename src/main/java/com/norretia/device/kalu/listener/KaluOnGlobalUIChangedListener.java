package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;
import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.kalu.KaluConstant;
import com.norretia.device.kalu.KaluController;
import com.norretia.device.kalu.KaluModeUtil;

public class KaluOnGlobalUIChangedListener implements BluzManagerData.OnGlobalUIChangedListener {

    /**
     * Static, so it is shared by every instance; it stays false until initFinish is called and is
     * never reset here.
     */
    private static boolean init = false;

    private KaluController controller;
    private NorretiaDeviceCallback callback;

    public KaluOnGlobalUIChangedListener(KaluController controller) {
        this.controller = controller;
        this.callback = controller.getCallback();
    }

    /**
     * Called when the device's volume is changed.
     *
     * @param volume the volume value
     * @param mute   the mute state
     */
    @Override
    public void onVolumeChanged(int volume, boolean mute) {
        Parameter p = new Parameter(KaluConstant.CALLBACK_VOLUME_CHANGED);
        // Sends volume and mute as one string, e.g. volume 12 muted becomes "12_T".
        p.setParamObject(volume + "_" + (mute ? "T" : "F"));
        try {
            // Callback errors are ignored so the device event is not interrupted.
            callback.action(p);
        } catch (NorretiaDeviceException e) {
        }
    }

    /**
     * Called when the device's mode is changed.
     *
     * @param mode the latest mode
     */
    @Override
    public void onModeChanged(int mode) {

        // 存储当前模式
        KaluModeUtil.setCurrentMode(mode);

        // Until initFinish, every mode change creates the music manager again and forces mode 1.
        // After it, any mode other than 1 is reported as a loss of control.
        if (!init) {

            controller.createMusicManager();

            if (1 != mode) {
                controller.changeMode(1);
            }
        } else {
            if (1 != mode) {
                controller.getContext().lostControl(mode);
            }
        }
    }


    /**
     * Called when the device's EQ is changed.
     *
     * @param eq the latest EQ
     */
    @Override
    public void onEQChanged(int eq) {
    }


    /**
     * Called when the device's battery is changed
     *
     * @param battery  the battery level
     * @param charging <tt>true</tt> if the device is in charging.
     */
    @Override
    public void onBatteryChanged(int battery, boolean charging) {
    }

    public static void initFinish() {
        init = true;
    }
}
