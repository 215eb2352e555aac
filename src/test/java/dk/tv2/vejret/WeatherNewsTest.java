/*
 * Drives MainActivity through its list the way a user would: startMain builds the activity and
 * waits until both read-more labels appear, and rows are then found by their joined text and
 * clicked through the list's own item-click path. The phone tests follow the Intent that a tap
 * starts into VideoActivity or MyArticleActivity and check what those screens play or render. The
 * tablet test checks that the article opens inside MainActivity's own pane instead, and that the
 * map menu action swaps the pane back for the map.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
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

/** The clips and news sections from the backend stand-in, opened by a tap. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    private MainActivity main;
    private ListView list;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** The texts of a view, joined (also used by the other screen tests). */
    static String text(View view) {
        // A TextView contributes its text plus a trailing space, so the texts of sibling views
        // don't run together; any other view starts from an empty string.
        String text = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        // The loop condition repeats the instanceof check, so a view that is not a ViewGroup runs
        // the loop zero times and the recursion stops at the leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    static View row(ListView list, int position) {
        // A null convertView asks the adapter for a new row instead of a recycled one, so each
        // call builds the row afresh from the adapter's current state.
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row showing text, or -1. */
    static int find(ListView list, String text) {
        // Builds every row in adapter order until one matches, so the topmost of several matching
        // rows wins and the cost grows with the list length.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static void tap(ListView list, int position) {
        // The adapter's own id for the position is passed along, so the activity's click handling
        // gets the same arguments as for a real tap.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    private void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.theList);
        // The main looper is idled between checks, so the list keeps redrawing as the clips and
        // news loads finish; both labels being present is the sign that both sections are in the
        // list.
        Waits.until(() -> find(list, "FLERE NYHEDER") >= 0 && find(list, "FLERE VEJRUDSIGTER") >= 0);
    }

    private static ShadowWebView rendered(ArticleFragment fragment, String title) throws Exception {
        ShadowWebView web = shadowOf(fragment.getWebView());
        // Matching the h1 of this title makes the wait end only when this article's HTML is in the
        // web view, which matters after a related link replaces the content of the same view.
        Waits.until(() -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("<h1>" + title + "</h1>"));
        return web;
    }

    @Test
    public void clipsShowOneThenAllAndATapPlaysTheClip() throws Exception {
        startMain();
        // Rows are addressed relative to the header, so the test doesn't depend on how many rows
        // come before the section.
        int header = find(list, "VEJRET FRA TV");
        assertTrue(text(row(list, header + 1)).contains("Vejrudsigten onsdag aften 16/12 20:30"));
        assertEquals(header + 2, find(list, "FLERE VEJRUDSIGTER"));
        // Tapping read-more expands the section: the read-more row goes away and the rows below
        // the first clip become further clips.
        tap(list, header + 2);
        assertEquals(-1, find(list, "FLERE VEJRUDSIGTER"));
        assertTrue(text(row(list, header + 3)).contains("Vejrudsigten tirsdag aften"));

        // After the expansion the same position holds a clip row, so this tap starts playback
        // instead of expanding.
        tap(list, header + 2);
        // getNextStartedActivity takes the recorded Intent off Robolectric's queue, so a later
        // call won't see it again.
        Intent play = shadowOf(main).getNextStartedActivity();
        String url = "http://app-backend.weather-clips.example/vejret/clips/media/vejr-20261216-1230.mp4";
        assertEquals(url, play.getStringExtra("url"));
        // Robolectric records started activities without launching them, so the captured Intent is
        // handed to VideoActivity here by hand.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.surfacevideoview));
        assertEquals(url, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("logEvent showVideoForecast"));
    }

    @Test
    public void newsShowFiveThenAllAndATapRendersTheArticle() throws Exception {
        startMain();
        int header = find(list, "VEJR NYHEDER");
        // The first news row is the breaking one, opened further down.
        assertTrue(text(row(list, header + 1)).contains("Storm over Vestkysten i nat"));
        // A breaking row, too, is painted in the app's colours.
        assertEquals(main.getResources().getColor(R.color.vejret_background),
                ((ColorDrawable) row(list, header + 1).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.vejret_text),
                ((TextView) row(list, header + 1).findViewById(R.id.label)).getCurrentTextColor());
        // Five news rows sit between the header and read-more, so the read-more row is at header +
        // 6.
        assertEquals(header + 6, find(list, "FLERE NYHEDER"));
        tap(list, header + 6);
        // After the expansion the row at header + 7 is the sixth news item.
        assertTrue(text(row(list, header + 7)).contains("Nordlys kan ses over hele landet"));

        tap(list, header + 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        MyArticleActivity article = Robolectric.buildActivity(MyArticleActivity.class, open).setup().get();
        // MyArticleActivity hosts the same ArticleFragment under R.id.articleFragment that the
        // tablet layout uses for its pane.
        ArticleFragment fragment = (ArticleFragment) article.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        String html = rendered(fragment, "Storm over Vestkysten i nat").getLastLoadDataWithBaseURL().data;
        for (String part : new String[]{"af: Mette Holm, Jens Bak", "Vindstødene kan nå 35 m/s",
                "<img src=\"http://img.newsfeed.example/images/article-10001.png\"", "Bølger ved Hvide Sande",
                "LÆS OGSÅ", "<a href=\"related://1\">Højvande i Vadehavet</a>"}) {
            // The part itself is the assertion message, so a failure names the missing piece of
            // HTML.
            assertTrue(part, html.contains(part));
        }
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("logEvent showArticle {flag=breaking}"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("http://news.example/vejr/10001-storm-over-vestkysten"));

        // A related link opens in place; this one has a video.
        ShadowWebView web = shadowOf(fragment.getWebView());
        // A true result means the fragment handles the related link itself instead of letting the
        // web view navigate to it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(fragment.getWebView(), "related://0"));
        html = rendered(fragment, "Sådan sikrer du haven mod stormen").getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<video data-guid=\"vejr-20261216-1930\""));
        // With no activity started, the related article must have replaced the content in place.
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    /**
     * The qualifiers give a wide landscape screen, so MainActivity uses its layout that holds both
     * the map and the article pane.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensTheArticleInThePaneAndTheMapActionShowsTheMapAgain() throws Exception {
        startMain();
        View map = main.findViewById(R.id.theMap);
        ArticleFragment pane = (ArticleFragment) main.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        assertEquals(View.GONE, pane.getView().getVisibility());

        // The row is found by its title so the test doesn't depend on where that news item lands
        // in the list.
        tap(list, find(list, "Bliver det hvid jul?"));
        assertEquals(View.VISIBLE, pane.getView().getVisibility());
        assertEquals(View.GONE, map.getVisibility());
        rendered(pane, "Bliver det hvid jul?");
        // No started activity shows that the article opened in the pane rather than in
        // MyArticleActivity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Fires the map menu item as if it were chosen from the action bar.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.menu_map, 0);
        assertEquals(View.GONE, pane.getView().getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());
    }
}
