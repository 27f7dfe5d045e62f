/*
 * Tests of the main screen and the sync screen. Each test starts a new process through Phone.start
 * and drives the app by connecting, pressing keys, clicking and changing the speaker. It then
 * checks titles, dialogs, registry lists, toasts and exit codes. Dialogs are read only after
 * Phone.next() creates them, and exits are trapped through Phone.exitStatus, so the order is:
 * action, looper run, then next().
 */
package com.norretia.kalu.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.dialog.NorretiaCommonConfirmDialog;
import com.norretia.kalu.activity.dialog.NorretiaInfoDialog;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainOptActivityTest {

    /**
     * Runs before every test, so each starts without statics from the previous test and with a
     * freshly loaded speaker.
     */
    @Before
    public void setUp() throws Exception {
        Phone.start(true);
    }

    /**
     * The title bar hint carries the connection-state text that several tests assert.
     */
    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.title_bar_action_hint)).getText().toString();
    }

    /**
     * Reads the registry's list for a mode directly, independent of what any screen shows.
     */
    private static List<Integer> ids(int mode) {
        List<Integer> ids = new ArrayList<>();
        for (AudioEntry entry : MusicListRegistry.getAudioEntriesByMode(mode)) {
            ids.add(entry.getId());
        }
        return ids;
    }

    private static String dialogText(Activity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void syncsTheTrackListInBatchesOfFiveBuildsAndCachesTheListsThenClosesTheSyncScreen() throws Exception {
        // Follows the steps of Phone.connect by hand and keeps the sync screen, so its progress
        // text can be sampled.
        Robolectric.buildActivity(BTSetupActivity.class).setup();
        Phone.run(1000);
        MainOptActivity main = Phone.next();
        DataSyncActivity sync = Phone.next();
        List<String> progress = new ArrayList<>();
        // Fifty samples taken 20 ms of looper time apart cover one second; only new texts are
        // kept, since a batch's text may last only briefly.
        for (int i = 0; i < 50; i++) {
            Phone.run(20);
            String text = ((TextView) sync.findViewById(R.id.data_sync_text)).getText().toString();
            if (!progress.contains(text)) {
                progress.add(text);
            }
        }
        // Twelve tracks in batches of five give the counts 0, 5, 10 and 12: two full batches and a
        // last one of two.
        assertTrue(progress.toString(), progress.containsAll(List.of(
                "正在同步数据(0/12)", "正在同步数据(5/12)", "正在同步数据(10/12)", "正在同步数据(12/12)")));
        // After the last batch, the sync screen finishes itself and the main title shows the
        // connected text.
        assertTrue(sync.isFinishing());
        assertEquals("(已连接)", title(main));

        assertEquals(List.of(5, 6), ids(KaluModeUtil.GUSHI));
        assertEquals(List.of(12), ids(KaluModeUtil.YONGHU));
        assertEquals("012.mp3", MusicListRegistry.getMusicByIdFromEntryMap(12).getName());
        assertEquals(List.of(6), ids(KaluModeUtil.SHOUCANG));
        // The expected timed list depends on the wall clock: ids 1 and 2 before noon, ids 3 and 4
        // from noon on.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        assertEquals(morning ? List.of(1, 2) : List.of(3, 4), ids(KaluModeUtil.JINGXUAN));
        // A completed sync clears the speaker's update mark, and the next test relies on that.
        assertFalse(Phone.speaker.hasUpdateMark());
        // The shared preferences gain a key equal to the speaker's address.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).contains("00:11:22:33:44:55"));
    }

    @Test
    public void aLaterStartWithTheUpdateMarkClearedIsServedFromTheCache() throws Exception {
        // The first connect syncs and caches; resetStatics then acts as a new process, while the
        // preferences and the speaker's state remain.
        Phone.connect();
        Phone.resetStatics();

        MainOptActivity main = Phone.connect();
        // The empty index shows that no fresh sync ran, yet the story list is back, so it came
        // from the cache.
        assertTrue(KaluModeUtil.categoryMusicIndex.isEmpty());
        assertEquals(List.of(5, 6), ids(KaluModeUtil.GUSHI));
        // The sync screen still shows its connecting text rather than a progress count.
        assertEquals("正在连接卡鲁", ((TextView) DataSyncActivity.activityInstance.findViewById(R.id.data_sync_text)).getText().toString());
        assertTrue(DataSyncActivity.activityInstance.isFinishing());
        assertEquals("(已连接)", title(main));
    }

    @Test
    public void withoutABondedSpeakerTheStatusIsDisconnected() throws Exception {
        // An empty bonded set leaves the app no speaker to connect to.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        MainOptActivity main = Robolectric.buildActivity(MainOptActivity.class).setup().get();
        assertEquals("(连接已断开)", title(main));
        Phone.run(100);
        // Without a speaker, no follow-up screen is started.
        assertNull(Phone.next());
    }

    @Test
    public void backOnTheSyncScreenToastsThreeTimesAndExitsOnTheFourth() {
        final DataSyncActivity sync = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Reset before each press, so the assertion reads this press's toast and not an
            // earlier one.
            ShadowToast.reset();
            assertNull(Phone.exitStatus(() -> sync.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
            assertEquals("正在同步数据，请稍候", ShadowToast.getTextOfLatestToast());
        }
        // The fourth press calls System.exit with status 0.
        assertEquals(Integer.valueOf(0), Phone.exitStatus(() -> sync.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
    }

    @Test
    public void backHintsFirstAndASecondPressWithinASecondExits() {
        final MainOptActivity main = Robolectric.buildActivity(MainOptActivity.class).setup().get();
        assertNull(Phone.exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting 1.1 s lets the first press expire, so the next press only hints again and the
        // press right after it exits.
        Phone.run(1100);
        assertNull(Phone.exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
        assertEquals(Integer.valueOf(0), Phone.exitStatus(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSpeakerLeavingRemoteModeIsToldAndAnActionThenOffersToSwitchBack() throws Exception {
        MainOptActivity main = Phone.connect();
        // Switching the speaker to mode 0 leads the app to show the info dialog once the looper
        // runs.
        Phone.speaker.switchMode(0);
        Phone.run(100);
        NorretiaInfoDialog info = Phone.next();
        assertEquals("卡鲁已经切换到蓝牙音箱模式", dialogText(info, R.id.dialog_info_content_part));

        // While the speaker is outside remote mode, a play click asks to switch instead of
        // playing.
        main.findViewById(R.id.play_btn).performClick();
        NorretiaCommonConfirmDialog confirm = Phone.next();
        assertEquals("当前正在使用蓝牙音箱，是否切换到卡鲁遥控器?", dialogText(confirm, R.id.dialog_common_confirm_content_part));
        assertFalse(Phone.speaker.isPlaying());
        confirm.findViewById(R.id.okBtn).performClick();
        // Clicking ok only finishes the dialog; answer passes its result to the main screen, which
        // then switches the speaker's mode.
        Phone.answer(main, confirm);
        Phone.run(100);
        // Both the speaker and KaluModeUtil end in mode 1.
        assertEquals(1, Phone.speaker.getMode());
        assertEquals(1, KaluModeUtil.getCurrentMode());
    }

    @Test
    public void aLostLinkReleasesTheControllerWarnsAndStopsLaterActions() throws Exception {
        MainOptActivity main = Phone.connect();
        // Dropping the link updates the title and opens a warning once the looper runs.
        Phone.speaker.dropLink();
        Phone.run(100);
        assertEquals("(连接已断开)", title(main));
        NorretiaInfoDialog warning = Phone.next();
        assertEquals("连接已断开", dialogText(warning, R.id.dialog_info_content_part));

        // After the loss, a play click opens a second warning and sends nothing to the speaker.
        main.findViewById(R.id.play_btn).performClick();
        warning = Phone.next();
        assertEquals("与卡鲁的连接已断开，请重新连接后再操作", dialogText(warning, R.id.dialog_info_content_part));
        Phone.run(100);
        assertFalse(Phone.speaker.isPlaying());
        // The play button stays visible, so the screen did not switch to a playing state.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.play_btn).getVisibility());
    }
}
