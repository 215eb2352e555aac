package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.articleengine.ui.ArticleFragment;
import stubs.StubServers;

/** Jobs 3, 4 and 12: the clips and news sections from the backend stand-in, opened by a tap. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    @BeforeClass
    public static void servers() throws Exception {
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE"); ctx.init(null, null, null); ctx.createSSLEngine();
        StubServers.start();
    }

    /** The texts of a list row, joined. */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row showing text, or -1. */
    static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static ListView startMain(MainActivity[] main) throws Exception {
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main[0].findViewById(R.id.theList);
        Waits.until(() -> find(list, "FLERE NYHEDER") >= 0 && find(list, "FLERE VEJRUDSIGTER") >= 0);
        return list;
    }

    @Test
    public void clipsShowOneThenAllAndATapPlaysTheClip() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ListView list = startMain(main);
        int header = find(list, "VEJRET FRA TV");
        assertTrue(text(row(list, header + 1)).contains("Vejrudsigten onsdag aften 16/12 20:30"));
        assertEquals(header + 2, find(list, "FLERE VEJRUDSIGTER"));

        tap(list, header + 2);
        assertEquals(-1, find(list, "FLERE VEJRUDSIGTER"));
        assertTrue(text(row(list, header + 3)).contains("Vejrudsigten tirsdag aften"));

        tap(list, header + 2);
        Intent play = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        String url = "http://app-backend.weather-clips.example/vejret/clips/media/vejr-20261216-1230.mp4";
        assertEquals(url, play.getStringExtra("url"));

        ShadowLog.clear();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.surfacevideoview));
        assertEquals(url, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("logEvent showVideoForecast"));
    }

    @Test
    public void newsShowFiveThenAllAndATapRendersTheArticle() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ListView list = startMain(main);
        int header = find(list, "VEJR NYHEDER");
        assertTrue(text(row(list, header + 1)).contains("Storm over Vestkysten i nat"));
        assertEquals(main[0].getResources().getColor(dk.tv2.articleengine.R.color.breaking_background),
                ((ColorDrawable) row(list, header + 1).getBackground()).getColor());
        assertTrue(text(row(list, header + 5)).contains("Glatte veje i morgen tidlig"));
        assertEquals(header + 6, find(list, "FLERE NYHEDER"));
        tap(list, header + 6);
        assertTrue(text(row(list, header + 7)).contains("Nordlys kan ses over hele landet"));

        ShadowLog.clear();
        tap(list, header + 1);
        Intent open = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(MyArticleActivity.class.getName(), open.getComponent().getClassName());
        MyArticleActivity article = Robolectric.buildActivity(MyArticleActivity.class, open).setup().get();
        ArticleFragment fragment = (ArticleFragment) article.getSupportFragmentManager()
                .findFragmentById(dk.tv2.articleengine.R.id.articleFragment);
        ShadowWebView web = shadowOf(fragment.getWebView());
        Waits.until(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        System.out.println("article web view got: " + html);
        for (String part : new String[]{"<h1>Storm over Vestkysten i nat</h1>", "af: Mette Holm, Jens Bak",
                "Vindstødene kan nå 35 m/s", "http://img.newsfeed.example/images/article-10001.png",
                "Bølger ved Hvide Sande", "LÆS OGSÅ", "<a href=\"related://1\">Højvande i Vadehavet</a>"}) {
            assertTrue(part, html.contains(part));
        }
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("logEvent showArticle {flag=breaking}"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString()
                .contains("http://news.example/vejr/10001-storm-over-vestkysten"));

        // A related link opens in place, here the article with a video.
        WebView webView = fragment.getWebView();
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "related://0"));
        Waits.until(() -> web.getLastLoadDataWithBaseURL().data.contains("<h1>Sådan sikrer du haven mod stormen</h1>"));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<video data-guid=\"vejr-20261216-1930\""));
        assertEquals(null, shadowOf(article).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensTheArticleInThePaneAndTheMapActionShowsTheMapAgain() throws Exception {
        MainActivity[] main = new MainActivity[1];
        ListView list = startMain(main);
        View map = main[0].findViewById(R.id.theMap);
        ArticleFragment pane = (ArticleFragment) main[0].getSupportFragmentManager()
                .findFragmentById(dk.tv2.articleengine.R.id.articleFragment);
        assertEquals(View.GONE, pane.getView().getVisibility());

        tap(list, find(list, "Bliver det hvid jul?"));
        assertEquals(View.VISIBLE, pane.getView().getVisibility());
        assertEquals(View.GONE, map.getVisibility());
        ShadowWebView web = shadowOf(pane.getWebView());
        Waits.until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Bliver det hvid jul?</h1>"));
        assertEquals(null, shadowOf(main[0]).getNextStartedActivity());

        shadowOf(main[0]).getOptionsMenu().performIdentifierAction(R.id.menu_map, 0);
        assertEquals(View.GONE, pane.getView().getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());
    }
}
