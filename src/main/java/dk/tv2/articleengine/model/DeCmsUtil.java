/*
 * Decides whether a DECMS JSON item is marked breaking by reading the first entry of its priority
 * vocabulary.
 */
package dk.tv2.articleengine.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeCmsUtil {

    private static final String TAG = ItemParser.class.getName();

    public boolean isItemBreaking(JSONObject item) {
        boolean isBreaking = false;
        try {
            // A missing vocabularies key throws and is logged, giving false; a value that is not
            // an object, such as an array, also gives false.
            Object vocabulary = item.get("vocabularies");
            if (vocabulary instanceof JSONObject) {
                JSONObject jVocabulary = item.getJSONObject("vocabularies");
                if (jVocabulary.has("priority")) {
                    JSONArray jPriorities = jVocabulary.getJSONArray("priority");
                    if (jPriorities.length() > 0) {
                        // Only the first priority counts, e.g. ["breaking","x"] gives true and
                        // ["x","breaking"] gives false.
                        isBreaking = jPriorities.getString(0).equals("breaking");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not find breaking tag on article item", e);
        }
        return isBreaking;
    }

}
