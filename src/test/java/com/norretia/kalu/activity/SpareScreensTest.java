/*
 * Tests of screens and a dialog reached outside the main flow: the device screen's scan,
 * connection and playback controls, its warning on a phone without Bluetooth, the category
 * fragment fed through MusicListRegistry_bak, and DataSyncDialog. Each test starts from
 * Phone.start with Bluetooth on, so two devices are bonded. Private listeners are reached by
 * reflection, and list rows are laid out through Phone.row before they are clicked or read.
 */
package com.norretia.kalu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;
import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.dialog.DataSyncDialog;
import com.norretia.kalu.bean.AudioCategoryEntry;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.data.MusicListRegistry_bak;
import com.norretia.kalu.fragment.AudioCategorySelectFragment_bak;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpareScreensTest {

    @Before
    public void setUp() throws Exception {
        Phone.start(true);
    }

    /**
     * The two overloads read text from an activity or from a single row view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theDeviceScreenSearchesConnectsCountsTracksAndControlsTheSpeaker() throws Exception {
        DisplayBTDevicesActivity_bak screen = Robolectric.buildActivity(DisplayBTDevicesActivity_bak.class).setup().get();
        screen.findViewById(R.id.search_devices).performClick();
        Phone.run(100);
        // The private discovery listener is read by reflection and told of a find with a null
        // device; after that the list holds the two bonded devices.
        Field discovery = DisplayBTDevicesActivity_bak.class.getDeclaredField("mOnDiscoveryListener");
        discovery.setAccessible(true);
        ((IBluzDevice.OnDiscoveryListener) discovery.get(screen)).onFound(null);
        ListView devices = screen.findViewById(R.id.devices_list);
        assertEquals(2, devices.getCount());
        // The bonded set is a HashSet, so the speaker's row is found by name rather than assumed.
        int speaker = 0;
        for (int i = 0; i < devices.getCount(); i++) {
            if (Phone.SPEAKER_NAME.equals(((com.norretia.kalu.adapter.DeviceListAdapter.DeviceEntry) devices.getItemAtPosition(i)).device.getName())) {
                speaker = i;
            }
        }
        // The click goes through the laid-out row view, as a real tap would; connecting then shows
        // the speaker's name and the track count 12.
        devices.performItemClick(Phone.row(devices, speaker), speaker, speaker);
        Phone.run(100);
        assertEquals(Phone.SPEAKER_NAME, text(screen, R.id.display_connected_device_name));
        assertEquals("12", text(screen, R.id.display_music_count_on_connected_device));

        // Play and then next move the speaker to track 6; pre goes back to 5 and pause stops
        // playback.
        screen.findViewById(R.id.ctrl_play).performClick();
        screen.findViewById(R.id.ctrl_next).performClick();
        assertTrue(Phone.speaker.isPlaying());
        assertEquals(6, Phone.speaker.getCurrentTrack());
        screen.findViewById(R.id.ctrl_pre).performClick();
        screen.findViewById(R.id.ctrl_pause).performClick();
        assertEquals(5, Phone.speaker.getCurrentTrack());
        assertTrue(!Phone.speaker.isPlaying());
    }

    @Test
    public void aPhoneWithoutBluetoothGetsTheNotSupportedWarningOnTheDeviceScreen() {
        // Marks Bluetooth as unsupported before the screen is created, so creating it shows the
        // warning dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DisplayBTDevicesActivity_bak screen = Robolectric.buildActivity(DisplayBTDevicesActivity_bak.class).setup().get();
        assertEquals(screen.getString(R.string.bluetooth_not_supported),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Builds a track without a code; the page uses only id, name and category.
     */
    private static AudioEntry track(int id, String name, String category) {
        AudioEntry entry = new AudioEntry();
        entry.setId(id);
        entry.setName(name);
        entry.setCategory(category);
        return entry;
    }

    @Test
    public void theSpareCategoryPageShowsTheRegistrysCategoriesAndTheirTracks() {
        AudioCategoryEntry stories = new AudioCategoryEntry("故事");
        stories.addAudioEntry(track(5, "小红帽", "故事"));
        AudioCategoryEntry songs = new AudioCategoryEntry("唱歌");
        songs.addAudioEntry(track(7, "两只老虎", "唱歌"));
        // Feeds the two categories straight into the registry before the fragment is created.
        MusicListRegistry_bak.musicListInitFinish(List.of(stories, songs));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist for the lookups below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new AudioCategorySelectFragment_bak()).commitNow();
        Phone.run(100);
        ViewGroup tabs = host.findViewById(R.id.audio_category_container);
        assertEquals(2, tabs.getChildCount());
        // The songs category comes first although stories were added first, and its one track
        // fills the list.
        assertEquals("唱歌", ((TextView) tabs.getChildAt(0)).getText().toString());
        ListView list = host.findViewById(R.id.audioList);
        assertEquals(List.of(7), Phone.ids(list));
        assertEquals("两只老虎", text(Phone.row(list, 0), R.id.audio_list_audio_name));
    }

    @Test
    public void theSyncDialogShowsItsTextsAndOkClosesIt() {
        // The dialog reads its title and its content from these two extras.
        Intent intent = new Intent().putExtra("dialogTitle", "同步").putExtra("dialogContent", "正在同步数据");
        ActivityController<DataSyncDialog> controller = Robolectric.buildActivity(DataSyncDialog.class, intent).setup();
        DataSyncDialog dialog = controller.get();
        assertEquals("同步", text(dialog, R.id.dialog_common_confirm_title_part));
        assertEquals("正在同步数据", text(dialog, R.id.dialog_common_confirm_content_part));
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(dialog.isFinishing());
        // Running the rest of the lifecycle clears the static dialogInstance, which the last
        // assertion checks.
        controller.pause().stop().destroy();
        assertNull(DataSyncDialog.dialogInstance);
    }
}
