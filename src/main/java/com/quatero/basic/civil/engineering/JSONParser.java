package com.quatero.basic.civil.engineering;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the online sheet as {"Sheet1": [row, ...]}, each row an object from column name to text.
 * Its address is the system property sheet.url.
 */
public class JSONParser {

    private static final String TAG = "MyTag";
    private static final String SHEET_URL = "http://127.0.0.1:8765/sheet";

    // Returns null when the sheet can't be read.
    public static JSONObject getDataFromWeb() {
        try {
            // The sheet.url system property replaces the default address, so SheetFixture can
            // point reads at its own server before each test.
            URL url = new URL(System.getProperty("sheet.url", SHEET_URL));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Any status but 200, such as a 404 for a path that isn't served, gives null without
            // reading the body.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so one is put back. The added newlines don't change
                // the JSON.
                json.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(json.toString());
        } catch (IOException | JSONException e) {
            Log.d(TAG, "getDataFromWeb: " + e.getMessage());
            return null;
        }
    }
}
