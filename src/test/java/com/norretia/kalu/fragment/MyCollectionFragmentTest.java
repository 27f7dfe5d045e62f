/*
 * Tests favourites in several ways. It covers collecting and removing from the player controls and
 * the collection page, the three-second limit between favourite operations, and the hundred-entry
 * cap. It also checks that a favourite pressed on the speaker appears on every page and survives
 * in the cache. Phone.press and Phone.speaker carry the clicks and the speaker side, and
 * MusicListRegistry holds the app's favourite list.
 */
package com.norretia.kalu.fragment;

import android.view.View;
import android.widget.ListView;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionFragmentTest {

    private MainOptActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.start(true);
        main = Phone.connect();
    }

    private void press(int id) {
        Phone.press(main, id);
    }

    private List<Integer> collected() {
        return Phone.ids(main.findViewById(R.id.myCollectAudioList));
    }

    private static void allowNextFavouriteOp() throws Exception {
        // Setting the static last-operation time to -1 lets the next favourite operation pass the
        // three-second limit at once.
        Phone.set("com.norretia.device.kalu.KaluController", "LAST_FAVORITE_OP_TIME", -1L);
    }

    @Test
    public void collectsOnPlayControlOneOpEveryThreeSecondsAndTheCollectionPageListsPlaysAndRemoves() throws Exception {
        press(R.id.my_collection_btn);
        assertEquals(List.of(6), collected());
        press(R.id.play_ctrl_btn);
        // Playing makes track 5 current, so collecting adds 5 to favourite 6, which the speaker
        // already had.
        press(R.id.collect_this_audio);
        assertEquals(Set.of(5, 6), Phone.speaker.getFavourites());
        assertEquals(View.VISIBLE, main.findViewById(R.id.uncollect_this_audio).getVisibility());
        // Coming right after the collect, the removal is refused by the limit and the favourites
        // stay unchanged.
        press(R.id.uncollect_this_audio);
        assertEquals("您的操作过于频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(5, 6), Phone.speaker.getFavourites());

        press(R.id.my_collection_btn);
        // The new favourite is listed after the existing one.
        assertEquals(List.of(6, 5), collected());
        ListView list = main.findViewById(R.id.myCollectAudioList);
        View row = Phone.row(list, 0);
        list.performItemClick(row, 0, 0);
        row.findViewById(R.id.audio_list_audio_ctrl_btn).performClick();
        Phone.run(100);
        assertEquals(6, Phone.speaker.getCurrentTrack());

        allowNextFavouriteOp();
        row.findViewById(R.id.uncollect_this_audio).performClick();
        allowNextFavouriteOp();
        // Row 0 is fetched again because, after the first removal, the remaining favourite sits in
        // that position.
        Phone.row(list, 0).findViewById(R.id.uncollect_this_audio).performClick();
        assertTrue(Phone.speaker.getFavourites().isEmpty());
        assertTrue(collected().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.collect_frag_without_audio_hint_tv).getVisibility());
        assertTrue(MusicListRegistry.getFavoriteList().isEmpty());
    }

    @Test
    public void refusesAHundredAndFirstFavourite() {
        List<AudioEntry> favourites = MusicListRegistry.getFavoriteList();
        // Blank entries fill the registry's list to 100, so the press asks for a 101st.
        while (favourites.size() < 100) {
            favourites.add(new AudioEntry());
        }
        press(R.id.collect_this_audio);
        assertEquals("最多只能收藏100首歌曲.", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(6), Phone.speaker.getFavourites());
        // The collect button stays shown because nothing was added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.collect_this_audio).getVisibility());
    }

    @Test
    public void aFavouritePressedOnTheSpeakerShowsOnEveryPageAndSurvivesInTheCache() throws Exception {
        press(R.id.my_collection_btn);
        press(R.id.audio_category_select_btn);
        main.<android.view.ViewGroup>findViewById(R.id.audio_category_container).getChildAt(4).performClick();
        Phone.run(500);

        Phone.speaker.pressFavourite();
        Phone.run(100);
        assertEquals(List.of(6, 5), collected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.uncollect_this_audio).getVisibility());
        View row = Phone.row(main.findViewById(R.id.audioList), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.uncollect_this_audio).getVisibility());

        // After resetStatics and a new connection the registry still reports track 5 as a
        // favourite, so it was kept beyond the static state. A second press on the speaker then
        // removes it.
        Phone.resetStatics();
        Phone.connect();
        assertTrue(MusicListRegistry.isFavoriteAudio(5));

        Phone.speaker.pressFavourite();
        Phone.run(100);
        assertFalse(MusicListRegistry.isFavoriteAudio(5));
    }
}
