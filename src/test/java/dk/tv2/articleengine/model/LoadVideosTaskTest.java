/*
 * Runs LoadVideosTask on lists of clip XML urls and records what its listener reports: one line
 * per video, or a single "failed". StubServers.start runs once for the class, before any task
 * fetches. The load helper blocks in Waits.until until the listener has added something, because
 * the task reports back asynchronously.
 */
package dk.tv2.articleengine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.tv2.vejret.Waits;
import stubs.StubServers;

/** LoadVideosTask with VideoParser: videos for a list of urls, skipping failures; failure when none. */
@RunWith(RobolectricTestRunner.class)
public class LoadVideosTaskTest {

    private static final String VIDEO = "http://app-backend.weather-clips.example/vejret/clips/video/";

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private static List<String> load(String... urls) throws Exception {
        final List<String> results = new ArrayList<String>();
        LoadVideosTask task = new LoadVideosTask();
        task.setOnArticleLoadDoneListener(new LoadVideosTask.OnVideosLoadDoneListener() {
            @Override
            public void onVideosLoaded(ArrayList<Video> videos) {
                for (Video video : videos) {
                    // Each video is reduced to its identifier, title and image url, so the whole
                    // result compares as one list of strings.
                    results.add(video.getIdentifier() + " " + video.getTitle() + " " + video.getImageUrl());
                }
            }

            @Override
            public void onVideosLoadFailed() {
                results.add("failed");
            }
        });
        task.execute(new ArrayList<String>(Arrays.asList(urls)));
        Waits.until(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void videosOfTheUrlsThatLoadElseFailure() throws Exception {
        // The unknown url in the middle is skipped while the other two keep their order; with only
        // the unknown url, the failure callback fires instead.
        assertEquals(Arrays.asList(
                "vejr-20261216-1930 Vejrudsigten onsdag aften http://img.newsfeed.example/images/clip-20261216-1930.png",
                "vejr-20261215-1930 Vejrudsigten tirsdag aften http://img.newsfeed.example/images/clip-20261215-1930.png"),
                load(VIDEO + "vejr-20261216-1930.xml", VIDEO + "ukendt.xml", VIDEO + "vejr-20261215-1930.xml"));
        assertEquals(Arrays.asList("failed"), load(VIDEO + "ukendt.xml"));
    }

    @Test
    public void sourceWithoutSplashGivesNoVideo() {
        String xml = "<video><source materialId=\"m\" materialName=\"n\"/></video>";
        // A source element without a splash makes VideoParser return null.
        assertNull(new VideoParser().parse(new ByteArrayInputStream(xml.getBytes())));
    }
}
