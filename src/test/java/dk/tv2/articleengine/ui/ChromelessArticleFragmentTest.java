/*
 * Opens ChromelessArticleFragment for items built from document ids and reports the url its
 * WebView loads, then checks how the WebView client handles a link no app can open.
 */
package dk.tv2.articleengine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import dk.tv2.articleengine.model.ArticleCollection;
import dk.tv2.vejret.Waits;
import stubs.StubServers;

/** ChromelessArticleFragment: opens the chromeless url of an item's article, else its article-view url. */
@RunWith(RobolectricTestRunner.class)
public class ChromelessArticleFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /**
     * Kept from the last opened call so the link test can reach the fragment's WebView.
     */
    private ChromelessArticleFragment fragment;

    private String opened(String documentId) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ChromelessArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ChromelessArticleFragment.ARTICLE_SECTION_ITEM, new ArticleCollection(documentId).get(0));
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowWebView web = shadowOf(fragment.getWebView());
        // Loading is asynchronous, so this polls until the shadow WebView records a loaded url.
        Waits.until(() -> web.getLastLoadedUrl() != null);
        return web.getLastLoadedUrl();
    }

    @Test
    public void opensTheChromelessUrlElseTheArticleView() throws Exception {
        // 10003 comes with a chromeless url and opens it; 10004 has none and falls back to the
        // article-view url that ends in its id.
        assertEquals("http://backend.news.example/chromeless/10003", opened("10003"));
        assertEquals("http://backend.news.example/api/v1/articleviews/10004", opened("10004"));
    }

    @Test
    public void aLinkNoAppOpensIsLeftAlone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, the unknown scheme resolves to no app, and the client is still
        // expected to return true.
        opened("10003");
        assertTrue(shadowOf(fragment.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(fragment.getWebView(), "ukendt://side"));
    }
}
