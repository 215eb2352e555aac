/*
 * Checks SectionItem's relative time string for update times set a chosen number of seconds before
 * now, and its load url for a DeCms link item.
 */
package dk.tv2.articleengine.model;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SectionItem: the Danish time string and the document url. */
@RunWith(RobolectricTestRunner.class)
public class SectionItemTest {

    /**
     * The date is set against the clock at call time, so each case measures from the moment it
     * runs.
     */
    private static String timeString(long secondsAgo) {
        SectionItem item = new SectionItem();
        item.setUpdated(new Date(System.currentTimeMillis() - secondsAgo * 1000));
        return item.getTimeString();
    }

    @Test
    public void timeStringShowsTheLargestWholeUnit() {
        assertEquals("1 sekund", timeString(1));
        assertEquals("45 sekunder", timeString(45));
        // 150 s is 2.5 minutes and shows as "2 min", so the count is rounded down; likewise 200000
        // s, about 2.3 days, shows "2 dage".
        assertEquals("2 min", timeString(150));
        assertEquals("1 time", timeString(3600));
        assertEquals("2 timer", timeString(7200));
        assertEquals("1 dag", timeString(86400));
        assertEquals("2 dage", timeString(200000));
        SectionItem labelled = new SectionItem();
        // An alternative label replaces the computed text, even with no date set.
        labelled.setAlternativeTimeLabel("i aftes");
        assertEquals("i aftes", labelled.getTimeString());
    }

    @Test
    public void documentUrlHashesUrlLikeIdentifiers() {
        SectionItem item = new SectionItem();
        item.setType(ISectionItem.SECTIONITEM_DECMS_LINK);
        item.setIdentifier("10001");
        assertEquals("https://docs-api.newsfeed.example/document/10001?access_token=YOUR_ACCESS_TOKEN", item.getLoadUrl());
        // A plain identifier goes into the path as is; a url-like one is replaced by a
        // 40-character uppercase hex string.
        item.setIdentifier("https://news.example/dokument/10001");
        assertEquals("https://docs-api.newsfeed.example/document/986D64F23D5B37E3FEC80234A16C3C540F7A2B5C"
                + "?access_token=YOUR_ACCESS_TOKEN", item.getLoadUrl());
    }
}
