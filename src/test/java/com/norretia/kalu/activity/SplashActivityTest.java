/*
 * Checks that the splash screen opens the Bluetooth setup screen exactly once. The launch comes
 * from its two-second timer or at once on a tap, and never after Back has left. Each test builds a
 * fresh SplashActivity, moves time forward with Phone.run, and then polls the started intents
 * again to prove that no second launch follows.
 */
package com.norretia.kalu.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.start(true);
    }

    @Test
    public void showsTheCroppedSplashThenOpensSetupOnceAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.starter_img);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // Running 1900 ms and then 200 more brackets the two-second mark: nothing has started at
        // 1900 ms, and the setup screen has started by 2100 ms.
        Phone.run(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Phone.run(200);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(BTSetupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A second poll that returns null shows the timer started only one activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aTapOpensSetupAtOnceAndTheTimerDoesNotOpenItAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.starter_img).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(BTSetupActivity.class.getName(), started.getComponent().getClassName());

        // 2500 ms is past the timer's two seconds, so a null here means the tap's launch was not
        // repeated.
        Phone.run(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backDuringTheSplashLeavesAndTheTimerOpensNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());

        Phone.run(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
