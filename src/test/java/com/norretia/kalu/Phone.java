/*
 * Static helpers that the tests share. start() must come first in each test, because it resets the
 * app's statics and rebuilds Bluetooth, the speaker and the host property. connect(), next() and
 * run() then drive activities forward on the main looper. The controllers map ties next() to
 * close(); tests read speaker to check or change device state; set, get and field reach private
 * statics by reflection for resetStatics.
 */
package com.norretia.kalu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.actions.ibluz.manager.StandInSpeaker;
import com.norretia.kalu.activity.BTSetupActivity;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;
import com.norretia.kalu.http.NorretiaHttp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part around the app under Robolectric: a fresh process, Bluetooth with the stand-in
 * speaker paired as a 卡鲁 device (and a headset beside it), the speaker and the server stand-ins,
 * and the main looper run the way time passes.
 */
public final class Phone {

    /**
     * Name given to the paired speaker device; tests compare list rows against it to find the
     * speaker.
     */
    public static final String SPEAKER_NAME = "卡鲁故事机";

    /**
     * Static so that tests reach the current speaker state; it is reloaded from the JSON file on
     * every start().
     */
    public static StandInSpeaker speaker;
    /**
     * Created once per JVM and kept across tests, because start() builds it only while it is null.
     */
    public static StandInServer server;

    /** The controllers of the activities next() created, so a test can close them. */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private Phone() {
    }

    /** A new process of the app on a phone with Bluetooth on or off; returns the paired speaker. */
    public static BluetoothDevice start(boolean bluetoothOn) throws Exception {
        // Statics are cleared first, so no listener or cache left from an earlier test sees the
        // new Bluetooth setup.
        resetStatics();
        controllers.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        BluetoothDevice kalu = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(kalu).setName(SPEAKER_NAME);
        // A second bonded device, so device lists hold two entries and the app must pick the
        // speaker by name.
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(headset).setName("耳机");
        // A HashSet has no fixed order, so tests search for the speaker's row rather than assume
        // its position.
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(headset);
        bonded.add(kalu);
        shadowOf(adapter).setBondedDevices(bonded);
        speaker = StandInSpeaker.load("stubs/speaker.json");
        if (server == null) {
            File downloads = new File("target/downloads");
            downloads.mkdirs();
            server = new StandInServer(downloads);
        }
        // Points every NorretiaHttp request at the server instead of each URL's own host.
        System.setProperty(NorretiaHttp.HOST_PROPERTY, server.getAddress());
        return kalu;
    }

    /** Lets the given milliseconds pass on the main looper. */
    public static void run(long millis) {
        // idleFor moves the looper clock forward and runs every message due within that span; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, waiting for the app's network threads. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds: each sleeps 10 ms of real time so background threads progress, then
        // idles 10 ms so their posted results run. After about 5 s it returns without failing and
        // leaves the caller's assertions to catch the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            run(10);
        }
    }

    /**
     * Opens the pairing screen as the splash does, lets it find and connect the speaker, and
     * follows the app to its main screen and the sync screen; returns the main screen once the
     * track list is synced.
     */
    public static MainOptActivity connect() throws Exception {
        // The started activity is not kept; what it starts next is followed through next().
        Robolectric.buildActivity(BTSetupActivity.class).setup();
        run(1000);
        // The first activity started is expected to be the main screen; if it is another type, the
        // assignment throws ClassCastException.
        MainOptActivity main = next();
        // The second activity is the sync screen; it is created so its sync runs, and only the
        // main screen is returned.
        next();
        // A second of looper time lets the sync finish and the sync screen close itself.
        run(1000);
        return main;
    }

    /** The row view the list shows for the position, after laying the list out on a phone screen. */
    public static View row(ListView list, int position) {
        // Exact 480 by 800 measure specs force the list to lay out its children; without a layout,
        // getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child views exist only for visible rows, so the index is taken relative to the first
        // visible position; an off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the view and lets half a second pass. */
    public static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Half a second lets handlers posted by the click run.
        run(500);
    }

    /** The ids of the tracks the list shows. */
    public static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Assumes every item is an AudioEntry; any other type throws ClassCastException.
            ids.add(((AudioEntry) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Creates and shows the next activity the app started, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws ClassNotFoundException {
        // Each call removes the intent it returns, so repeated calls walk through all activities
        // started so far, oldest first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without an explicit component also returns null and ends the walk, even though
        // it has already been consumed.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Passing the intent delivers its extras to the new activity; setup takes the activity
        // through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Closes an activity that next() created, through pause, stop and destroy. */
    public static void close(Activity activity) {
        // Throws NullPointerException for an activity that is not in the map, so each activity can
        // be closed only once.
        controllers.remove(activity).pause().stop().destroy();
    }

    /** Hands a finished dialog's result to the activity that started it for a result. */
    public static void answer(Activity parent, Activity dialog) {
        // The dialog's own start intent lets the parent's shadow find the request code used when
        // the dialog was started for a result.
        shadowOf(parent).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
    }

    /** Runs the action with System.exit trapped; returns the status it asked for, or null. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        // A one-element array lets the anonymous manager record the code.
        final Integer[] status = new Integer[1];
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the test running normally and lets the finally
            // block remove the manager.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the process from ending; the exception unwinds out of the app
                // code to the catch below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the app asked to end the process
        } finally {
            // Removed even when action throws something else, so later code runs without the
            // manager.
            System.setSecurityManager(null);
        }
        // Null means the action returned without calling System.exit.
        return status[0];
    }

    /** The app keeps its state in statics; a new process starts them over. */
    public static void resetStatics() throws Exception {
        set("com.norretia.kalu.activity.MainOptActivity", "updateChecked", false);
        set("com.norretia.kalu.activity.MainOptActivity", "currentMusic", null);
        set("com.norretia.kalu.activity.DataSyncActivity", "activityInstance", null);
        set("com.norretia.device.kalu.listener.KaluOnGlobalUIChangedListener", "init", false);
        set("com.norretia.device.kalu.listener.KaluOnMessageListener", "mainOptActivity", null);
        set("com.norretia.device.kalu.KaluControllerFacade", "controller", null);
        set("com.norretia.device.kalu.KaluController", "LAST_FAVORITE_OP_TIME", -1L);
        set("com.norretia.device.kalu.KaluModeUtil", "currentMode", 0);
        set("com.norretia.kalu.data.IBluzRegistry", "bluzDevice", null);
        set("com.norretia.kalu.data.IBluzRegistry", "device", null);
        set("com.norretia.kalu.data.IBluzRegistry", "controller", null);
        set("com.norretia.kalu.data.MusicListRegistry", "cache", null);
        set("com.norretia.kalu.data.UpdateTimedListScheduler", "instance", null);
        set("com.norretia.kalu.utils.KaluCache", "cache", null);
        set("com.norretia.kalu.utils.KaluCache", "init", false);
        ((Map<?, ?>) get("com.norretia.device.kalu.KaluModeUtil", "categoryMusicIndex")).clear();
        ((Map<?, ?>) get("com.norretia.device.kalu.KaluModeUtil", "timedMusicListMap")).clear();
    }

    /** Sets a static field, whatever its visibility. */
    public static void set(String className, String fieldName, Object value) throws Exception {
        // A null target works only for static fields; a static final field throws
        // IllegalAccessException.
        field(className, fieldName).set(null, value);
    }

    public static Object get(String className, String fieldName) throws Exception {
        return field(className, fieldName).get(null);
    }

    private static Field field(String className, String fieldName) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones; a
        // misspelled name throws NoSuchFieldException.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}
