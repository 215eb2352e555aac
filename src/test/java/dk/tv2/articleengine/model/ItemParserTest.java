/*
 * Runs ItemParser over JSON arrays for two section types built by SectionFactory: the weather
 * clips type yields clip items and the taxonomy type yields DeCms links.
 */
package dk.tv2.articleengine.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ItemParser: the clips feed and the news list formats; an entry missing a key is dropped. */
@RunWith(RobolectricTestRunner.class)
public class ItemParserTest {

    /**
     * Only sectionType varies between tests; the other createSection arguments and the final 0
     * passed to parse stay fixed.
     */
    private static List<ISectionItem> parse(int sectionType, String json) {
        ISection section = new SectionFactory().createSection("s", 1, "http://x.example/", sectionType, null);
        return new ItemParser().parse(section, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), 0);
    }

    @Test
    public void clipsGiveMpxClipsWithTheirTimeAsLabel() {
        List<ISectionItem> clips = parse(ISection.SECTION_WEATHER_CLIPS, "[{\"title\":\"Vejret\",\"guid\":\"g1\","
                + "\"url\":\"v\",\"thumbnail\":\"i\",\"time\":\"16/12 20:30\"},"
                + "{\"title\":\"Uden tid\",\"guid\":\"g2\",\"url\":\"v\",\"thumbnail\":\"i\"}]");
        // The second clip lacks "time" and is dropped, so one item remains.
        assertEquals(1, clips.size());
        ISectionItem c = clips.get(0);
        // guid becomes the identifier, thumbnail the image url, and the raw "time" value the time
        // string, with type 5.
        assertEquals("5 g1 Vejret v i 16/12 20:30", c.getType() + " " + c.getIdentifier() + " " + c.getTitle()
                + " " + c.getArticleUrl() + " " + c.getImgUrl() + " " + c.getTimeString());
    }

    @Test
    public void newsGiveDeCmsLinks() {
        List<ISectionItem> news = parse(ISection.SECTION_DRUPAL_TAXONOMY, "[{\"title\":\"Storm\",\"identifier\":\"d1\",\"url\":\"u\","
                + "\"modified\":1797447600,\"is_breaking\":true,\"small_teaser_image\":\"i\"},"
                + "{\"title\":\"Uden billede\",\"identifier\":\"d2\",\"url\":\"u\",\"modified\":1,\"is_breaking\":false},"
                + "{\"title\":\"Sne\",\"identifier\":\"d3\",\"url\":\"u\",\"modified\":1,\"is_breaking\":false,"
                + "\"small_teaser_image\":\"i\"}]");
        // d2 has no small_teaser_image and is dropped; d1 and d3 remain in input order.
        assertEquals(2, news.size());
        ISectionItem n = news.get(0);
        assertEquals("2 d1 Storm u i true", n.getType() + " " + n.getIdentifier() + " " + n.getTitle() + " "
                + n.getArticleUrl() + " " + n.getImgUrl() + " " + n.isBreakingNews());
        // modified is in seconds and is multiplied by 1000.
        assertEquals(new Date(1797447600000L), n.getUpdated());
        assertEquals("Sne", news.get(1).getTitle());
    }

    @Test
    public void anEmptyBodyGivesNoItems() {
        // An empty body gives an empty list for either type rather than an error.
        assertEquals(0, parse(ISection.SECTION_WEATHER_CLIPS, "").size());
        assertEquals(0, parse(ISection.SECTION_DRUPAL_TAXONOMY, "").size());
    }
}
