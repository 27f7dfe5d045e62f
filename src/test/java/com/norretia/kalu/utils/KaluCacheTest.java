/*
 * Robolectric tests of KaluCache's per-speaker lists. cache() stores, for the name "speaker", one
 * timed period holding a one-entry list whose id is the period's start hour, plus lists under
 * modes 20 and 25 that both hold entry 5. The tests check which hours a period covers, since mode
 * 1 reads the list for the current hour. They also check that a stored cache is read back after
 * Phone.resetStatics, which the second test treats as a new process.
 */
package com.norretia.kalu.utils;

import com.norretia.kalu.Phone;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.bean.TimePeriod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class KaluCacheTest {

    private static List<AudioEntry> list(int id) {
        AudioEntry entry = new AudioEntry();
        // The id is the marker the tests check: timed lists carry their start hour and the mode
        // lists carry 5.
        entry.setId(id);
        entry.setName("track " + id);
        return List.of(entry);
    }

    private static KaluCache.KaluCacheInstance cache(int start, int end) {
        Map<TimePeriod, List<AudioEntry>> timed = new HashMap<>();
        timed.put(new TimePeriod(start, end), list(start));
        Map<Integer, List<AudioEntry>> lists = new HashMap<>();
        lists.put(20, list(5));
        lists.put(25, list(5));
        return KaluCache.cache("speaker", lists, timed);
    }

    @Test
    public void aTimedPeriodCoversItsStartHourButNotItsEndHour() throws Exception {
        Phone.resetStatics();
        KaluCache.registerContext(RuntimeEnvironment.getApplication());
        // Worked case at hour 14: period 14–15 covers it and mode 1 gives entry 14; 13–14 ends at
        // the current hour and 15–16 starts after it, so both give null.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour, cache(hour, hour + 1).getMusicListByMode(1).get(0).getId());
        assertNull(cache(hour - 1, hour).getMusicListByMode(1));
        assertNull(cache(hour + 1, hour + 2).getMusicListByMode(1));
    }

    @Test
    public void aStoredCacheIsReadBackInANewProcess() throws Exception {
        Phone.resetStatics();
        KaluCache.registerContext(RuntimeEnvironment.getApplication());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Built only for its stored effect; the returned instance is dropped before the reset.
        cache(hour, hour + 1);

        Phone.resetStatics();
        // Looked up by name after the reset, so every value below must come from what cache()
        // stored, not from the earlier instance.
        KaluCache.KaluCacheInstance read = KaluCache.getKaluCache(RuntimeEnvironment.getApplication(), "speaker");
        assertEquals("track 5", read.getMusicById(5).getName());
        assertEquals(list(5), read.getMusicListByMode(25));
        assertEquals(hour, read.getTimedMusicListByCurrentTime().get(0).getId());
        Phone.resetStatics();
        // A speaker name that was never cached gives null, not an empty store.
        assertNull(KaluCache.getKaluCache(RuntimeEnvironment.getApplication(), "another speaker"));
    }
}
