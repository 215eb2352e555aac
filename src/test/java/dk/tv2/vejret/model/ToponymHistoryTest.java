/*
 * Checks ToponymHistory through the names of its entries in order: a fresh instance starts from
 * the default places, addToponym puts a place at the front without keeping a second copy and trims
 * the list to ten, and a new instance on the same context reads the saved list back.
 */
package dk.tv2.vejret.model;

import static dk.tv2.vejret.SearchTest.place;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The place history: most recent first, no duplicates, at most 10, kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class ToponymHistoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String names(ToponymHistory history) {
        StringBuilder names = new StringBuilder();
        // toArray lists the history front first, so the joined names read newest to oldest.
        for (Toponym toponym : history.toArray()) {
            names.append(toponym.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void withNothingSavedTheDefaultHistoryIsUsed() {
        assertEquals("København Odense Aarhus", names(new ToponymHistory(context)));
    }

    @Test
    public void aPlaceGoesToTheFrontOnceAndTheTenNewestAreKeptAcrossStarts() throws Exception {
        ToponymHistory history = new ToponymHistory(context);
        // Re-adding the second entry moves Odense to the front instead of adding it twice.
        history.addToponym(history.get(1));
        assertEquals("Odense København Aarhus", names(history));
        for (int i = 1; i <= 8; i++) {
            history.addToponym(place(i, "P" + i));
        }
        // Three defaults plus eight new places make eleven, so the oldest, Aarhus, is dropped to
        // keep ten.
        assertEquals("P8 P7 P6 P5 P4 P3 P2 P1 Odense København", names(history));
        history.addToponym(place(3, "P3"));
        // A new instance shows the change was saved rather than only held in memory, and P3 moved
        // from sixth place to the front with the count still ten.
        assertEquals("P3 P8 P7 P6 P5 P4 P2 P1 Odense København", names(new ToponymHistory(context)));
    }
}
