/*
 * Shows one chapter's PDF and adds download and read-aloud actions, with stored flags deciding
 * which are allowed and interstitial ads mixed in. On creation GetPDF reads a JSON sheet in the
 * background and stores the chapter's link in pdfLink. RetrivePdfStream then opens that link over
 * HTTP and loads it into the PDFView. The download button passes pdfLink to the system
 * DownloadManager, and SharedPrefsManager caps it at three a day unless downloads are allowed. The
 * speak button runs TextToSpeechTask, which saves a copy, extracts its text into text and creates
 * the engine, whose onInit callback starts speech(); counters in this activity's own preferences
 * file decide when a tap or a back press shows an ad.
 */
package com.quatero.basic.civil.engineering;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the TextToSpeech init listener, so each engine created in TextToSpeechTask
 * calls back into onInit here.
 */
public class PDFActivity extends AppCompatActivity implements TextToSpeech.OnInitListener{

    private static final String TAG = "MyTag";
    PDFView pdf;
    TextView pdfPage;
    FloatingActionButton speakFab, downloadFab;
    /**
     * Absolute path of the copy saved by TextToSpeechTask; together with text it lets the speak
     * button start speech without downloading again.
     */
    String pdfPath;
    /**
     * Whole extracted text of the saved copy, with a newline after each page; it is built on a
     * worker thread and read by speech().
     */
    StringBuilder text;
    PdfReader pdfReader ;
    /**
     * Null until a TextToSpeechTask finishes extraction, and set back to null on every pause.
     */
    TextToSpeech textToSpeech;
    /**
     * Direct PDF URL resolved by GetPDF; it is null until then, or when the sheet has no link for
     * this chapter.
     */
    String pdfLink;
    /**
     * Chapter name from the launching intent; it picks the sheet column and names the downloaded
     * file.
     */
    String chapter;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * One request code serves every permission request here, so onRequestPermissionsResult handles
     * them all in a single case.
     */
    private static final int PERMISSION_STORAGE_CODE = 1000;
    /**
     * Activity-local preferences that hold the ad counters pdfTimes and times, separate from the
     * file SharedPrefsManager uses.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Shown while GetPDF and RetrivePdfStream run; each failure path dismisses it.
     */
    ProgressDialog dialog;

    /**
     * Interstitial for the back button; its onAdClosed finishes the activity, so the ad takes the
     * place of the normal exit.
     */
    private InterstitialAd onBackInters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // getStringExtra returns null when the extra is absent, so chapter can be null; GetPDF
        // then fails inside its own catch and ends with the "No Data Found" toast.
        try{
            pdfLink = null;
            chapter = getIntent().getStringExtra("chapter");
        }catch (Exception ex){
            Toast.makeText(this, "Some Error Occured, Please Try Again.", Toast.LENGTH_SHORT).show();
        }


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        onBackInters = new InterstitialAd(this);
        onBackInters.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        dialog = new ProgressDialog(this);
        dialog.setTitle("Loading...");
        dialog.setMessage("Opening Please Wait...");
        dialog.setCanceledOnTouchOutside(false);

