/*
 * Round-trips an ArticleCollection through an Android Parcel under Robolectric to check which
 * SectionItem fields survive, then checks lookup by identifier with duplicates and a miss.
 */
package dk.tv2.articleengine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ArticleCollection: parcelling (through SectionItem's) and finding an item by identifier. */
@RunWith(RobolectricTestRunner.class)
public class ArticleCollectionTest {

    /**
     * Builds a minimal item with only an identifier and the MPX clip type, so every other field
     * stays at its default unless a test sets it.
     */
    private static SectionItem item(String identifier) {
        SectionItem item = new SectionItem();
        item.setIdentifier(identifier);
        item.setType(ISectionItem.SECTIONITEM_MPX_CLIP);
        return item;
    }

    @Test
    public void parcellingKeepsTheItemsButNotTheirFlags() {
        SectionItem full = item("a");
        full.setTitle("Storm");
        full.setImgUrl("img");
        full.setUpdated(new Date(1797447600000L));
        full.setArticleBody("body");
        full.setArticleUrl("url");
        full.setAlternativeTimeLabel("20:30");
        full.setBreakingNews(true);
        full.setHasVideo(true);
        // The parcel is written, rewound to position 0 and read back through CREATOR; without the
        // rewind the read would start after the written data.
        Parcel parcel = Parcel.obtain();
        new ArticleCollection(new ISectionItem[]{full, item("b")}).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArticleCollection copy = ArticleCollection.CREATOR.createFromParcel(parcel);

        assertEquals(2, copy.size());
        ISectionItem a = copy.get(0);
        // One joined string checks seven fields at once; "20:30" is the alternative label returned
        // by getTimeString, and 5 is the type item() assigned.
        assertEquals("a Storm img url body 20:30 5", a.getIdentifier() + " " + a.getTitle() + " " + a.getImgUrl()
                + " " + a.getArticleUrl() + " " + a.getArticleBody() + " " + a.getTimeString() + " " + a.getType());
        assertEquals(full.getUpdated(), a.getUpdated());
        assertFalse(a.isBreakingNews() || a.isHasVideo());
        // Item b never had an update time set, and its copy reads back as Date(0).
        assertEquals(new Date(0), copy.get(1).getUpdated());
    }

    @Test
    public void indexOfSectionItemMatchesTheIdentifier() {
        ArticleCollection collection = new ArticleCollection(new ISectionItem[]{item("a"), item("b"), item("b")});
        // "b" sits at indexes 1 and 2, so the expected 1 shows that the first match wins; an
        // identifier not present gives -1.
        assertEquals(1, collection.indexOfSectionItem(item("b")));
        assertEquals(-1, collection.indexOfSectionItem(item("c")));
    }
}
