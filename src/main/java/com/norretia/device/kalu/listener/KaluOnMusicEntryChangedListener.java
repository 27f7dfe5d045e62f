package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;
import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.kalu.KaluConstant;
import com.norretia.kalu.bean.AudioEntry;

public class KaluOnMusicEntryChangedListener implements BluzManagerData.OnMusicEntryChangedListener {

    private NorretiaDeviceCallback callback;

    public KaluOnMusicEntryChangedListener(NorretiaDeviceCallback callback) {
        this.callback = callback;
    }

    /**
     * Called when the current music's entry is changed.
     *
     * @param entry the latest entry
     */
    @Override
    public void onChanged(BluzManagerData.MusicEntry entry) {

        // Only the entry index is forwarded, as the audio id. Callback errors are ignored.
        AudioEntry ae = new AudioEntry();
        ae.setId(entry.index);

        Parameter p = new Parameter(KaluConstant.CALLBACK_MUSIC_CHANGED, ae);
        try {
            callback.action(p);
        } catch (NorretiaDeviceException e) {
        }
    }

}
