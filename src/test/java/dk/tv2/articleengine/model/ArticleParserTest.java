/*
 * Feeds hand-written JSON and XML through ArticleParser.parse, which reads DeCms JSON or I2 XML
 * depending on the item's type, and checks the resulting IArticle. Each input is paired with a
 * SectionItem whose identifier, title and update time appear in the article when the document
 * yields nothing better. Many getters are joined into one space-separated string, so a single
 * assertion shows every mismatch in context.
 */
package dk.tv2.articleengine.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ArticleParser: the DeCms JSON branch and the I2 XML branch. */
@RunWith(RobolectricTestRunner.class)
public class ArticleParserTest {

    /**
     * The identifier "item" and the title "Fra listen" are the fallback values that the empty and
     * error cases expect back.
     */
    private static IArticle parse(int type, Date updated, String content) {
        SectionItem item = new SectionItem();
        item.setType(type);
        item.setIdentifier("item");
        item.setTitle("Fra listen");
        item.setUpdated(updated);
        return new ArticleParser().parse(item, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Each link entry ends in a comma, so concatenated links form the body of the "links" array.
     */
    private static String link(String type, String more) {
        return "{\"type\":\"" + type + "\"" + more + "},";
    }

    @Test
    public void deCmsGivesAuthorsImageRelatedVideosAndChromelessUrl() {
        IArticle a = parse(ISectionItem.SECTIONITEM_DECMS_LINK, new Date(0), "{\"id\":\"1\",\"title\":\"Storm\","
                + "\"uri\":\"https://n.example/d/1\",\"url\":\"u\",\"body\":\"b\",\"modified\":1797447600,\"teaser\":\"t\","
                + "\"authors\":[{\"name\":\"A\"},{\"name\":\"B\"}],\"links\":["
                + link("x-imageserver/cropped-article_teaser", ",\"url\":\"http://i.example/1.png\",\"title\":\"Bølger\"")
                + link("x-tv2-linked/related-content", ",\"content_type\":\"x-tv2/article\",\"uri\":\"d2\",\"title\":\"Have\"")
                + link("x-tv2-linked/related-content", ",\"content_type\":\"x-tv2/video\",\"uri\":\"v\",\"title\":\"Klip\"")
                + link("x-video/original", ",\"uri\":\"video://g1\"") + link("x-video/original", ",\"uri\":\"video://\"")
                + link("x-tv2/chromeless", ",\"url\":\"http://c.example/1\"") + "]}");
        // Expected: id "1", the uri as article identifier, authors joined as "af: A, B", and the
        // teaser image link's url and title as image url and description; images-included stays
        // false on this branch.
        assertEquals("1 https://n.example/d/1 Storm u b t af: A, B http://i.example/1.png Bølger false",
                a.getDeCmsArticleId() + " " + a.getArticleIdentifier() + " " + a.getArticleTitle() + " "
                + a.getArticleUrl() + " " + a.getArticleBody() + " " + a.getArticleSummary() + " " + a.getArticleAuthor()
                + " " + a.getArticleImageUrl() + " " + a.getArticleImageDescription() + " " + a.isArticleIncludesImages());
        // modified is in seconds: 1797447600 times 1000 gives 1797447600000 ms.
        assertEquals(new Date(1797447600000L), a.getArticleUpdated());
        // Of the two related-content links, only the article one is kept; the video one is
        // dropped.
        assertEquals(1, a.getRelatedArticles().length);
        ISectionItem related = a.getRelatedArticles()[0];
        assertEquals("d2 Have 2", related.getIdentifier() + " " + related.getTitle() + " " + related.getType());
        assertArrayEquals(new String[]{"g1"}, a.getVideoIds());
        assertEquals("http://c.example/1", a.getChromelessUrl());
    }

    @Test
    public void deCmsMissingAKeyKeepsWhatWasRead() {
        IArticle a = parse(ISectionItem.SECTIONITEM_DECMS_LINK, null, "{\"id\":\"1\",\"title\":\"Storm\",\"uri\":\"d1\",\"body\":\"b\"}");
        // body is present in the input but expected null: reading stops at a missing key read
        // before body, and the fields read up to that point are kept.
        assertEquals("Storm d1 null", a.getArticleTitle() + " " + a.getArticleIdentifier() + " " + a.getArticleBody());
    }

    @Test
    public void i2GivesUrlBodyDateAuthorImageRelatedAndVideos() throws Exception {
        IArticle a = parse(ISectionItem.SECTIONITEM_I2_LINK, null, "<r><article><url>u</url><body>b</body>"
                + "<updated>2026-12-16 19:00:00</updated><author>C</author><img src=\"i\"><title>Sky</title>"
                + "<rights>D</rights></img><relatedarticles><article id=\"78\"><title>Mere</title></article>"
                + "</relatedarticles><videoGuids><guid>v1</guid><guid>v2</guid></videoGuids></article></r>");
        assertEquals("u b C i Sky D true", a.getArticleUrl() + " " + a.getArticleBody() + " " + a.getArticleAuthor()
                + " " + a.getArticleImageUrl() + " " + a.getArticleImageDescription() + " " + a.getArticleImageRights()
                + " " + a.isArticleIncludesImages());
        // The expected date uses the same pattern in the default time zone, so the check holds in
        // any zone the test runs in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-16 19:00:00"), a.getArticleUpdated());
        ISectionItem related = a.getRelatedArticles()[0];
        // I2 related articles take their id attribute and title, and come out with type 1.
        assertEquals("78 Mere 1", related.getIdentifier() + " " + related.getTitle() + " " + related.getType());
        assertArrayEquals(new String[]{"v1", "v2"}, a.getVideoIds());
    }

    @Test
    public void i2IndentedAndWithoutUpdatedReadsEveryElement() {
        IArticle a = parse(ISectionItem.SECTIONITEM_I2_LINK, null, "<r><article>\n  <body>b</body>\n"
                + "  <relatedarticles>\n    <article id=\"78\"><title>Mere</title></article>\n  </relatedarticles>\n"
                + "</article></r>");
        // Newlines and indentation between elements must not stop reading: the related article
        // after them is still found, and with no updated element and a null item date the date
        // stays null.
        assertEquals("b null true", a.getArticleBody() + " " + a.getArticleUpdated() + " " + a.isArticleIncludesImages());
        assertEquals(1, a.getRelatedArticles().length);
        assertEquals("78", a.getRelatedArticles()[0].getIdentifier());
    }

    @Test
    public void anEmptyDocumentGivesTheItemsDataOnly() {
        IArticle a = parse(ISectionItem.SECTIONITEM_DECMS_LINK, null, "");
        // An empty stream gives only the item's identifier and title, and no body.
        assertEquals("item Fra listen null", a.getArticleIdentifier() + " " + a.getArticleTitle() + " " + a.getArticleBody());
    }

    @Test
    public void i2WithoutArticleGivesTheItemsDataOnly() {
        Date updated = new Date(1797447600000L);
        IArticle a = parse(ISectionItem.SECTIONITEM_I2_LINK, updated, "<r><error/></r>");
        assertEquals("item Fra listen null false", a.getArticleIdentifier() + " " + a.getArticleTitle() + " "
                + a.getArticleBody() + " " + a.isArticleIncludesImages());
        // With no article element, the item's date is kept and related articles are null rather
        // than an empty array.
        assertEquals(updated, a.getArticleUpdated());
        assertNull(a.getRelatedArticles());
    }
}
