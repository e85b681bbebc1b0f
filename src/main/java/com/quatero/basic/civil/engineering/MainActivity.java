/*
 * Builds the chapter screen from the chapters string array and gates both ads on the
 * SharedPrefsManager show-ads preference, read once in onCreate: when it is false, neither ad is
 * loaded and the banner is removed from the layout. A tap starts PDFActivity with the tapped
 * chapter's text, then shows the interstitial only if it has already finished loading.
 */
package com.quatero.basic.civil.engineering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Lists the chapters; a tap opens PDFActivity on that chapter. Its ads use the unit ids that the
 * splash read into Variables.
 */
public class MainActivity extends AppCompatActivity {

    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = findViewById(R.id.adView);
        // The unit id has to be set before loadAd below, and comes from whatever the splash stored
        // in Variables.
        adView.setAdUnitId(Variables.BANNER);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Variables.INTERSTITIAL);

        // When this is false the interstitial is never loaded, so isLoaded() stays false and every
        // tap goes straight to the PDF screen.
        if (SharedPrefsManager.getShowAds(MainActivity.this)) {
            adView.loadAd(new AdRequest.Builder().build());
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }

        // Final so the anonymous listener can capture it; a click's position indexes this same
        // array that the adapter shows.
        final String[] chapters = getResources().getStringArray(R.array.chapters);
        ListView chapterList = findViewById(R.id.chapterList);
        chapterList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters));
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, PDFActivity.class);
                // The extra holds the chapter's display text, for example "Building Materials",
                // not an index.
                intent.putExtra("chapter", chapters[position]);
                startActivity(intent);
                // Runs after startActivity, so the ad opens over the PDF screen that was just
                // started. Nothing here loads it again after it is shown.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Guarded for a destroy that comes before onCreate assigned the banner.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