        sharedPreferences = getApplicationContext().getSharedPreferences("PDFActivity", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        pdfPage = findViewById(R.id.pdfPageTxt);

        // Ads load only while the stored flag allows them (it defaults to true); otherwise the
        // banner is hidden and neither interstitial is loaded.
        if (SharedPrefsManager.getShowAds(PDFActivity.this)) {
            adView.loadAd(adRequest);
            interstitialAd.loadAd(new AdRequest.Builder().build());
            onBackInters.loadAd(new AdRequest.Builder().build());
        }else {
            adView.setVisibility(View.GONE);
        }

        // Loading dialog shown before an interstitial and dismissed by the interstitial listener
        // once the ad loads or closes.
        alert = new Loading();
        downloadFab = findViewById(R.id.downloadBtn);
        speakFab = findViewById(R.id.textToSpeechBtn);


        onBackInters.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });


        // Today's date as dd-MMM-yyyy in the default locale, used as the SharedPrefsManager key
        // for the daily download count, so each new day starts from 0.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c);
        Log.d(TAG, "onCreate: "+formattedDate);

        // Download button: unlimited when the stored allow-download flag is set, otherwise counted
        // per day.
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Allows For Download
                if (SharedPrefsManager.getAllowDownload(PDFActivity.this)){
                    // Below Marshmallow, storage permission is granted at install. When a request
                    // is made, the result handler only shows a toast, so the download starts on a
                    // later tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permissions, PERMISSION_STORAGE_CODE);
                        }else {
                            startDownloading();
                        }
                    }else {
                        startDownloading();
                    }

                    // pdfTimes alternates between 0 and 1. A tap at 0 stores 1, and the next tap
                    // at 1 reaches the ad branch and resets it to 0, so every second counted tap
                    // tries an ad. The speak button shares the same counter.
                    if (SharedPrefsManager.getShowAds(PDFActivity.this)) {
                        if (sharedPreferences.getInt("pdfTimes", 0) == 1) {
                            alert.showDialog(PDFActivity.this);
                            // The dialog was shown before this check. If no ad is ready, a fresh
                            // load is requested, and its onAdLoaded dismisses the dialog.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                            editor.putInt("pdfTimes", 0);
                            editor.apply();
                        } else {
                            editor.putInt("pdfTimes", sharedPreferences.getInt("pdfTimes", 0) + 1);
                            editor.apply();
                        }
                    }
                }else {
                    // Allows for 3 Download Per Day
                    if (SharedPrefsManager.getTime(PDFActivity.this, formattedDate)<=2) {
                        // Reached while the day's count is 0, 1 or 2 (getTime gives 0 for a new
                        // day), so the fourth download of a day gets the toast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                requestPermissions(permissions, PERMISSION_STORAGE_CODE);
                            } else {
                                // The count rises only on paths that call startDownloading, so a
                                // permission request does not use up one of the three.
                                startDownloading();
                                SharedPrefsManager.setTime(PDFActivity.this, formattedDate, SharedPrefsManager.getTime(PDFActivity.this,formattedDate)+1);
                            }
                        } else {
                            startDownloading();
                            SharedPrefsManager.setTime(PDFActivity.this, formattedDate, SharedPrefsManager.getTime(PDFActivity.this,formattedDate)+1);
                        }

                        if (SharedPrefsManager.getShowAds(PDFActivity.this)) {
                            if (sharedPreferences.getInt("pdfTimes", 0) == 1) {
                                if (interstitialAd.isLoaded()) {
                                    alert.showDialog(PDFActivity.this);

                                    // Unlike the unlimited path, this path shows the ad 3000 ms
                                    // after the Loading dialog appears; onAdClosed then dismisses
                                    // the dialog.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            interstitialAd.show();
                                        }
                                    },3000);
                                } else {
                                    interstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                                editor.putInt("pdfTimes", 0);
                                editor.apply();
                            } else {
                                editor.putInt("pdfTimes", sharedPreferences.getInt("pdfTimes", 0) + 1);
                                editor.apply();
                            }
                        }
                    }else {
                        Toast.makeText(PDFActivity.this, "For downloading more than 3 PDF in 1 day become a PREMIUM USER.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Speak button: toggles speech, or prepares the text and engine first when they aren't
        // ready.
        speakFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Allows For Text To Speech
                if (SharedPrefsManager.getSpeakEnabled(PDFActivity.this)) {
                    // Reached only with the stored speak flag set, which defaults to false. An
                    // existing engine means a TextToSpeechTask has run since the last pause.
                    if (textToSpeech != null) {
                        // A tap while speaking stops the queued chunks, and the next tap replays
                        // from the start of the text.
                        if (textToSpeech.isSpeaking()) {
                            textToSpeech.stop();
                        } else {
                            if (text != null && pdfPath != null) {
                                Log.d(TAG, "onClick: Speaking");
                                speech(String.valueOf(text), textToSpeech);
                            } else{
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                                        // Runs the whole download and extraction again, and the
                                        // new engine's onInit speaks once it is ready.
                                        new TextToSpeechTask().execute(pdfLink);
                                    } else {
                                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                        requestPermissions(permissions, PERMISSION_STORAGE_CODE);
                                    }
                                } else {
                                    new TextToSpeechTask().execute(pdfLink);
                                }
                            }
                        }
                    } else {

                        // No engine yet, as on the first tap or after onPause, so the text is
                        // downloaded and extracted and an engine is created.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                                new TextToSpeechTask().execute(pdfLink);
                            } else {
                                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                requestPermissions(permissions, PERMISSION_STORAGE_CODE);
                            }
                        } else {
                            new TextToSpeechTask().execute(pdfLink);
                        }
                    }
                }else {
                    Toast.makeText(PDFActivity.this, "Become a PREMIUM USER to avail this feature.", Toast.LENGTH_SHORT).show();
                }

                // Runs after either branch, including the premium toast, and shares pdfTimes with
                // the download button.
                if (SharedPrefsManager.getShowAds(PDFActivity.this)) {
                    if (sharedPreferences.getInt("pdfTimes", 0) == 1) {
                        if (interstitialAd.isLoaded()) {
                            alert.showDialog(PDFActivity.this);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAd.show();
                                }
                            },3000);
                        } else {
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                        editor.putInt("pdfTimes",0);
                        editor.apply();
                    }else {
                        editor.putInt("pdfTimes",sharedPreferences.getInt("pdfTimes",0)+1);
                        editor.apply();
                    }
                }
            }
        });

        pdf = findViewById(R.id.pdfViewer);
        // The dialog is shown before GetPDF starts and stays up until RetrivePdfStream loads the
        // viewer or a failure path dismisses it.
        dialog.show();
        new GetPDF().execute();

        // Only onAdLoaded and onAdClosed act, each dismissing the Loading dialog that the button
        // handlers show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                alert.dismiss();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                alert.dismiss();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }

    /**
     * Queues pdfLink with the system DownloadManager, which fetches over mobile data or Wi-Fi and
     * posts a notification on completion. The file goes to the public Downloads folder as chapter
     * plus .pdf, so "Unit 1" is saved as "Unit 1.pdf".
     */
    private void startDownloading() {
        String url = pdfLink;
        // No link yet, or none in the sheet: there is nothing to download.
        if (url == null) {
            Toast.makeText(this, "No Data Found.", Toast.LENGTH_SHORT).show();
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("Download");
        request.setDescription("Downloading The PDF File.");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, chapter+ ".pdf");
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Only the first result is checked, which is the write permission in both request arrays. The
     * action that asked does not resume, so the user taps again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_STORAGE_CODE:
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Permission Granted.", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {

        // Destroying AdView
        if (adView != null){
            // Destroys the banner ad before the activity's own teardown.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Loading dialog created in onCreate and used by both button handlers and the interstitial
     * listener.
     */
    Loading alert;

    /**
     * With ads on, times counts back presses. Presses at 0 to 3 increment it and finish, and the
     * fifth press (times 4) shows onBackInters and resets it to 0. The ad's close listener then
     * finishes; with no loaded ad it finishes at once.
     */
    @Override
    public void onBackPressed() {

        if (SharedPrefsManager.getShowAds(this)) {

            if (sharedPreferences.getInt("times", 0) == 4) {

                if (onBackInters.isLoaded()) {
                    onBackInters.show();
                } else {
                    finish();
                }
                editor.putInt("times", 0);


                editor.apply();
            } else {
                editor.putInt("times", sharedPreferences.getInt("times", 0) + 1);
                editor.apply();

                finish();


            }
        }else {
            finish();
        }


    }

    /**
     * Opens the PDF URL on a background thread and hands the buffered stream to the PDFView on the
     * main thread.
     */
    class RetrivePdfStream extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than OK returns a null stream, which onPostExecute treats as a
                // failure.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    Log.d(TAG,"\n\n Success\n");

                }
            } catch (IOException e) {
                // A network failure closes the screen instead of leaving an empty viewer.
                dialog.dismiss();
                Log.d(TAG, "\n\ndoInBackground: "+e.getMessage());
                finish();
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            Log.d(TAG,"\n\nSuccess Again\n "+inputStream);
            // No stream: the screen closes, as when the stream cannot be opened.
            if (inputStream == null) {
                dialog.dismiss();
                finish();
                return;
            }
            // The listener's page numbers are zero-based, so page 0 of 12 shows as "1 / 12".
            pdf.fromStream(inputStream).enableSwipe(true).enableDoubletap(true).onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    pdfPage.setText(page+1+" / "+pageCount);
                }
            }).load();
            pdf.fitToWidth();
            // getCurrentPage is zero-based, as is the listener's page.
            pdfPage.setText(""+(pdf.getCurrentPage()+1));
            dialog.dismiss();
        }
    }

    /**
     * Fetches the sheet JSON through JSONParser.getDataFromWeb and resolves this chapter's link.
     * The result reaches onPostExecute only through the pdfLink field.
     */
    public class GetPDF extends AsyncTask<String, Void, Void> {
        int jIndex;

        /**
         * Resets the row cursor so each execution scans from the first row.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            jIndex = 0;
        }

        @Override
        protected Void doInBackground(String... strings) {
            JSONObject jObj = JSONParser.getDataFromWeb();
            try {
                if (jObj != null) {
                    if (jObj.length() > 0) {
                        // Sheet1 is the array of rows; a missing key throws JSONException, which
                        // is caught below.
                        JSONArray array = jObj.getJSONArray("Sheet1");

                        int lenArray = array.length();
                        if (lenArray > 0) {

                                // Every row is scanned and each non-empty link overwrites pdfLink,
                                // so the last row with a link wins. A row without the column
                                // throws from getString and ends the scan, keeping any link
                                // already found.
                                for (; jIndex < lenArray; jIndex++) {
                                    JSONObject innerObject = array.getJSONObject(jIndex);
                                    // The column name is the chapter with spaces turned to
                                    // underscores plus _pdf, so "Unit 1" reads column Unit_1_pdf.
                                    String link = innerObject.getString(chapter.replaceAll(" ", "_")+"_pdf");
                                    Log.d(TAG, "\n\n Link \n\n" + link);

                                    if (!link.isEmpty()) {
                                        // A link containing "open" has every occurrence replaced
                                        // with "uc". One containing "view" is rebuilt as a
                                        // drive.google.com uc?id= URL from a fixed slice (index 32
                                        // up to 18 characters before the end). Any other link is
                                        // used as it is, and a link too short for the slice throws
                                        // and is caught below.
                                        if (link.contains("open")) {
                                            pdfLink = link.replace("open", "uc");
                                        } else if (link.contains("view")) {
                                            Log.d(TAG, "SubString " + link.substring(32, link.length() - 18));
                                            pdfLink = "https://drive.google.com/uc?id=" + link.substring(32, link.length() - 18);
                                        } else
                                            pdfLink = link;
                                    }
                                }
                        }
                    }
                }else {
                    Log.d(TAG, "It Is Null.");
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                // Failures here only dismiss the dialog; onPostExecute still runs and decides from
                // pdfLink.
                Log.d(TAG, "doInBackground: "+e.getMessage());
                dialog.dismiss();
            }catch (Exception ex){
                dialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pdfLink != null) {
                new RetrivePdfStream().execute(pdfLink);
            }else {
                dialog.dismiss();
                Toast.makeText(PDFActivity.this, "No Data Found.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Called by each engine created in TextToSpeechTask. On success it requests a fixed male en-US
     * voice with rate 0.9 and pitch 0.9, then speaks the extracted text at once; the log line
     * calls setVoice a second time to print its status code.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            Set<String> voiceFeatures=new HashSet<>();
            voiceFeatures.add("male");
            Voice voice=new Voice("en-us-x-sfg#male_2-local",new Locale("en","US"),Voice.QUALITY_HIGH,Voice.LATENCY_LOW,true,voiceFeatures);
            textToSpeech.setVoice(voice);
            textToSpeech.setSpeechRate(0.9f);
            textToSpeech.setPitch(0.9f);
            textToSpeech.setLanguage(Locale.US);
            Log.d(TAG, "onInit: "+textToSpeech.setVoice(voice));
            speech(String.valueOf(text), textToSpeech);
        } else {
            Log.d(TAG, "Initialization Failed!");
        }
    }

    // Queues the text in chunks of 20 characters; the remainder is queued once substring runs past the end
    private void speech(String txt, TextToSpeech textToSpeech){
        // For 45 characters, chunks 0–20 and 20–40 are queued, substring(40, 60) throws, and the
        // catch queues 40–45. At an exact multiple of 20 the final remainder is empty. Each
        // chunk's text doubles as its utterance ID.
        int i=0;
        int j=20;
        String utterID;
        while (true) {
            Log.e("in loop",i+"");
            try {
                utterID = txt.substring(i, j);
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,utterID);
                textToSpeech.speak(utterID, TextToSpeech.QUEUE_ADD, map);
                i = i + 20;
                j = j + 20;
            } catch (Exception e) {
                // The catch also ends the loop; this speak call passes no parameters and no
                // utterance ID.
                textToSpeech.speak(txt.substring(i, txt.length()), TextToSpeech.QUEUE_ADD, null, null);
                break;
            }
        }
    }
    @Override
    public void onPause() {
        // The engine is shut down on every pause and dropped, so the next tap prepares a new one.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onPause();
    }

    /**
     * Saves a fresh copy of the PDF to external storage behind a horizontal progress dialog, then
     * extracts its text and creates the speech engine. The file name is fixed in onPreExecute, so
     * doInBackground and onPostExecute compute the same path.
     */
    class TextToSpeechTask extends AsyncTask<String, Integer, String> {
        /**
         * Own progress dialog, which hides the activity's loading dialog inside this task.
         */
        ProgressDialog dialog;
        String currentTimeMills;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(PDFActivity.this);
            dialog.setMessage("Preparing Text To Speech");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.show();
            // Time in milliseconds that makes each saved copy's name unique; the name is the app
            // name, a space, this value and ".pdf".
            currentTimeMills = String.valueOf(System.currentTimeMillis());
        }

        @Override
        protected String doInBackground(String... params) {
            String address = params[0];
            try {
                URL url = new URL(address);
                URLConnection urlConnection = url.openConnection();
                // This connection only supplies the Content-Length; url.openStream below opens a
                // second connection for the body.
                urlConnection.connect();

                // Is -1 when the server sends no length.
                int fileLength = urlConnection.getContentLength();
                String storagePath = Environment.getExternalStorageDirectory().getPath();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                byte[] buffer = new byte[1024];

                // Written to the root of external storage under the same name that onPostExecute
                // rebuilds.
                OutputStream output = new FileOutputStream(storagePath + "/"
                        + getString(R.string.app_name) + " " + currentTimeMills + ".pdf");
                int currentProgress = 0;
                int count = 0;
                while ((count = input.read(buffer)) != -1) {
                    currentProgress += count;
                    output.write(buffer, 0, count);
                    // The product is done in long, so large files don't overflow. Without a known
                    // length (-1 or 0) no percentage is published.
                    if (fileLength > 0) {
                        // For example, 256000 bytes read of a 1024000-byte file gives 25.
                        int fileDownloadPercentage = (int) ((currentProgress * 100L) / fileLength);
                        publishProgress(fileDownloadPercentage);
                    }
                }
                output.flush();
                output.close();
                input.close();
            }catch (MalformedURLException e){
                Log.d(TAG, e.getMessage()+" "+e.getCause()+e.getLocalizedMessage());
            }catch (IOException ex){
                Log.d(TAG, "IO "+ex.getMessage()+" "+ex.getCause()+ex.getLocalizedMessage());
            }

            // Returned on failure too, so onPostExecute attempts extraction either way. A missing
            // file then fails in PdfReader and is only logged, leaving textToSpeech null, so the
            // next tap starts over.
            return "Download Completed  " + params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            Log.d(TAG, result);
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(storagePath + "/" + getString(R.string.app_name) + " " + currentTimeMills + ".pdf");
            // pdfPath is set at once, while text is filled on the worker thread below.
            pdfPath = file.getAbsolutePath();
            Log.d(TAG, "onCreate: " + pdfPath);
            // The text is extracted off the main thread, so a long PDF doesn't freeze the screen.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        text = new StringBuilder();
                        PdfReader reader = new PdfReader(pdfPath);
                        int n = reader.getNumberOfPages();
                        // iText numbers pages from 1, hence i + 1.
                        for (int i = 0; i < n; i++) {
                            text.append(PdfTextExtractor.getTextFromPage(reader, i + 1)).append("\n");
                        }
                        Log.d(TAG, "\n\nonCreate: Final Text " + text);
                        reader.close();
                        // The engine is created on the main thread only after every page is read,
                        // so onInit speaks the full text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textToSpeech = new TextToSpeech(getApplicationContext(), PDFActivity.this);
                            }
                        });
                    } catch (Exception ex) {
                        Log.d(TAG, "onCreate: Error : " + ex.getMessage());
                    }
                }
            }).start();
        }
    }
}
