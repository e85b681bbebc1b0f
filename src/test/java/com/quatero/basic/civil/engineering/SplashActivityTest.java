/*
 * Robolectric tests of the splash screen. With a sheet served, it stores the first row's Banner
 * and Interstitial into Variables, starts MainActivity and finishes. With no sheet registered, the
 * fixture answers 404, JSONParser returns null, and MainActivity still opens.
 */
package com.quatero.basic.civil.engineering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final SheetFixture sheet = new SheetFixture();
    private SplashActivity splash;

    private Intent launchSplash() throws InterruptedException {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll also moves the main looper's clock 100 ms, so the splash's delayed work
        // becomes due while the sheet is fetched in the background.
        SheetFixture.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the started intent in place, so getNextStartedActivity below can still
            // return it.
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void readsFirstRowAdUnitsThenOpensMain() throws Exception {
        // Two rows whose values differ, so the assertions can show that only the first row is
        // read.
        sheet.sheet("{\"Banner\":\"banner-1\",\"Interstitial\":\"inters-1\"}",
                "{\"Banner\":\"banner-2\",\"Interstitial\":\"inters-2\"}");
        Intent next = launchSplash();

        assertEquals("banner-1", Variables.BANNER);
        assertEquals("inters-1", Variables.INTERSTITIAL);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensMainWhenSheetCannotBeRead() throws Exception {
        // No sheet is registered, so /sheet answers 404 and the fetch yields null.
        Intent next = launchSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
