/*
 * Stand-in server: the app backend and the news documents service (see StubServers).
 * - app-backend.example/vejret/sections/v3/: the section list (stubs/data/backend-sections.json),
 *   each section's url pointing at its news list below.
 * - app-backend.example/vejret/news/v1/FEED: the news list of a section, made from the documents
 *   of that section in stubs/data/articles-documents.json, newest first.
 * - app-backend.weather-clips.example/vejret/clips/v1/: the weather clips feed from
 *   stubs/data/backend-clips.json, newest first; .../vejret/clips/video/GUID.xml: a clip's video XML.
 * - https docs-api.newsfeed.example/document/KEY: the document whose id is KEY, or whose uri has
 *   the SHA-1 KEY (upper-case hex, as the article engine asks for url-like ids).
 * - img.newsfeed.example/images/NAME.png: a plain placeholder picture for each image url the data
 *   names.
 * Anything not in the data is a 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BackendStub {

    private static final String BACKEND = "app-backend.example";
    private static final String CLIPS = "app-backend.weather-clips.example";
    private static final String NEWS_PATH = "/vejret/news/v1/";
    private static final String CLIPS_PATH = "/vejret/clips/v1/";
    private static final String VIDEO_PATH = "/vejret/clips/video/";
    private static final String MEDIA_PATH = "/vejret/clips/media/";

    private BackendStub() {
    }

    static void register() {
        StubServers.route(BACKEND, "/vejret/sections/v3/", BackendStub::sections);
        StubServers.route(BACKEND, NEWS_PATH, BackendStub::news);
        StubServers.route(CLIPS, CLIPS_PATH, BackendStub::clips);
        StubServers.route(CLIPS, VIDEO_PATH, BackendStub::video);
        StubServers.route("docs-api.newsfeed.example", "/document/", BackendStub::document);
        StubServers.route("img.newsfeed.example", "/images/", BackendStub::image);
    }

    private static void sections(HttpExchange exchange) throws IOException {
        JSONArray sections = array("backend-sections.json");
        try {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                section.put("url", "http://" + BACKEND + NEWS_PATH + section.remove("feed"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StubServers.send(exchange, 200, "application/json", sections.toString());
    }

    private static void news(HttpExchange exchange) throws IOException {
        String feed = rest(exchange, NEWS_PATH).replace("/", "");
        if (find("backend-sections.json", "feed", feed) == null) {
            StubServers.send(exchange, 404, "text/plain", "no section " + feed);
            return;
        }
        List<JSONObject> items = new ArrayList<>();
        try {
            JSONArray documents = array("articles-documents.json");
            for (int i = 0; i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                if (!document.getString("section").equals(feed)) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("title", document.getString("title"));
                item.put("identifier", document.getString("uri"));
                item.put("url", document.getString("url"));
                item.put("modified", document.getLong("modified"));
                JSONArray priority = document.getJSONObject("vocabularies").getJSONArray("priority");
                item.put("is_breaking", priority.length() > 0 && priority.getString(0).equals("breaking"));
                JSONArray links = document.getJSONArray("links");
                for (int j = 0; j < links.length(); j++) {
                    if (links.getJSONObject(j).getString("type").equals("x-imageserver/cropped-article_teaser")) {
                        item.put("small_teaser_image", links.getJSONObject(j).getString("url"));
                    }
                }
                items.add(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        items.sort((a, b) -> Long.compare(b.optLong("modified"), a.optLong("modified")));
        StubServers.send(exchange, 200, "application/json", new JSONArray(items).toString());
    }

    private static void clips(HttpExchange exchange) throws IOException {
        if (!rest(exchange, CLIPS_PATH).isEmpty()) {
            StubServers.send(exchange, 404, "text/plain", "no such feed");
            return;
        }
        List<JSONObject> clips = new ArrayList<>();
        try {
            JSONArray data = array("backend-clips.json");
            for (int i = 0; i < data.length(); i++) {
                JSONObject clip = data.getJSONObject(i);
                JSONObject item = new JSONObject();
                item.put("title", clip.getString("title"));
                item.put("guid", clip.getString("guid"));
                item.put("url", "http://" + CLIPS + MEDIA_PATH + clip.getString("guid") + ".mp4");
                item.put("thumbnail", clip.getString("thumbnail"));
                item.put("time", StubServers.time("dd/MM HH:mm", clip.getLong("aired") * 1000L));
                item.put("aired", clip.getLong("aired"));
                clips.add(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        clips.sort((a, b) -> Long.compare(b.optLong("aired"), a.optLong("aired")));
        for (JSONObject clip : clips) {
            clip.remove("aired");
        }
        StubServers.send(exchange, 200, "application/json", new JSONArray(clips).toString());
    }

    private static void video(HttpExchange exchange) throws IOException {
        String guid = rest(exchange, VIDEO_PATH).replaceAll("\\.xml$", "");
        JSONObject clip = find("backend-clips.json", "guid", guid);
        if (clip == null) {
            StubServers.send(exchange, 404, "text/plain", "no video " + guid);
            return;
        }
        String xml = "<video><source materialId=\"" + guid + "\" materialName=\"" + clip.optString("title")
                + "\" splash=\"" + clip.optString("thumbnail") + "\" src=\"http://" + CLIPS + MEDIA_PATH + guid
                + ".mp4\"/></video>";
        StubServers.send(exchange, 200, "text/xml", xml);
    }

    private static void document(HttpExchange exchange) throws IOException {
        String key = rest(exchange, "/document/");
        try {
            JSONArray documents = array("articles-documents.json");
            for (int i = 0; i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                if (key.equals(document.getString("id")) || key.equals(sha1(document.getString("uri")))) {
                    StubServers.send(exchange, 200, "application/json", document.toString());
                    return;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StubServers.send(exchange, 404, "application/json", "{\"error\":\"document not found\"}");
    }

    private static void image(HttpExchange exchange) throws IOException {
        String url = "http://img.newsfeed.example" + exchange.getRequestURI().getPath();
        if (!StubServers.data("articles-documents.json").contains("\"" + url + "\"")
                && !StubServers.data("backend-clips.json").contains("\"" + url + "\"")) {
            StubServers.send(exchange, 404, "text/plain", "no image " + url);
            return;
        }
        StubServers.sendPng(exchange, new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB),
                Color.getHSBColor((url.hashCode() & 0xff) / 255f, 0.3f, 0.8f).getRGB());
    }

    /** The request path after prefix. */
    private static String rest(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    private static JSONArray array(String name) throws IOException {
        try {
            return new JSONArray(StubServers.data(name));
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/data/" + name, e);
        }
    }

    private static JSONObject find(String name, String key, String value) throws IOException {
        JSONArray data = array(name);
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.optJSONObject(i);
            if (value.equals(entry.optString(key))) {
                return entry;
            }
        }
        return null;
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().withUpperCase()
                    .formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
