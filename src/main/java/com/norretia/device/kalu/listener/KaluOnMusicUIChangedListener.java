/*
 * Forwards the device's playback state to a NorretiaDeviceCallback under the music-state-changed
 * key, as "T" when playing and "F" otherwise. Loop changes are ignored.
 */
package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;
import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.kalu.KaluConstant;

public class KaluOnMusicUIChangedListener implements BluzManagerData.OnMusicUIChangedListener {

    private NorretiaDeviceCallback callback;

    public KaluOnMusicUIChangedListener(NorretiaDeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoopChanged(int loop) {
    }

    /**
     * Called when the playback state is changed.
     *
     * @param state the state value
     */
    @Override
    public void onStateChanged(int state) {
        boolean status = false;
        // Only state 1 counts as playing; -1, 2, 3 and any other value report "F".
        switch (state) {
            case 1:
                status = true;
                break;
            case -1:
            case 2:
            case 3:
            default:
                status = false;
                break;
        }

        // The flag goes out as the string "T" or "F", not a boolean, in the same form as the
        // volume callback's mute suffix.
        Parameter p = new Parameter(KaluConstant.CALLBACK_MUSIC_STATE_CHANGED, status ? "T" : "F");
        // A failing callback is ignored, so a lost state update is neither retried nor reported.
        try {
            callback.action(p);
        } catch (NorretiaDeviceException e) {
        }
    }

}
