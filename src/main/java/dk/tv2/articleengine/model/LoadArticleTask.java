/*
 * Loads one article off the UI thread and reports the outcome to a single listener. doInBackground
 * takes the first section item, opens a stream to its load URL, parses it with ArticleParser and
 * closes the stream. onPostExecute then calls onArticleLoaded for a non-null article and
 * onArticleLoadFailed for null. The listener is read only in onPostExecute, so if none is set the
 * result is dropped.
 */
package dk.tv2.articleengine.model;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Task used to fetch and parse TV2 articles
 */
public class LoadArticleTask extends AsyncTask<ISectionItem, Integer, IArticle>{

    /**
     * Listener for contacting observers who have registered their interest in the status of the
     * article business loading
     */
    public interface OnArticleLoadDoneListener {
        public void onArticleLoaded(IArticle article);
        public void onArticleLoadFailed();
    }

    private OnArticleLoadDoneListener onArticleLoadDoneListener;

    public void setOnArticleLoadDoneListener(OnArticleLoadDoneListener articleLoadDoneListener) {
        this.onArticleLoadDoneListener = articleLoadDoneListener;
    }

    @Override
        protected IArticle doInBackground(ISectionItem... items) {
            // prepare parameters
            ISectionItem item = items[0];
            // Only the first item is used, and any further arguments are ignored.
            String theUrl = item.getLoadUrl();

            IArticle articleResult = null;

            // fetch data
            InputStream inputStream = HttpHelp.getInputStream(theUrl);

            // Returning null here makes onPostExecute report a failure.
            if (inputStream == null) {
                System.out.println(theUrl + ": did fail (returned nothing)");
                return null;
            }

            // parse data
            ArticleParser parser = new ArticleParser();
            // If the parser returns null, this also ends in onArticleLoadFailed.
            articleResult = parser.parse(item, inputStream);

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return articleResult;
        }

        @Override
        protected void onPostExecute(IArticle result) {
            // notify of results
            if (onArticleLoadDoneListener != null) {
                if (result != null) {
                    onArticleLoadDoneListener.onArticleLoaded(result);
                }
                else {
                    onArticleLoadDoneListener.onArticleLoadFailed();
                }
            }
        }

}
