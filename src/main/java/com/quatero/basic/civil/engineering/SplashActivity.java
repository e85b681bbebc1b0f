/*
 * Shows the splash layout and starts a background task that fetches a JSON object through
 * JSONParser. The task reads the "Banner" and "Interstitial" strings from the first element of its
 * "Sheet1" array into the shared static fields of Variables. When the task ends, it opens
 * MainActivity after a delay, whether or not the fetch succeeded.
 */
package com.quatero.basic.civil.engineering;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    public static final String TAG = "MyTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The task runs onPreExecute, then doInBackground off the main thread, then onPostExecute
        // on the main thread, so navigation waits for the fetch to finish.
        new getAdUnits().execute();
    }


    public class getAdUnits extends AsyncTask<String, Void, Void> {
        /**
         * Index into Sheet1, set to 0 in onPreExecute before doInBackground reads it, so only the
         * first row is ever used.
         */
        int jIndex;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            jIndex = 0;
        }

        @Override
        protected Void doInBackground(String... strings) {
            JSONObject jsonData = JSONParser.getDataFromWeb();

            try {
                if (jsonData != null) {
                    // An empty object skips parsing but, like a null one or any caught exception,
                    // still reaches onPostExecute and opens the next screen.
                    if (jsonData.length() > 0) {

                        JSONArray jsonArray_info = jsonData.getJSONArray("Sheet1");


                        JSONObject jo = jsonArray_info.getJSONObject(jIndex);


                        String gotBannerID = jo.getString("Banner");
                        String gotInterstitial = jo.getString("Interstitial");

                        // Both fields are assigned only after both keys are read without error, so
                        // a missing "Interstitial" key leaves the old Banner value too.
                        Variables.BANNER = gotBannerID;
                        Variables.INTERSTITIAL = gotInterstitial;


                        Log.d(TAG, "doInBackground: " + Variables.BANNER);
                        Log.d(TAG, "doInBackground: " + Variables.INTERSTITIAL);
                    }
                } else {
                    Log.d(TAG, "It Is Null.");
                }
            } catch (JSONException je) {
                Log.d(TAG, "doInBackground: " + je.getMessage());
            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Posts to the main looper and waits one second before switching screens; finish()
            // removes the splash from the back stack. A splash destroyed meanwhile, left or
            // rotated, opens nothing.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
    }
}
