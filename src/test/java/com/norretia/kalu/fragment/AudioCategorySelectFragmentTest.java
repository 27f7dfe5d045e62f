/*
 * Tests the main screen's category tabs: eight tabs shown three at a time and moved by arrows or
 * swipes, the track list under the chosen tab, playing a row on Phone.speaker, and the hourly
 * refresh of the timed tab. setUp fixes the clock at 6 in the morning by moving the default time
 * zone, and restoreZone puts the zone back after each test. The hourly tests reach into
 * UpdateTimedListScheduler by reflection and replace its Timer with HeldTimer. They then fire the
 * queued task by hand, so the hour changes when the test says and not by the wall clock.
 */
package com.norretia.kalu.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.StandInSpeaker;
import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioCategorySelectFragmentTest {

    private MainOptActivity main;
    private ViewGroup tabs;

    @Before
    public void setUp() throws Exception {
        hour(6);
        Phone.start(true);
        openCategories(Phone.connect());
    }

    private void openCategories(MainOptActivity activity) {
        main = activity;
        main.findViewById(R.id.audio_category_select_btn).performClick();
        Phone.run(500);
        tabs = main.findViewById(R.id.audio_category_container);
    }

    /**
     * Only VISIBLE tabs count, since the container holds all eight and hides those outside the
     * three-tab window.
     */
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
        // A down at x=200 is followed by an up at 200+dx 100 ms later. A negative dx moves the
        // window to later tabs and a positive one moves it back, as the assertions below show.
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

        // A 300-pixel left swipe on the list itself moves to another category, here one listing
        // only track 11.
        swipe(main.findViewById(R.id.audioList), -300);
        Phone.run(500);
        assertEquals(List.of(11), shownIds());
    }

    @Test
    public void aTabListsItsCategoryAndARowsPlayButtonPlaysItOnTheSpeaker() {
        assertEquals(List.of(9), shownIds());
        // Tab 4 lists tracks 5 and 6, so row 1 is track 6. Selecting that row reveals its play
        // button and colours its name.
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

    /** Keeps what the scheduler hands its timer, so the test fires it as the Timer would. */
    private static final class HeldTimer extends Timer {
        /**
         * tasks and times run in parallel: index i holds the task and the time passed to the i-th
         * schedule call.
         */
        final List<TimerTask> tasks = new ArrayList<>();
        final List<Date> times = new ArrayList<>();
        boolean cancelled;

        HeldTimer() {
            super(true);
        }

        @Override
        public void cancel() {
            cancelled = true;
            super.cancel();
        }

        @Override
        public void schedule(TimerTask task, Date time) {
            tasks.add(task);
            times.add(time);
        }
    }

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the phone's clock to the given hour of the day by its time zone. */
    private static void hour(int hour) {
        // Example: with a UTC hour of 10 and hour 6, the offset is -4 and the zone is "GMT-04:00".
        // Minutes are left alone, so only the hour moves.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utc)));
    }

    /**
     * Shows 精选, built in the morning (0-12h: tracks 1, 2), lets the hour turn to the evening (12-24h:
     * tracks 3, 4) and fires the running schedule's task on a thread of its own; the list must
     * show the evening's tracks and the following hour must be scheduled.
     */
    private void theHourTurnsOn() throws Exception {
        tabs.getChildAt(7).performClick();
        Phone.run(500);
        assertEquals(List.of(1, 2), shownIds());

        HeldTimer timer = holdTheSchedule();
        hour(18);
        fire(timer.tasks.get(0));
        Phone.run(100);
        assertEquals(List.of(3, 4), shownIds());
        assertEquals(2, timer.tasks.size());
        // The second queued time must lie within the next hour, that is more than 0 and at most
        // 3,600,000 ms ahead.
        long wait = timer.times.get(1).getTime() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 3600_000);
        timer.cancel();
    }

    /** Puts a holding timer into the running schedule and has the schedule queue its next hour. */
    private static HeldTimer holdTheSchedule() throws Exception {
        // Phone.get reads the static field "instance"; a null would mean no schedule is running.
        Object scheduler = Phone.get("com.norretia.kalu.data.UpdateTimedListScheduler", "instance");
        assertNotNull(scheduler);
        Field timerField = scheduler.getClass().getDeclaredField("timer");
        timerField.setAccessible(true);
        ((Timer) timerField.get(scheduler)).cancel();
        HeldTimer timer = new HeldTimer();
        timerField.set(scheduler, timer);
        Method schedule = scheduler.getClass().getDeclaredMethod("schedule");
        schedule.setAccessible(true);
        // Calling the private schedule() makes it queue its next task on the held timer, and that
        // task becomes tasks.get(0).
        schedule.invoke(scheduler);
        return timer;
    }

    /** Runs the task on a thread of its own, as the Timer does, and fails on what it throws. */
    private static void fire(TimerTask task) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread timerThread = new Thread(task);
        // An exception on that thread would not reach JUnit. It is therefore caught in the array
        // and asserted after join() has waited for the task to end.
        timerThread.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        timerThread.start();
        timerThread.join();
        assertNull(thrown[0]);
    }

    @Test
    public void aTimedRangeRunningPastTheSpeakersTracksListsTheTracksItHas() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/speaker.json")), StandardCharsets.UTF_8);
        Path file = Paths.get("target/speaker-timed-past-end.json");
        // The range that gave tracks 1 and 2 is rewritten to 11 through 14, and the list then
        // shows only 11 and 12.
        Files.write(file, data.replace("[0, 12, 1, 2]", "[0, 12, 11, 14]").getBytes(StandardCharsets.UTF_8));
        Phone.resetStatics();
        Phone.speaker = StandInSpeaker.load(file.toString());
        openCategories(Phone.connect());
        tabs.getChildAt(7).performClick();
        Phone.run(500);
        assertEquals(List.of(11, 12), shownIds());
    }

    @Test
    public void closingTheMainScreenStopsTheHourlyRefreshAndATaskThenRunningQueuesNoOther() throws Exception {
        HeldTimer timer = holdTheSchedule();
        Phone.close(main);
        // Closing the main screen must cancel the timer and clear the static instance.
        assertTrue(timer.cancelled);
        assertNull(Phone.get("com.norretia.kalu.data.UpdateTimedListScheduler", "instance"));

        fire(timer.tasks.get(0));
        Phone.run(100);
        // The task already queued still runs when fired, but it adds no task, so a run in flight
        // at close does not restart the schedule.
        assertEquals(1, timer.tasks.size());
    }

    @Test
    public void onTheHourAStartSyncedFromTheSpeakerRefreshesTheTimedTabShown() throws Exception {
        theHourTurnsOn();
    }

    @Test
    public void onTheHourAStartFromTheCacheRefreshesTheTimedTabShown() throws Exception {
        // Resetting statics and connecting again makes the timed list start from the cache rather
        // than from the speaker.
        Phone.resetStatics();
        openCategories(Phone.connect());
        theHourTurnsOn();
    }
}
