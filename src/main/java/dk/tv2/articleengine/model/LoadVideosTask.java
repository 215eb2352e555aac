/*
 * Loads several videos off the UI thread, one URL at a time, and reports to a single listener.
 * doInBackground walks the first URL list, skips any URL whose stream is null or whose parse gives
 * null, and collects the rest. onPostExecute calls onVideosLoaded for a non-null list and
 * onVideosLoadFailed for null.
 */
package dk.tv2.articleengine.model;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Task used to fetch and parse TV2 videos
 */
public class LoadVideosTask extends AsyncTask<ArrayList<String>, Integer, ArrayList<Video>> {

    /**
     * Listener for contacting observers interested in the status of the data for video business loading
     */
    public interface OnVideosLoadDoneListener {
        public void onVideosLoaded(ArrayList<Video> videos);
        public void onVideosLoadFailed();
    }

    private OnVideosLoadDoneListener onVideosLoadDoneListener;

    public void setOnArticleLoadDoneListener(OnVideosLoadDoneListener videosLoadDoneListener) {
        this.onVideosLoadDoneListener = videosLoadDoneListener;
    }


    @Override
    protected ArrayList<Video> doInBackground(ArrayList<String>... urlLists) {

        // prepare parameters
        ArrayList<String> flashUrls = urlLists[0];
        ArrayList<Video> videoResult = new ArrayList<Video>();

        // One parser instance serves every URL in the loop.
        VideoParser parser = new VideoParser();

        for (String theUrl : flashUrls) {
            // fetch data
            InputStream inputStream = HttpHelp.getInputStream(theUrl);
            if (inputStream == null) {
                System.out.println(theUrl + ": did fail (returned nothing)");
                // A URL that fails is skipped instead of ending the batch, and since no stream was
                // opened there is nothing to close.
                continue;
            }

            // parse data
            Video singleVideo = parser.parse(inputStream);
            if (singleVideo != null)
                videoResult.add(singleVideo);

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An empty list becomes null so that onPostExecute reports a failure. With three URLs and
        // none parsing, the load fails; if one of the three parses, the listener gets a one-item
        // list.
        if (videoResult.size() <= 0)
            videoResult = null;

        return videoResult;
    }

    @Override
    protected void onPostExecute(ArrayList<Video> result) {
        if (onVideosLoadDoneListener != null) {
            if (result != null)
                onVideosLoadDoneListener.onVideosLoaded(result);
            else
                onVideosLoadDoneListener.onVideosLoadFailed();
        }

        return;
    }


}
