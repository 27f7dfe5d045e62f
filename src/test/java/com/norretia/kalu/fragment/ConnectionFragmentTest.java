/*
 * Tests the Bluetooth setup screen. It switches Bluetooth on, lists the paired speaker, connects
 * with retries and opens the main screen once. It also tells the user when no speaker is found or
 * the retries run out, and closes when Bluetooth is refused. Each test calls Phone.start itself
 * because the tests begin from different Bluetooth states.
 */
package com.norretia.kalu.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.BTSetupActivity;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.adapter.DeviceListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFragmentTest {

    private BTSetupActivity setup;

    private String tip() {
        return ((TextView) setup.findViewById(R.id.bluetooth_connect_tip)).getText().toString();
    }

    private ListView devices() {
        return setup.findViewById(R.id.deviceListView);
    }

    @Test
    public void switchesBluetoothOnListsOnlyTheSpeakerConnectsAndOpensTheMainScreen() throws Exception {
        // Phone.start gets false, yet the adapter is enabled once setup has run, so the screen
        // turned Bluetooth on itself.
        Phone.start(false);
        setup = Robolectric.buildActivity(BTSetupActivity.class).setup().get();
        assertEquals("file:///android_asset/static/bt_device_connect_steps.html",
                shadowOf(setup.<android.webkit.WebView>findViewById(R.id.bluetooth_setup_static_html)).getLastLoadedUrl());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        Phone.run(100);
        assertEquals(1, devices().getCount());
        DeviceListAdapter.DeviceEntry entry = (DeviceListAdapter.DeviceEntry) devices().getItemAtPosition(0);
        assertEquals(Phone.SPEAKER_NAME, entry.device.getName());
        assertEquals(11, entry.state);
        assertEquals("连接成功", tip());
        // Measuring and laying out the list makes it create row views; without them getChildAt(0)
        // would return null.
        devices().measure(0, 0);
        devices().layout(0, 0, 480, 400);
        assertEquals("已连接", ((TextView) devices().getChildAt(0).findViewById(R.id.deviceState)).getText().toString());

        // 800 ms more lets the screen open MainOptActivity and finish itself.
        Phone.run(800);
        Activity main = Phone.next();
        assertTrue(main instanceof MainOptActivity);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void aRecreatedSetupScreenKeepsOnePairingPageAndOpensTheMainScreenOnce() throws Exception {
        Phone.start(true);
        ActivityController<BTSetupActivity> controller = Robolectric.buildActivity(BTSetupActivity.class).setup();
        // Recreating must neither add a second pairing fragment nor let the old and new instances
        // both open the main screen.
        controller.recreate();
        setup = controller.get();
        assertEquals(1, setup.getFragmentManager().getFragments().size());
        Phone.run(1000);
        List<String> started = new ArrayList<>();
        // Drains every intent started on the application, so a duplicate launch from either
        // instance would show as a second entry.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(List.of(MainOptActivity.class.getName()), started);
    }

    @Test
    public void retriesFailedConnectionsAndTellsWhenTheBudgetIsSpent() throws Exception {
        Phone.start(true);
        Phone.speaker.failConnections(2, 4);
        setup = Robolectric.buildActivity(BTSetupActivity.class).setup().get();
        Phone.run(200);
        assertEquals(11, ((DeviceListAdapter.DeviceEntry) devices().getItemAtPosition(0)).state);

        // Phone.start runs again to reset before the second case. With failConnections(6, 14) the
        // retries are spent, the failure tip shows, and the entry's state ends at 1 rather than
        // 11.
        Phone.start(true);
        Phone.speaker.failConnections(6, 14);
        setup = Robolectric.buildActivity(BTSetupActivity.class).setup().get();
        Phone.run(300);
        assertEquals("蓝牙数据连接失败，请检查卡鲁", tip());
        assertEquals(1, ((DeviceListAdapter.DeviceEntry) devices().getItemAtPosition(0)).state);
    }

    @Test
    public void tellsAfterFortySecondsWhenNoSpeakerWasFoundAndClosesWhenBluetoothIsRefused() throws Exception {
        Phone.start(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No bonded devices leaves nothing to connect to, so the tip waits and then, after 40000
        // ms, reports that no speaker was found.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>());
        setup = Robolectric.buildActivity(BTSetupActivity.class).setup().get();
        assertEquals("等待蓝牙连接", tip());
        Phone.run(40000);
        assertEquals("没有检测到卡鲁，请重试", tip());

        setup.getFragmentManager().findFragmentById(R.id.bluetooth_connect_fragment)
                .onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertTrue(setup.isFinishing());
    }
}
