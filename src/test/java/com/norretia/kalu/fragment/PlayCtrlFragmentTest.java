/*
 * Robolectric tests of the play-control screen of MainOptActivity against the speaker reached
 * through Phone. Each test gets a freshly started phone and connected activity from setUp. It then
 * presses screen buttons through Phone.press and checks both what the screen shows and what
 * Phone.speaker reports: track name, category image, which of play and pause is visible, and the
 * volume bar. The last test works the other way round: it changes the speaker directly and checks
 * that the screen follows once Phone.run has let time pass.
 */
package com.norretia.kalu.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayCtrlFragmentTest {

    private MainOptActivity main;

    /**
     * Runs before every test, so no play state, track or volume carries over from one test to the
     * next; the helpers below all read from the main set here.
     */
    @Before
    public void setUp() throws Exception {
        Phone.start(true);
        main = Phone.connect();
    }

    private void press(int id) {
        Phone.press(main, id);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private String trackName() {
        return ((TextView) main.findViewById(R.id.current_audio_name)).getText().toString();
    }

    @Test
    public void showsTheCurrentTrackAndPlaysPausesAndSkipsOnTheSpeaker() {
        // The starting track and its category image come from the connected speaker, before any
        // button is pressed.
        assertEquals("小红帽", trackName());
        ImageView image = main.findViewById(R.id.current_audio_category);
        assertEquals(R.drawable.jianggushi_l, shadowOf(image.getDrawable()).getCreatedFromResId());

        press(R.id.play_btn);
        assertTrue(Phone.speaker.isPlaying());
        assertEquals(View.GONE, visibility(R.id.play_btn));
        assertEquals(View.VISIBLE, visibility(R.id.pause_btn));
        press(R.id.pause_btn);
        assertFalse(Phone.speaker.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.play_btn));

        press(R.id.next_btn);
        assertEquals("三只小猪", trackName());
        // The first press goes back from 三只小猪 to 小红帽 and the second goes one further back, to the
        // track with id 4, whose name must then be shown.
        press(R.id.pre_btn);
        press(R.id.pre_btn);
        assertEquals(4, Phone.speaker.getCurrentTrack());
        assertEquals("晚安故事", trackName());
    }

    @Test
    public void volumeStepsAndTheBarAreSentAndClampedTo0To31() {
        SeekBar bar = main.findViewById(R.id.volume_ctrl_seekbar);
        assertEquals(12, bar.getProgress());
        press(R.id.plus_volume_btn);
        assertEquals(13, Phone.speaker.getVolume());

        // setProgress moves only the bar, yet the next press is taken from the bar's value: 31 + 1
        // is held at 31 and 0 - 1 at 0. Were it taken from the speaker's 13, the result would be
        // 14.
        bar.setProgress(31);
        press(R.id.plus_volume_btn);
        assertEquals(31, Phone.speaker.getVolume());
        bar.setProgress(0);
        press(R.id.minus_volume_btn);
        assertEquals(0, Phone.speaker.getVolume());

        bar.setProgress(20);
        // setProgress never fires onStopTrackingTouch, which belongs to a touch gesture, so the
        // test calls it itself as the moment a drag is released; Phone.run(100) then gives the
        // value time to reach the speaker before the check.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Phone.run(100);
        assertEquals(20, Phone.speaker.getVolume());
    }

    @Test
    public void volumeAndPlayStateChangedOnTheSpeakerMoveTheBarAndTheButtons() {
        // Both changes are made on the speaker, not on the screen; Phone.run(100) lets its reports
        // arrive, after which the bar must read 25 and the pause button must be showing.
        Phone.speaker.pressVolume(25);
        Phone.speaker.pressPlayPause();
        Phone.run(100);
        assertEquals(25, ((SeekBar) main.findViewById(R.id.volume_ctrl_seekbar)).getProgress());
        assertEquals(View.VISIBLE, visibility(R.id.pause_btn));
        assertTrue(main.isMusicPlaying());
    }
}
