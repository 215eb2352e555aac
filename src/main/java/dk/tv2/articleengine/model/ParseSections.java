/*
 * Turns a JSON array of section definitions, read from a raw resource or given as a string, into
 * Section objects. getResource copies the resource into bytes, getStringResource decodes them, and
 * parse builds sections from that text. parseString builds sections from a string it is given and
 * also drops entries with one fixed title. Each entry supplies identifier, title, url, type,
 * version and optional options; a bad entry is skipped, and text that is not a JSON array gives an
 * empty list.
 */
package dk.tv2.articleengine.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSections {

    private final static String TAG  = ParseSections.class.getName();

    public byte[] getResource(int resourceId, Context context) throws IOException {

        Resources resources = context.getResources();
        InputStream is = resources.openRawResource(resourceId);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        byte[] readBuffer = new byte[4 * 1024];
        int read;
        try {
            do {
                // read may return fewer bytes than the buffer holds, so only that count is
                // written. A last read of 100 bytes copies just those 100, and -1 ends the loop.
                read = is.read(readBuffer, 0, readBuffer.length);
                if(read == -1) {
                    break;
                }
                bout.write(readBuffer, 0, read);
            } while(true);
        } finally {
            // The stream is closed even when a read throws, and the exception then reaches the
            // caller.
            is.close();
        }
        return bout.toByteArray();
    }

    public String getStringResource(int resourceId, Charset encoding, Context context) throws IOException {
        // The whole resource is decoded at once, so a multi-byte character is never split across
        // read chunks.
        return new String(getResource(resourceId, context), encoding);
    }

    public List<ISection> parseString(String jsonFeedList) {
        List<ISection> result = new ArrayList<ISection>();

        JSONArray feeds = null;
        try {
            feeds = new JSONArray(jsonFeedList);

            for (int loop = 0; loop < feeds.length(); loop++) {
                JSONObject currentFeed = null;
                // Each entry has its own try, so an entry with a missing key or a wrong type is
                // logged and skipped while the rest still load.
                try {
                    currentFeed = feeds.getJSONObject(loop);
                    String title = currentFeed.getString("title");

                    // Matching entries are dropped before any other key is read; parse has no such
                    // filter.
                    if (title.equals("Regionale nyheder")) continue;

                    Section section = new Section();
                    section.setIdentifier(currentFeed.getInt("identifier"));
                    section.setTitle(currentFeed.getString("title"));
                    section.setUrl(currentFeed.getString("url"));
                    section.setType(currentFeed.getInt("type"));

                    // isNull is true for an absent key or a JSON null, and in either case options
                    // is left unset.
                    if (!currentFeed.isNull("options")) {
                        section.setOptions(currentFeed.getString("options"));
                    }

                    section.setVersion(currentFeed.getInt("version"));

                    result.add(section);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<ISection> parse(Context context, int resourceId) {

        List<ISection> result = new ArrayList<ISection>();    

        try {
            String jsonFeedList = getStringResource(resourceId, Charset.forName("UTF-8"), context);
            // Failures here come before the loop, so an unreadable resource or text that is not an
            // array returns an empty list.
            JSONArray feeds = new JSONArray(jsonFeedList);

            for (int loop = 0; loop < feeds.length(); loop++) {
                JSONObject currentFeed = null;
                try {
                    currentFeed = feeds.getJSONObject(loop);
                    Section section = new Section();
                    section.setIdentifier(currentFeed.getInt("identifier"));
                    section.setTitle(currentFeed.getString("title"));
                    section.setUrl(currentFeed.getString("url"));
                    section.setType(currentFeed.getInt("type"));

                    if (!currentFeed.isNull("options")) {
                        section.setOptions(currentFeed.getString("options"));
                    }

                    section.setVersion(currentFeed.getInt("version"));

                    result.add(section);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        return result;
    }
}
