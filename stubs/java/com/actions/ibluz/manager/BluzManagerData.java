/*
 * Stand-in for the speaker SDK's data and listener types (com.actions.ibluz.manager.BluzManagerData):
 * only the members the app calls.
 */
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnCustomCommandListener {
        void onReady(int command, int status, int length, byte[] data);
    }

    public interface OnGlobalUIChangedListener {
        void onVolumeChanged(int volume, boolean mute);

        void onModeChanged(int mode);

        void onEQChanged(int eq);

        void onBatteryChanged(int battery, boolean charging);
    }

    public interface OnDAEChangedListener {
        void onDAEModeChanged(int mode);

        void onDAEOptionChanged(int option);
    }

    public interface OnHotplugChangedListener {
        void onUhostChanged(boolean in);

        void onLineinChanged(boolean in);

        void onCardChanged(boolean in);
    }

    public interface CallbackListener {
        void onReceive(int value);

        void onPositive();

        void onNegative();
    }

    public interface OnMessageListener {
        void onToast(int messageId);

        void onDialog(int title, int content, CallbackListener listener);

        void onCancel();
    }

    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loop);

        void onStateChanged(int state);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    /** The track the speaker is on. */
    public static class MusicEntry {
        public int index;
    }

    /** One entry of the speaker's play list. */
    public static class PListEntry {
        public int index;
        public String name;
        public String title;
        public String album;
    }
}
