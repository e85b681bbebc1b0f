package com.quatero.basic.civil.engineering;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app on this machine, where Robolectric is its Android: launches SplashActivity as the
 * launcher does, runs the main looper until the splash opens the next screen, opens that screen
 * and prints what the splash read and what the screen lists. Not a test: the README's start
 * command runs it (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // No sheet.url is set here, so JSONParser uses its default, port 8765, which is
        // SheetServer's default port.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next;
        // No timeout: this loops until the splash starts a screen. The sleep gives the sheet read
        // time, and idleFor moves the clock 100 ms.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Banner ad unit: " + Variables.BANNER);
        System.out.println("Interstitial ad unit: " + Variables.INTERSTITIAL);
        System.out.println("Splash finished: " + splash.isFinishing());

        // Robolectric doesn't start the next activity itself, so Main is built from the intent the
        // splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        ListView chapters = main.findViewById(R.id.chapterList);
        for (int i = 0; i < chapters.getCount(); i++) {
            System.out.println("  " + chapters.getItemAtPosition(i));
        }
    }
}
