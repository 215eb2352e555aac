/*
 * Turns a section's downloaded JSON array into section items, reading weather-clip sections as MPX
 * clip items and every other section as DECMS link items. Each array element is read on its own,
 * so an element missing a required key is printed and skipped while the rest are kept. Malformed
 * or empty input yields an empty list, so the method never returns null.
 */
package dk.tv2.articleengine.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser extends DataParser {

    private static final String TAG = ItemParser.class.getName();

    public List<ISectionItem> parse(ISection section, InputStream content, int offset) {
        List<ISectionItem> itemList = new ArrayList<ISectionItem>();

        String title, identifier, articleUrl, imgUrl;
        String timeString;
        Date updated;
        Boolean is_breaking;

        // Only SECTION_WEATHER_CLIPS selects the clip layout; any other type, including one not
        // listed in ISection, is read as DECMS items.
        if (section.getType() == ISection.SECTION_WEATHER_CLIPS) {
            JSONArray jArray = null;

            // Reads the whole stream as one string, as DataParser.getJSONArray does; empty input
            // becomes "", which then fails to parse and leaves jArray null.
            Scanner sc = new Scanner(content, "UTF8").useDelimiter("\\A");
            String json = sc.hasNext() ? sc.next() : "";

            try {
                jArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject;
                    try {
                        jObject = jArray.getJSONObject(i);
                        // title, guid, url, thumbnail and time are all required; a missing one
                        // drops only this element.
                        title = jObject.getString("title");
                        identifier = jObject.getString("guid");
                        articleUrl = jObject.getString("url");
                        imgUrl = jObject.getString("thumbnail");
                        // The time text is kept as given and becomes the item's alternative time
                        // label, not a parsed date.
                        timeString = jObject.getString("time");

                        if ((title != null) && (identifier != null)) {
                            SectionItem sectionItem = new SectionItem();
                            sectionItem.setType(ISectionItem.SECTIONITEM_MPX_CLIP);
                            sectionItem.setTitle(title);
                            sectionItem.setIdentifier(identifier);
                            sectionItem.setArticleUrl(articleUrl);
                            sectionItem.setAlternativeTimeLabel(timeString);
                            sectionItem.setImgUrl(imgUrl);
                            itemList.add(sectionItem);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // DECms items

            JSONArray jArray = null;

            Scanner sc = new Scanner(content, "UTF8").useDelimiter("\\A");
            String json = sc.hasNext() ? sc.next() : "";

            try {
                jArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject;
                    try {
                        jObject = jArray.getJSONObject(i);
                        title = jObject.getString("title");
                        // The DECMS layout uses the identifier key, where the clip layout uses
                        // guid.
                        identifier = jObject.getString("identifier");
                        articleUrl = jObject.getString("url");
                        // modified is seconds since the epoch, scaled to milliseconds in long
                        // arithmetic, e.g. 1500000000 becomes 1500000000000.
                        updated = new Date(jObject.getInt("modified") * 1000L);
                        // is_breaking and small_teaser_image are required as well, so an element
                        // missing either one is dropped.
                        is_breaking = jObject.getBoolean("is_breaking");
                        imgUrl = jObject.getString("small_teaser_image");
                        if ((title != null) && (identifier != null) && (updated != null)) {
                            SectionItem sectionItem = new SectionItem();
                            sectionItem.setType(ISectionItem.SECTIONITEM_DECMS_LINK);
                            sectionItem.setTitle(title);
                            sectionItem.setIdentifier(identifier);
                            sectionItem.setArticleUrl(articleUrl);
                            sectionItem.setUpdated(updated);
                            sectionItem.setBreakingNews(is_breaking);
                            sectionItem.setImgUrl(imgUrl);
                            itemList.add(sectionItem);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return itemList;
    }

}
