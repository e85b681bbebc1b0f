/*
 * Robolectric tests of the chapter screen. One checks that tapping the first chapter starts
 * PDFActivity with that chapter's text. The other checks that the banner stays visible under
 * default preferences and is gone once the show-ads preference is false.
 */
package com.quatero.basic.civil.engineering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tapOnChapterOpensItsPdf() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView chapters = main.findViewById(R.id.chapterList);
        // performItemClick needs a row view, so one is built from the adapter for position 0, the
        // first entry of the chapters array.
        chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Building Materials", next.getStringExtra("chapter"));
    }

    @Test
    public void bannerShowsForFreeUsersOnly() {
        MainActivity free = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, free.findViewById(R.id.adView).getVisibility());

        // Written before the second activity is created, because MainActivity reads this
        // preference only in onCreate; the free case has to run first, on default preferences.
        SharedPrefsManager.setShowAds(RuntimeEnvironment.getApplication(), false);
        MainActivity premium = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, premium.findViewById(R.id.adView).getVisibility());
    }
}
