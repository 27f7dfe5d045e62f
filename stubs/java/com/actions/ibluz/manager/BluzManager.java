/*
 * Stand-in for the speaker SDK's manager (com.actions.ibluz.manager.BluzManager): only the members
 * the app calls. Commands go to the stand-in speaker (StandInSpeaker), and its answers and changes
 * come back through the listeners, on the main looper, as the real SDK's do.
 */
package com.actions.ibluz.manager;

import android.content.Context;

import com.actions.ibluz.factory.IBluzDevice;

import java.util.List;

public class BluzManager {

    private final StandInSpeaker speaker;
    private BluzManagerData.OnGlobalUIChangedListener globalListener;
    private BluzManagerData.OnMessageListener messageListener;
    private BluzManagerData.OnCustomCommandListener commandListener;
    private Music music;

    /** Ready once it reaches the speaker, which needs the device's link to be up. */
    public BluzManager(Context context, final IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        speaker = StandInSpeaker.current();
        speaker.attach(this);
        StandInSpeaker.post(() -> {
            if (device.getConnectedDevice() != null) {
                listener.onReady();
            }
        });
    }

    /** One distinct key per (group, code) pair: the group in the high half, the code in the low. */
    public static int buildKey(int group, int code) {
        return (group << 16) | (code & 0xFFFF);
    }

    /** The stand-in speaker has no clock, no foreground state, no plug-in ports and no DAE: these settings change nothing. */
    public void setSystemTime() {
    }

    public void setForeground(boolean foreground) {
    }

    /** A new listener is told the speaker's current volume and mode. */
    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            volumeChanged(speaker.getVolume());
            modeChanged(speaker.getMode());
        }
    }

    public void setOnMessageListener(BluzManagerData.OnMessageListener listener) {
        messageListener = listener;
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        commandListener = listener;
    }

    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
    }

    public void setOnDAEChangedListener(BluzManagerData.OnDAEChangedListener listener) {
    }

    /**
     * Group 3 asks for data and is answered under group 5 with the same code; group 4 changes the
     * speaker and is not answered.
     */
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        final int group = key >>> 16;
        final int code = key & 0xFFFF;
        if (group == 3) {
            final byte[] answer = speaker.query(code);
            final int status = code == 133 && !speaker.hasUpdateMark() ? 1 : 0;
            StandInSpeaker.post(() -> {
                if (commandListener != null) {
                    commandListener.onReady(buildKey(5, code), status, answer.length, answer);
                }
            });
        } else if (group == 4) {
            speaker.command(code, arg1, arg2);
        }
    }

    public void setVolume(int volume) {
        speaker.setVolume(volume);
    }

    public void setMode(int mode) {
        speaker.setMode(mode);
    }

    public void release() {
        speaker.detach(this);
        globalListener = null;
        messageListener = null;
        commandListener = null;
        music = null;
    }

    public IMusicManager getMusicManager(final BluzManagerData.OnManagerReadyListener listener) {
        music = new Music();
        StandInSpeaker.post(listener::onReady);
        return music;
    }

    void volumeChanged(final int volume) {
        StandInSpeaker.post(() -> {
            if (globalListener != null) {
                globalListener.onVolumeChanged(volume, false);
            }
        });
    }

    void modeChanged(final int mode) {
        StandInSpeaker.post(() -> {
            if (globalListener != null) {
                globalListener.onModeChanged(mode);
            }
        });
    }

    void favouriteDialog(final int title, final int content, final BluzManagerData.CallbackListener callback) {
        StandInSpeaker.post(() -> {
            if (messageListener != null) {
                messageListener.onDialog(title, content, callback);
            }
        });
    }

    void trackChanged(final int index) {
        final Music target = music;
        StandInSpeaker.post(() -> {
            if (target != null && target == music && target.entryListener != null) {
                BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
                entry.index = index;
                target.entryListener.onChanged(entry);
            }
        });
    }

    void stateChanged(final int state) {
        final Music target = music;
        StandInSpeaker.post(() -> {
            if (target != null && target == music && target.uiListener != null) {
                target.uiListener.onStateChanged(state);
            }
        });
    }

    /** The music manager: a new listener is told the current state and track. */
    private class Music implements IMusicManager {

        private BluzManagerData.OnMusicUIChangedListener uiListener;
        private BluzManagerData.OnMusicEntryChangedListener entryListener;

        @Override
        public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
            uiListener = listener;
            stateChanged(speaker.getPlayState());
        }

        @Override
        public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
            entryListener = listener;
            trackChanged(speaker.getCurrentTrack());
        }

        /** The stand-in speaker plays one track at a time and has no loop modes. */
        @Override
        public void setLoopMode(int mode) {
        }

        @Override
        public int getPListSize() {
            return speaker.getTrackCount();
        }

        @Override
        public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
            final List<BluzManagerData.PListEntry> entries = speaker.getTracks(start, count);
            StandInSpeaker.post(() -> listener.onReady(entries));
        }

        @Override
        public void play() {
            speaker.setPlaying(true);
        }

        @Override
        public void pause() {
            speaker.setPlaying(false);
        }

        @Override
        public void next() {
            speaker.skip(1);
        }

        @Override
        public void previous() {
            speaker.skip(-1);
        }
    }
}
