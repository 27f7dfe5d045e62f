/*
 * Uses the library's dialog callback as a favorite toggle. The two arguments form a 16-bit value
 * whose top bit picks add or remove and whose low bits give the audio id. The entry is looked up
 * and updated in MusicListRegistry, then the activity's icon is refreshed. registerActivity must
 * run before any dialog arrives, because the activity is read from a static field.
 */
package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry;

public class KaluOnMessageListener implements BluzManagerData.OnMessageListener {

    private static MainOptActivity mainOptActivity;

    @Override
    public void onToast(int messageId) {
    }

    @Override
    public void onDialog(int title, int content, final BluzManagerData.CallbackListener listenerOk) {
        // bit 15 set means the audio was added to favorites, the lower bits hold the audio id
        long data = ((title & 0xFF) << 8) + (content & 0xFF);
        if (data >> 15 == 1) {
            int audioId = (int) (data - 0x8000);
            addFavorite(audioId);

        } else {
            int audioId = (int) data;
            removeFavorite(audioId);
        }

    }

    @Override
    public void onCancel() {
    }

    private void addFavorite(int id) {
        AudioEntry entry = MusicListRegistry.getMusicByIdFromEntryMap(id);
        MusicListRegistry.addToFavorite(entry);
        mainOptActivity.updateAudioEntryCollectIcon(8000, entry);
    }

    private void removeFavorite(int id) {
        AudioEntry entry = MusicListRegistry.getMusicByIdFromEntryMap(id);
        MusicListRegistry.removeFavorite(entry);
        mainOptActivity.updateAudioEntryUnCollectIcon(8000, entry);
    }

    public static void registerActivity(MainOptActivity activity) {
        mainOptActivity = activity;
    }
}
