/*
 * Stand-in for the story speaker itself, behind the SDK stand-ins of com.actions.ibluz: its tracks,
 * timed (精选) periods, favourites and update mark come from a small JSON data file (the system
 * property kalu.speaker.data, else stubs/speaker.json), and every answer is computed from that
 * content and from what the app's commands change. The public press/switch/drop methods are the
 * speaker's own buttons and radio, for the start run and the tests.
 */
package com.actions.ibluz.manager;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StandInSpeaker {

    public static final String DATA_PROPERTY = "kalu.speaker.data";

    /** The speaker's folders, in the order of its index array. */
    private static final String[] FOLDERS = {"时间", "故事", "唱歌", "习惯", "地球", "博士", "卫士", "用户内容库"};

    /** How long the speaker takes to answer over the air. */
    private static final long LATENCY_MS = 20;

    private static StandInSpeaker current;

    /** A connector with a live link to the speaker. */
    public interface Link {
        void linkDown();
    }

    private final List<JSONArray> tracks = new ArrayList<>();
    private final List<JSONArray> periods = new ArrayList<>();
    private final Set<Integer> favourites = new LinkedHashSet<>();
    private final List<Link> links = new ArrayList<>();
    private final List<BluzManager> managers = new ArrayList<>();
    private boolean updateMark;
    private int mode;
    private int volume;
    private int currentTrack;
    private boolean playing;
    private int connectionErrors;
    private int connectionErrorState;

    private StandInSpeaker(JSONObject data) throws JSONException {
        JSONArray list = data.getJSONArray("tracks");
        for (int i = 0; i < list.length(); i++) {
            tracks.add(list.getJSONArray(i));
        }
        list = data.getJSONArray("periods");
        for (int i = 0; i < list.length(); i++) {
            periods.add(list.getJSONArray(i));
        }
        list = data.getJSONArray("favourites");
        for (int i = 0; i < list.length(); i++) {
            favourites.add(list.getInt(i));
        }
        updateMark = data.getBoolean("updateMark");
        mode = data.getInt("mode");
        volume = data.getInt("volume");
        currentTrack = data.getInt("current");
    }

    /** Switches the speaker on with the content of the given data file. */
    public static StandInSpeaker load(String path) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            current = new StandInSpeaker(new JSONObject(text));
            return current;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("speaker data " + path + ": " + e.getMessage(), e);
        }
    }

    public static StandInSpeaker current() {
        if (current == null) {
            load(System.getProperty(DATA_PROPERTY, "stubs/speaker.json"));
        }
        return current;
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, LATENCY_MS);
    }

    // ---- the speaker's own buttons and radio ----

    public void pressVolume(int volume) {
        setVolume(volume);
    }

    public void pressPlayPause() {
        setPlaying(!playing);
    }

    /** The favourite button: toggles the current track and tells the app through onDialog. */
    public void pressFavourite() {
        boolean added = favourites.add(currentTrack);
        if (!added) {
            favourites.remove(currentTrack);
        }
        int value = (added ? 0x8000 : 0) | currentTrack;
        for (BluzManager manager : new ArrayList<>(managers)) {
            manager.favouriteDialog(value >> 8, value & 0xFF, new BluzManagerData.CallbackListener() {
                // The speaker shows the dialog on its own display; the app's answer changes nothing.
                public void onReceive(int value) {
                }

                public void onPositive() {
                }

                public void onNegative() {
                }
            });
        }
    }

    public void switchMode(int mode) {
        setMode(mode);
    }

    /** The link is lost (out of range or switched off): every connector is disconnected. */
    public void dropLink() {
        for (Link link : new ArrayList<>(links)) {
            link.linkDown();
        }
    }

    /** The next connection attempts fail with the given state (4 link error, 14 data error). */
    public void failConnections(int times, int state) {
        connectionErrors = times;
        connectionErrorState = state;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getVolume() {
        return volume;
    }

    public int getMode() {
        return mode;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public Set<Integer> getFavourites() {
        return favourites;
    }

    public boolean hasUpdateMark() {
        return updateMark;
    }

    // ---- what the SDK stand-ins ask of it ----

    public int takeConnectionError() {
        if (connectionErrors == 0) {
            return 0;
        }
        connectionErrors--;
        return connectionErrorState;
    }

    public void linkUp(Link link) {
        links.add(link);
    }

    public void linkDown(Link link) {
        links.remove(link);
    }

    void attach(BluzManager manager) {
        managers.add(manager);
    }

    void detach(BluzManager manager) {
        managers.remove(manager);
    }

    int getTrackCount() {
        return tracks.size();
    }

    int getPlayState() {
        return playing ? 1 : 2;
    }

    /** Play list entries from the 1-based position start. */
    List<BluzManagerData.PListEntry> getTracks(int start, int count) {
        List<BluzManagerData.PListEntry> entries = new ArrayList<>();
        for (int i = start - 1; i < Math.min(tracks.size(), start - 1 + count); i++) {
            JSONArray track = tracks.get(i);
            BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
            entry.index = track.optInt(0);
            entry.name = track.optString(1);
            entry.title = track.optString(2);
            entry.album = track.optString(3);
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Answers a query (group 3): 129 the [first, last] track ids of each folder (first > last when
     * empty), 130 the [first, last] ids of each timed period, 131 each period's start and end hour
     * as one byte each, 132 the favourite ids, 133 nothing (the mark is in the status).
     */
    byte[] query(int code) {
        List<Integer> values = new ArrayList<>();
        if (code == 129) {
            for (String folder : FOLDERS) {
                int first = Integer.MAX_VALUE;
                int last = 0;
                for (JSONArray track : tracks) {
                    if (folder.equals(folderOf(track.optString(3)))) {
                        first = Math.min(first, track.optInt(0));
                        last = Math.max(last, track.optInt(0));
                    }
                }
                values.add(first == Integer.MAX_VALUE ? 1 : first);
                values.add(first == Integer.MAX_VALUE ? 0 : last);
            }
        } else if (code == 130 || code == 131) {
            int offset = code == 130 ? 2 : 0;
            for (JSONArray period : periods) {
                values.add(period.optInt(offset));
                values.add(period.optInt(offset + 1));
            }
            if (code == 131) {
                byte[] hours = new byte[values.size()];
                for (int i = 0; i < hours.length; i++) {
                    hours[i] = (byte) (int) values.get(i);
                }
                return hours;
            }
        } else if (code == 132) {
            values.addAll(favourites);
        }
        byte[] shorts = new byte[values.size() * 2];
        for (int i = 0; i < values.size(); i++) {
            shorts[2 * i] = (byte) (values.get(i) & 0xFF);
            shorts[2 * i + 1] = (byte) ((values.get(i) >> 8) & 0xFF);
        }
        return shorts;
    }

    /** Carries out a command (group 4): 129 favourite add (1) or remove (0), 130 clear the update mark, 131 play a track. */
    void command(int code, int arg1, int arg2) {
        if (code == 129) {
            if (arg1 == 1) {
                favourites.add(arg2);
            } else {
                favourites.remove(arg2);
            }
        } else if (code == 130) {
            updateMark = false;
        } else if (code == 131) {
            currentTrack = arg1;
            trackChanged();
            setPlaying(true);
        }
    }

    void setVolume(int volume) {
        this.volume = volume;
        for (BluzManager manager : managers) {
            manager.volumeChanged(volume);
        }
    }

    void setMode(int mode) {
        this.mode = mode;
        for (BluzManager manager : managers) {
            manager.modeChanged(mode);
        }
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
        for (BluzManager manager : managers) {
            manager.stateChanged(getPlayState());
        }
    }

    /** Moves to the next (1) or previous (-1) track of the play list, wrapping at its ends. */
    void skip(int step) {
        int position = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).optInt(0) == currentTrack) {
                position = i;
            }
        }
        position = (position + step + tracks.size()) % tracks.size();
        currentTrack = tracks.get(position).optInt(0);
        trackChanged();
    }

    private void trackChanged() {
        for (BluzManager manager : managers) {
            manager.trackChanged(currentTrack);
        }
    }

    private static String folderOf(String album) {
        for (String folder : FOLDERS) {
            if (album.contains(folder)) {
                return folder;
            }
        }
        return FOLDERS[FOLDERS.length - 1];
    }
}
