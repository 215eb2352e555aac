package dk.tv2.articleengine.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the body of a url for the load tasks.
 */
public class HttpHelp {

    /**
     * Returns the body stream, or null when the url can't be opened or answers with an error.
     */
    public static InputStream getInputStream(String url) {
        try {
            return new URL(url).openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
