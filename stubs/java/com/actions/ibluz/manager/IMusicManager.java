/*
 * Stand-in for the speaker SDK's music manager interface (com.actions.ibluz.manager.IMusicManager):
 * only the members the app calls.
 */
package com.actions.ibluz.manager;

public interface IMusicManager {

    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    void setLoopMode(int mode);

    int getPListSize();

    /** Serves count entries of the play list from the 1-based position start. */
    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void play();

    void pause();

    void next();

    void previous();
}
