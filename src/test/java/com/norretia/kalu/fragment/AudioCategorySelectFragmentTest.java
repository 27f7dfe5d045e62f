package com.norretia.kalu.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.data.MusicListRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioCategorySelectFragmentTest {

    private MainOptActivity main;
    private ViewGroup tabs;

    @Before
    public void setUp() throws Exception {
        Phone.start(true);
        main = Phone.connect();
        main.findViewById(R.id.audio_category_select_btn).performClick();
        Phone.run(500);
        tabs = main.findViewById(R.id.audio_category_container);
    }

    private List<String> visibleTabs() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
            }
        }
        return labels;
    }

    private List<Integer> shownIds() {
        return Phone.ids(main.findViewById(R.id.audioList));
    }

    private void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200 + dx, 12, 0));
    }

    @Test
    public void eightTabsThreeAtATimeMovedByArrowsAndSwipes() {
        assertEquals(8, tabs.getChildCount());
        assertEquals(List.of("爱地球", "小卫士", "爱唱歌"), visibleTabs());
        assertEquals(View.VISIBLE, main.findViewById(R.id.audio_category_left_not_move_icon).getVisibility());

        main.findViewById(R.id.audio_category_right_move_btn).performClick();
        assertEquals(List.of("小卫士", "爱唱歌", "好习惯"), visibleTabs());
        assertEquals(View.VISIBLE, main.findViewById(R.id.audio_category_left_move_btn).getVisibility());
        swipe(tabs.getChildAt(1), -150);
        assertEquals(List.of("爱唱歌", "好习惯", "讲故事"), visibleTabs());
        swipe(tabs.getChildAt(2), 150);
        assertEquals(List.of("小卫士", "爱唱歌", "好习惯"), visibleTabs());

        swipe(main.findViewById(R.id.audioList), -300);
        Phone.run(500);
        assertEquals(List.of(11), shownIds());
    }

    @Test
    public void aTabListsItsCategoryAndARowsPlayButtonPlaysItOnTheSpeaker() {
        assertEquals(List.of(9), shownIds());
        tabs.getChildAt(4).performClick();
        Phone.run(500);
        assertEquals(List.of(5, 6), shownIds());

        ListView list = main.findViewById(R.id.audioList);
        View row = Phone.row(list, 1);
        list.performItemClick(row, 1, 1);
        View play = row.findViewById(R.id.audio_list_audio_ctrl_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(main.getResources().getColor(R.color.audio_list_audio_name_selected_txt_color),
                ((TextView) row.findViewById(R.id.audio_list_audio_name)).getCurrentTextColor());

        play.performClick();
        Phone.run(100);
        assertEquals(6, Phone.speaker.getCurrentTrack());
        assertTrue(Phone.speaker.isPlaying());
        assertEquals("三只小猪", ((TextView) main.findViewById(R.id.current_audio_name)).getText().toString());
    }

    @Test
    public void theSelectedTabShowsTheCurrentHoursTimedListAndIsRefreshedFromTheRegistry() throws Exception {
        tabs.getChildAt(7).performClick();
        Phone.run(500);
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        assertEquals(morning ? List.of(1, 2) : List.of(3, 4), shownIds());
        assertTrue(Phone.get("com.norretia.kalu.data.UpdateTimedListScheduler", "instance") != null);

        main.updateTimedList();
        main.updateTimedList();
        assertEquals(morning ? List.of(1, 2) : List.of(3, 4), shownIds());
        assertEquals(2, MusicListRegistry.getAudioEntriesByMode(KaluModeUtil.JINGXUAN).size());
    }
}
