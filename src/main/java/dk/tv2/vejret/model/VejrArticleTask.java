/*
 * Fetches a fixed sections endpoint on a background thread and takes the first element of the
 * returned JSON array. Its title, identifier, url, type and options fields become an ISection via
 * SectionFactory. The section is handed to the listener on the UI thread, but only when a listener
 * is set and a section was built. Failures are logged and produce no callback. The string
 * arguments passed to execute are not read.
 */
package dk.tv2.vejret.model;

import android.os.AsyncTask;
import android.util.Log;

import dk.tv2.articleengine.model.ISection;
import dk.tv2.articleengine.model.SectionFactory;
import dk.tv2.vejret.VejretApplication;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VejrArticleTask extends AsyncTask<String, Void, ISection> {

    public static interface VejrArticleTaskListener {
        public void didFinishedLoadingSection(ISection section);
    }

    private static final String TAG = VejretApplication.class.getName();
    private static String apiUrl  = "http://app-backend.example/vejret/sections/v3/";

    private VejrArticleTaskListener listener;

    public VejrArticleTask () { }
    
    public void setListener(VejrArticleTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected ISection doInBackground(String... args) {
        InputStream is = dk.tv2.articleengine.model.HttpHelp.getInputStream(apiUrl);
        if (is == null) {
            Log.e(TAG, "API did fail, nothing returned: " + apiUrl);
            return null;
        }

        String jsonString = null;
        Scanner s = new Scanner(is, "UTF-8");
        // The \A delimiter matches only at the start of input, so the scanner returns the whole
        // stream as one token. An empty body leaves jsonString null.
        s.useDelimiter("\\A");
        while (s.hasNext()) {
            jsonString = s.next();
        }
        s.close();

        try {
            Log.d(TAG, "doInBackground; jsonString: " + jsonString);
            JSONArray sections = new JSONArray(jsonString);
            if (sections.length() > 0) {
                JSONObject vejrSection = sections.getJSONObject(0);
                String title = vejrSection.getString("title");
                // identifier and type arrive as JSON strings and are parsed to int here. A
                // non-numeric value throws NumberFormatException, which is not a JSONException and
                // so is not handled by the catch below.
                int identifier = Integer.parseInt(vejrSection.getString("identifier"));
                Log.d(TAG, "Identifier: " + identifier);
                String articleUrl = vejrSection.getString("url");
                int type = Integer.parseInt(vejrSection.getString("type"));
                String optionsData = vejrSection.getString("options");
                SectionFactory sectionFactory = new SectionFactory();
                return sectionFactory.createSection(title, identifier, articleUrl, type, optionsData);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Could not get Vejr section data", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ISection section) {
        // A null section, from a network failure, an empty array or bad JSON, results in no call
        // to the listener at all.
        if (this.listener != null) {
            if (section != null) {
                this.listener.didFinishedLoadingSection(section);
            }
        }
    }
}
