/*
 * Runs the app end to end from the splash screen. After preparing the phone and the download
 * files, it idles the main looper for 100 ticks, creates every activity the app started, prints
 * each screen's visible texts and saves a PNG of it. The screens counter orders both the printed
 * lines and the file names, and a last pass captures the final state of the activities still open.
 */
package com.norretia.kalu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norretia.kalu.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (mvn test -Dtest=StartApp): the phone's part (Bluetooth on, the stand-in speaker
 * paired as a 卡鲁 device, the server stand-in on 127.0.0.1 with a newer version to offer), then
 * SplashActivity is launched and every activity the app starts is followed; each screen reached is
 * printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts captures across the whole run, including repeated captures of the same activity.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Phone.start(true);
        // The same directory that Phone.start handed to the server; it is filled here after
        // start(), so the files are in place before the splash runs.
        File downloads = new File("target/downloads");
        Files.write(new File(downloads, "Kaloo.txt").toPath(), "{\"version\": 2}".getBytes("UTF-8"));
        // Replacing keeps reruns from failing on the copy left by an earlier run; a missing
        // target/kalu.ap_ throws NoSuchFileException.
        Files.copy(new File("target/kalu.ap_").toPath(), new File(downloads, "Kaloo.apk").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        List<Activity> shown = new ArrayList<>();
        shown.add(Robolectric.buildActivity(SplashActivity.class).setup().get());
        show(shown.get(0));
        // Each tick sleeps 20 ms of real time for background threads and idles 100 ms of looper
        // time, so the loop covers 10 s of app time.
        for (int tick = 0; tick < 100; tick++) {
            Thread.sleep(20);
            Phone.run(100);
            // Drains every activity started during the tick, so a chain of screens started in one
            // step is captured in full.
            for (Activity next = Phone.next(); next != null; next = Phone.next()) {
                shown.add(next);
                show(next);
            }
        }
        // Still-open activities are captured again under new numbers to show how later events
        // changed them.
        for (Activity activity : shown) {
            if (!activity.isFinishing()) {
                show(activity);
            }
        }
        // Only the version file is removed; the apk copy stays in the directory.
        new File(downloads, "Kaloo.txt").delete();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        // Example: the third capture, of MainOptActivity, prints as screen 3: MainOptActivity
        // followed by its list of texts.
        System.out.println("screen " + (++screens) + ": " + name + " " + texts);

        // A fixed 480 by 800 measure and layout makes every view tree match the bitmap size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Two-digit numbering keeps the files sorted; for example the third capture of
        // SplashActivity is saved as 03-SplashActivity.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth-first in child order; an invisible or gone view is skipped together with all its
     * children, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
