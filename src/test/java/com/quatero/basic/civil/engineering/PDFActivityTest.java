/*
 * Robolectric tests of PDFActivity against SheetFixture's local server. The sheet row key for
 * "Building Materials" is "Building_Materials_pdf", and its link serves the PDF. The tests cover
 * the page label, chapters with no link, which sheet row is chosen, the daily download limit,
 * storage permission, the interstitials on downloads and back presses, and text-to-speech. Two
 * custom shadows, enabled per test through @Config, report the speaking state and capture the
 * thread that logs extracted text. Preferences are written through SharedPrefsManager before
 * launch, because the activity reads them as it acts.
 */
package com.quatero.basic.civil.engineering;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.quatero.basic.civil.engineering.SheetFixture.idleUntil;
import static com.quatero.basic.civil.engineering.SheetFixture.pdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

    /**
     * Must match the activity's toast text character for character, since the test compares it
     * with equals.
     */
    private static final String PREMIUM_DOWNLOAD = "For downloading more than 3 PDF in 1 day become a PREMIUM USER.";

    /** The device's engine, which speaks from its first utterance until stopped or shut down. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // The engine counts as speaking once any text was spoken and neither stop nor shutdown
            // has happened since. The tap-while-speaking test needs this so its second tap sees a
            // speaking engine.
            return !isShutdown() && !isStopped() && getLastSpokenText() != null;
        }
    }

    /** Log.d that notes the thread which logs the PDF's extracted text. */
    @Implements(Log.class)
    public static class ExtractionThreadLog {
        /**
         * Static because shadow methods are static. It is set on whichever thread logs and is read
         * by the test afterwards.
         */
        static Thread extracting;

        @Implementation
        protected static int d(String tag, String msg) {
            // Only the extracted-text message is recorded; every other Log.d call is swallowed and
            // returns 0.
            if (msg.contains("Final Text")) {
                extracting = Thread.currentThread();
            }
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts the local server and points sheet.url at it before each test, and stops it after.
     */
    @Rule
    public final SheetFixture sheet = new SheetFixture();

    private ActivityController<PDFActivity> launch() {
        Intent intent = new Intent(app, PDFActivity.class).putExtra("chapter", "Building Materials");
        // setup() runs create, start and resume, so the activity begins fetching the sheet at
        // once.
        return Robolectric.buildActivity(PDFActivity.class, intent).setup();
    }

    /** Opens Building Materials, whose sheet link serves the PDF, and waits until it shows. */
    private ActivityController<PDFActivity> openChapter(byte[] pdf) throws Exception {
        sheet.serve("/chapter.pdf", pdf);
        // The PDF is registered before the sheet, so the link already resolves when the activity
        // reads it.
        sheet.sheet("{\"Building_Materials_pdf\":\"" + sheet.url("/chapter.pdf") + "\"}");
        ActivityController<PDFActivity> controller = launch();
        // The label gains " / " only after the viewer's page callback has run on the main looper,
        // so this waits for the whole fetch-and-load chain.
        idleUntil(() -> pageLabel(controller.get()).contains(" / "));
        return controller;
    }

    private static String pageLabel(PDFActivity activity) {
        return ((TextView) activity.findViewById(R.id.pdfPageTxt)).getText().toString();
    }

    private void grantStorage() {
        // Both permissions are granted so the download path proceeds. Without them, the permission
        // test shows that only WRITE_EXTERNAL_STORAGE is requested.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private static ShadowDownloadManager downloads(PDFActivity activity) {
        // The shadow records every enqueued request, so getRequestCount() counts the downloads
        // that were started.
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static void tap(PDFActivity activity, int button, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(button).performClick();
        }
    }

    @Test
    public void showsChapterPdfWithPageCount() throws Exception {
        PDFActivity activity = openChapter(pdf(0, "one", "two", "three")).get();
        // The viewer reports page 0 of 3 and the label shows it 1-based, as "1 / 3".
        assertEquals("1 / 3", pageLabel(activity));
    }

    @Test
    public void chapterWithoutLinkShowsNoDataFoundAndDownloadsNothing() throws Exception {
        grantStorage();
        // The sheet has only a Surveying column, so this chapter has no link; the download tap
        // after the "No Data Found." toast must enqueue nothing.
        sheet.sheet("{\"Surveying_pdf\":\"" + sheet.url("/chapter.pdf") + "\"}");
        PDFActivity activity = launch().get();
        idleUntil(() -> "No Data Found.".equals(ShadowToast.getTextOfLatestToast()));
        tap(activity, R.id.downloadBtn, 1);
        assertEquals(0, downloads(activity).getRequestCount());
    }

    @Test
    public void lastNonEmptyRowWinsAndDriveOpenLinkBecomesUc() throws Exception {
        sheet.serve("/first.pdf", pdf(0, "one"));
        sheet.serve("/uc?id=42", pdf(0, "one", "two"));
        // Three rows: one page, then an open?id link, then an empty cell. "1 / 2" can only come
        // from /uc?id=42, which proves the empty row is skipped, the later non-empty row beats the
        // first, and /open? is rewritten to /uc?, since /open?id=42 itself is never served.
        sheet.sheet("{\"Building_Materials_pdf\":\"" + sheet.url("/first.pdf") + "\"}",
                "{\"Building_Materials_pdf\":\"" + sheet.url("/open?id=42") + "\"}",
                "{\"Building_Materials_pdf\":\"\"}");
        PDFActivity activity = launch().get();
        idleUntil(() -> pageLabel(activity).equals("1 / 2"));
    }

    @Test
    public void freeUserDownloadsThreeChaptersADayIntoDownloads() throws Exception {
        grantStorage();
        PDFActivity activity = openChapter(pdf(0, "one")).get();
        // Four taps against a limit of three: three requests are enqueued and the fourth tap gives
        // the premium toast.
        tap(activity, R.id.downloadBtn, 4);

        assertEquals(3, downloads(activity).getRequestCount());
        // The second request, index 1, still uses the sheet link, and its destination is the
        // chapter name plus ".pdf".
        DownloadManager.Request request = downloads(activity).getRequest(1);
        assertEquals(sheet.url("/chapter.pdf"), shadowOf(request).getUri().toString());
        assertEquals("Building Materials.pdf", shadowOf(request).getDestination().getLastPathSegment());
        assertEquals(PREMIUM_DOWNLOAD, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumDownloadsHaveNoLimit() throws Exception {
        grantStorage();
        // The allow-download preference lifts the limit, so five taps enqueue five requests.
        SharedPrefsManager.setAllowDownload(app, true);
        PDFActivity activity = openChapter(pdf(0, "one")).get();
        tap(activity, R.id.downloadBtn, 5);

        assertEquals(5, downloads(activity).getRequestCount());
    }

    @Test
    public void downloadWithoutPermissionAsksForItAndCountsNothing() throws Exception {
        PDFActivity activity = openChapter(pdf(0, "one")).get();
        tap(activity, R.id.downloadBtn, 1);

        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, downloads(activity).getRequestCount());
        // The daily count is keyed by today's date as dd-MMM-yyyy. It stays 0, so a tap denied for
        // lack of permission uses up none of the three.
        assertEquals(0, SharedPrefsManager.getTime(app, new SimpleDateFormat("dd-MMM-yyyy").format(new Date())));
    }

    @Test
    public void secondDownloadGoesThroughInterstitialWithLoadingDialog() throws Exception {
        grantStorage();
        PDFActivity activity = openChapter(pdf(0, "one")).get();
        tap(activity, R.id.downloadBtn, 1);
        // Captured so the next assertion can tell that the second tap, not the first, opened a new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(activity, R.id.downloadBtn, 1);
        Dialog loading = ShadowDialog.getLatestDialog();

        assertNotSame(before, loading);
        assertTrue(loading.isShowing());
        // Advances the main looper's clock by 3 seconds and runs what falls due. The loading
        // dialog has to be gone by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(loading.isShowing());
    }

    @Test
    public void fifthBackPressGoesThroughBackInterstitial() {
        // Four separate activity instances each finish on back, so the press count carries over
        // between instances.
        for (int press = 1; press <= 4; press++) {
            PDFActivity activity = launch().get();
            // Runs the posted ad load so the back interstitial is loaded before the press.
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
        PDFActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Runs the posted opened and closed callbacks; the activity finishes only after the ad
        // closes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = ExtractionThreadLog.class)
    public void premiumSpeakReadsPdfAloudInChunks() throws Exception {
        grantStorage();
        SharedPrefsManager.setSpeakEnabled(app, true);
        // Past 21 MB, where the download percentage overflowed in int.
        PDFActivity activity = openChapter(pdf(22 << 20, "Bricks, stones and timber.")).get();
        tap(activity, R.id.textToSpeechBtn, 1);
        // The dialog opened by the speak tap, whose progress tracks the PDF download.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> activity.textToSpeech != null);
        // The shadow does not call onInit by itself, so the test delivers SUCCESS to start
        // speaking.
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(100, progress.getProgress());
        // The text is spoken in 20-character pieces: "Bricks, stones and t" is exactly 20, and the
        // rest, "imber.\n", keeps the newline that extraction ends with.
        assertEquals(Arrays.asList("Bricks, stones and t", "imber.\n"),
                shadowOf(activity.textToSpeech).getSpokenTextList());
        // Extraction must have logged from a thread other than the main one.
        assertNotSame(Looper.getMainLooper().getThread(), ExtractionThreadLog.extracting);
    }

    @Test
    @Config(shadows = SpeakingTextToSpeech.class)
    public void tapWhileSpeakingStopsAndSpeakAfterPauseUsesNewEngine() throws Exception {
        grantStorage();
        SharedPrefsManager.setSpeakEnabled(app, true);
        ActivityController<PDFActivity> controller = openChapter(pdf(0, "Bricks."));
        PDFActivity activity = controller.get();
        tap(activity, R.id.textToSpeechBtn, 1);
        idleUntil(() -> activity.textToSpeech != null);
        TextToSpeech first = activity.textToSpeech;
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // With SpeakingTextToSpeech the first engine counts as speaking, so this tap must stop it
        // rather than start over.
        tap(activity, R.id.textToSpeechBtn, 1);
        assertTrue(shadowOf(first).isStopped());

        // After a pause and resume, the next tap is expected to build a new engine rather than
        // reuse the first one.
        controller.pause().resume();
        tap(activity, R.id.textToSpeechBtn, 1);
        idleUntil(() -> activity.textToSpeech != null);
        assertNotSame(first, activity.textToSpeech);
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(shadowOf(activity.textToSpeech).getSpokenTextList().isEmpty());
    }

    @Test
    public void speakForFreeUserGivesPremiumToast() {
        // No preference is set, so the tap is refused at once without any download or permission
        // request.
        PDFActivity activity = launch().get();
        tap(activity, R.id.textToSpeechBtn, 1);
        assertEquals("Become a PREMIUM USER to avail this feature.", ShadowToast.getTextOfLatestToast());
    }
}
