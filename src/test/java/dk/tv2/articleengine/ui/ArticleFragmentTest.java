/*
 * Opens ArticleFragment in a Robolectric FragmentActivity for items built from document ids, waits
 * for the HTML the fragment hands to its WebView, and inspects that markup or the WebView client.
 * The last test drives WebViewEmbedHandler directly to check that views placed over page
 * placeholders are attached through the main thread.
 */
package dk.tv2.articleengine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import dk.tv2.articleengine.model.ArticleCollection;
import dk.tv2.articleengine.model.ISectionItem;
import dk.tv2.vejret.Waits;
import stubs.StubServers;

/** ArticleFragment's page: image links in the body, a video, links to other apps; views placed in the page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private static ArticleFragment open(FragmentActivity host, ISectionItem item) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ArticleFragment.ARTICLE_SECTION_ITEM, item);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its WebView exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String html(ArticleFragment fragment) throws Exception {
        ShadowWebView web = shadowOf(fragment.getWebView());
        // The page arrives asynchronously, so this polls until the shadow WebView records a
        // loadDataWithBaseURL call, then returns the data passed to it.
        Waits.until(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void eachImageLinkInTheBodyKeepsItsOwnCaption() throws Exception {
        String html = html(open(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new ArticleCollection("10007").get(0)));
        // Each image link should become an img tag followed by its own caption, not a caption
        // shared with the other link.
        String image = "<img class='t2embedr_uri t2embedr_image_uri' src='http://img.newsfeed.example/images/";
        assertTrue(html, html.contains(image + "nordlys-skagen.png'><em>Nordlys over Skagen</em> "
                + image + "nordlys-moen.png'><em>Nordlys over Møn</em>"));
    }

    @Test
    public void aVideoLoadedBeforeLayoutTakesTheScreensWidth() throws Exception {
        // The activity is created, started and resumed but never made visible, so the video is
        // loaded before any layout pass.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create().start().resume();
        String html = html(open(host.get(), new ArticleCollection("10002").get(0)));
        DisplayMetrics metrics = new DisplayMetrics();
        host.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The expected width is the display width in dp less 40: for example, 480 px at 240 dpi is
        // 480 / 1.5 = 320 dp, giving 280.
        int width = (int) (metrics.widthPixels / (metrics.densityDpi / 160f) - 40);
        assertTrue(html, width > 0 && html.contains("<div style=\"width:" + width + "px"));
    }

    @Test
    public void aLinkNoAppOpensIsLeftAlone() throws Exception {
        // With activity checks on, starting an activity that nothing resolves throws; the client
        // must still return true for the unknown scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ArticleFragment fragment = open(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new ArticleCollection("10004").get(0));
        html(fragment);
        assertTrue(shadowOf(fragment.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(fragment.getWebView(), "ukendt://side"));
    }

    @Test
    public void aViewQueuedWhileAPositionIsAskedIsAddedOnTheUiThread() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView web = new WebView(activity);
        activity.setContentView(web);
        WebViewEmbedHandler handler = new WebViewEmbedHandler("$", web, activity);
        handler.addViewForPlaceholder(new View(activity), "#top");
        handler.setIsDoneLoading(true); // #top is placed and its position asked for
        handler.addViewForPlaceholder(new View(activity), "#body");

        // The answer names the placeholder and its position, and it is delivered on a separate
        // thread that is joined before checking.
        Thread bridge = new Thread(() -> handler.processReturnValue("#top;120")); // the page's answer
        bridge.start();
        bridge.join();
        // Right after the answer only one view is attached; the second appears once the main
        // looper runs, so it is added through the UI thread and not on the answering thread.
        assertEquals(1, web.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, web.getChildCount());
    }
}
