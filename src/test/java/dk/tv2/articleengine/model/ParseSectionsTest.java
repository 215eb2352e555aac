/*
 * Checks ParseSections two ways: parsing a JSON string directly, and reading the same JSON through
 * the raw resource of a wrapped context. It then compares which sections each way keeps.
 */
package dk.tv2.articleengine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ParseSections: sections from a JSON string or a raw resource; a bad entry is skipped alone. */
@RunWith(RobolectricTestRunner.class)
public class ParseSectionsTest {

    /**
     * Entry 2 is the regional news section, entry 3 has a non-numeric identifier, and entry 4 has
     * null options and version 2.
     */
    private static final String SECTIONS = "["
            + "{\"identifier\":1,\"title\":\"Vejret\",\"url\":\"u1\",\"type\":3,\"options\":\"title_timelabel\",\"version\":3},"
            + "{\"identifier\":2,\"title\":\"Regionale nyheder\",\"url\":\"u2\",\"type\":3,\"version\":3},"
            + "{\"identifier\":\"tre\",\"title\":\"Forkert\",\"url\":\"u3\",\"type\":3,\"version\":3},"
            + "{\"identifier\":4,\"title\":\"Klip\",\"url\":\"u4\",\"type\":7,\"options\":null,\"version\":2}]";

    private static String describe(ISection s) {
        return s.getIdentifier() + " " + s.getTitle() + " " + s.getUrl() + " " + s.getType() + " " + s.getVersion()
                + " " + s.is_title_timelabel();
    }

    @Test
    public void stringLeavesOutRegionalNewsAndBadEntries() {
        List<ISection> sections = new ParseSections().parseString(SECTIONS);
        // parseString drops regional news and the "tre" entry, leaving 1 and 4; the option
        // "title_timelabel" sets is_title_timelabel, and null options leave it false.
        assertEquals(2, sections.size());
        assertEquals("1 Vejret u1 3 3 true", describe(sections.get(0)));
        assertEquals("4 Klip u4 7 2 false", describe(sections.get(1)));
        // Input that is not JSON gives an empty list.
        assertTrue(new ParseSections().parseString("not json").isEmpty());
    }

    @Test
    public void rawResourceKeepsRegionalNews() {
        final Resources base = RuntimeEnvironment.getApplication().getResources();
        // The wrapped context returns Resources whose openRawResource ignores the id and serves
        // SECTIONS, so parse reads the same text as parseString above.
        List<ISection> sections = new ParseSections().parse(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(SECTIONS.getBytes());
                    }
                };
            }
        }, 1);
        // Three sections remain: regional news stays, in second place, while the "tre" entry is
        // still dropped.
        assertEquals(3, sections.size());
        assertEquals("Regionale nyheder", sections.get(1).getTitle());
    }
}
