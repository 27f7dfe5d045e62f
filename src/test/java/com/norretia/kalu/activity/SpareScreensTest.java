package com.norretia.kalu.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.dialog.DataSyncDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpareScreensTest {

    @Before
    public void setUp() throws Exception {
        Phone.start(true);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDeviceScreenSearchesConnectsCountsTracksAndControlsTheSpeaker() {
        DisplayBTDevicesActivity_bak screen = Robolectric.buildActivity(DisplayBTDevicesActivity_bak.class).setup().get();
        screen.findViewById(R.id.search_devices).performClick();
        Phone.run(100);
        ListView devices = screen.findViewById(R.id.devices_list);
        assertEquals(2, devices.getCount());
        int speaker = 0;
        for (int i = 0; i < devices.getCount(); i++) {
            if (Phone.SPEAKER_NAME.equals(((com.norretia.kalu.adapter.DeviceListAdapter.DeviceEntry) devices.getItemAtPosition(i)).device.getName())) {
                speaker = i;
            }
        }
        devices.performItemClick(Phone.row(devices, speaker), speaker, speaker);
        Phone.run(100);
        assertEquals(Phone.SPEAKER_NAME, text(screen, R.id.display_connected_device_name));
        assertEquals("12", text(screen, R.id.display_music_count_on_connected_device));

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
    public void theSyncDialogShowsItsTextsAndOkClosesIt() {
        Intent intent = new Intent().putExtra("dialogTitle", "同步").putExtra("dialogContent", "正在同步数据");
        DataSyncDialog dialog = Robolectric.buildActivity(DataSyncDialog.class, intent).setup().get();
        assertEquals("同步", text(dialog, R.id.dialog_common_confirm_title_part));
        assertEquals("正在同步数据", text(dialog, R.id.dialog_common_confirm_content_part));
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(dialog.isFinishing());
    }
}
