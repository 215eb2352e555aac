/*
 * Shared helpers that ArticleParser and ItemParser inherit: two date formats, first-match searches
 * over DOM child lists, and readers that turn a stream into an XML Document, a JSONObject or a
 * JSONArray. Each reader prints any exception and returns null instead of throwing, so callers
 * must check the result before using it. The date formats are instance fields, so each parser
 * object keeps its own pair.
 */
package dk.tv2.articleengine.model;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataParser {

    /**
     * Numeric year-month-day with 24-hour time, used for the I2 XML updated element; it parses
     * with the default locale.
     */
    protected SimpleDateFormat i2df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * English locale so day and month names such as Mon and Jan parse whatever the device language
     * is; z accepts a time-zone name or abbreviation.
     */
    protected SimpleDateFormat beepdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    /**
     * Checks only the nodes in the given list, not deeper descendants, compares names exactly, and
     * returns the first match or null; text nodes are named #text, so they never match an element
     * name.
     */
    protected Node findNodeByName(NodeList childNodes, String nodeName) {
        Node result = null;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node n = childNodes.item(i);
            if (n.getNodeName().compareTo(nodeName) == 0) {
                result = n;
                break;
            }
        }
        return result;
    }

    protected Node findNodeByAttributeValue(NodeList childNodes, String attributeName, String value) {
        Node result = null;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node n = childNodes.item(i);
            Node tmpNode = null;
            // Text and other non-element nodes return null attributes and are skipped.
            if (n.getAttributes() == null) {
                tmpNode = null;
            } else {
                tmpNode = n.getAttributes().getNamedItem(attributeName);
            }
            if ((tmpNode != null) && (tmpNode.getNodeValue().equals(value))) {
                result = n;
                break;
            }
        }
        return result;
    }

    protected Document getDocument(InputStream content) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities from the downloaded XML
        try {
            // If the factory rejects these features, the exception is printed and parsing goes on
            // with the factory's defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        Document doc = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            // Returns null when no builder can be created.
            return doc;
        }
        try {
            // A SAX parse error or an I/O failure also leaves doc null.
            doc = db.parse(content);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    protected JSONObject getJSONObject(InputStream content) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string. Malformed JSON or an empty stream gives null.
        Scanner sc = new Scanner(content, "UTF8").useDelimiter("\\A");
        String json = sc.hasNext() ? sc.next() : "";
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Same whole-stream read as getJSONObject but for a top-level array, returning null on
     * malformed or empty input.
     */
    protected JSONArray getJSONArray(InputStream content) {
        Scanner sc = new Scanner(content, "UTF8").useDelimiter("\\A");
        String json = sc.hasNext() ? sc.next() : "";
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

}
