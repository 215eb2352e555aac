/*
 * Runs one API call as a POST of a JSON body. A subclass passes its path and token to the
 * constructor and overrides getRequestData and parseResponse. execute then builds the URL and
 * body, posts them with the user agent and authentication headers, and hands the response text to
 * parseResponse. Each instance holds only its path and token, so it can be executed again with the
 * same inputs.
 */
package com.altetra.dmp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

abstract class HttpRequest<T> {

    private static final String TAG = HttpRequest.class.getSimpleName();
    private static final String BASE_URL = "https://api.altetra.com";
    /**
     * Both timeouts are in milliseconds, so 10 seconds each.
     */
    private static final int CONNECT_TIMEOUT = 10_000;
    private static final int READ_TIMEOUT = 10_000;


    private final String path;
    private final String authenticationToken;

    HttpRequest(String path, String authenticationToken) {
        this.path = path;
        this.authenticationToken = authenticationToken;
    }

    /**
     * JSON errors from building the body or parsing the response surface as the unchecked
     * AltetraException, as do I/O errors in post. Non-200 statuses are mapped in post.
     */
    T execute() throws AuthenticationException {
        try {
            String url = getRequestUrl();
            // The body is built before anything is sent, so a JSONException here means no request
            // goes out.
            String data = getRequestData();
            LogUtils.LOGD(TAG, "url: " + url);
            LogUtils.LOGD(TAG, "data: " + data);

            String response = post(url, data, authenticationToken);
            LogUtils.LOGD(TAG, "response: " + response);

            return parseResponse(response);
        } catch (JSONException e) {
            throw new AltetraException(e);
        }
    }

    /**
     * post measures this string's byte length, so a request must return a non-null body. Every
     * shown subclass overrides it.
     */
    String getRequestData() throws JSONException {
        return null;
    }

    /**
     * The default of null suits requests whose answer carries nothing, such as the Void ones.
     */
    T parseResponse(String response) throws JSONException {
        return null;
    }

    String getRequestUrl() {
        return BASE_URL + path;
    }

    private String post(String url, String data, String authenticationToken) throws AuthenticationException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Needed so that getOutputStream can be used to write the body.
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            // Throws IllegalStateException if AltetraDmp was never initialized.
            connection.addRequestProperty("User-Agent", AltetraDmp.getUserAgent());
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-alteTra-Authentication", authenticationToken);
            // getBytes and the PrintWriter both use the platform default charset, so the declared
            // length matches the bytes actually written.
            connection.setFixedLengthStreamingMode(data.getBytes().length);

            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.print(data);
            out.close();

            // The connection is already open once getOutputStream has run, so HttpURLConnection
            // ignores this call.
            connection.connect();

            // The body must be fully written and closed before the status is read.
            int responseCode = connection.getResponseCode();
            LogUtils.LOGD(TAG, "responseCode: " + responseCode);

            // 401, 400 and 403 get their own exception types. Any other status except 200,
            // including other 2xx codes, becomes a plain AltetraException carrying the code.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return getString(connection.getInputStream());
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthenticationException();
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new BadRequestException();
            } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new ForbiddenException();
            }
            throw new AltetraException("Request failed with response code " + responseCode);
        } catch (IOException e) {
            throw new AltetraException(e);
        } finally {
            // Releases the connection whatever the answer, error stream included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Rejoins the lines with "\r\n", so a one-line body "{}" comes back as "{}\r\n". The JSON
     * parser ignores the trailing whitespace, and an empty stream gives "".
     */
    private static String getString(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\r\n");
            }
        } finally {
            // Closing the reader also closes the connection's input stream.
            reader.close();
        }

        return builder.toString();
    }
}
