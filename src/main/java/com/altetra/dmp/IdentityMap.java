package com.altetra.dmp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity map is a helper class for defining a set of id:type pairs. A set of identities
 * is used for defining users in various requests.
 *
 * It supports builder pattern. For example,
 * Map<String, String> identities = new IdentityMap.Builder().set("id1", "type1").set("id2",
 *                                                                               "type2").build();
 */
public final class IdentityMap {

    private IdentityMap() {
    }

    public static class Builder {
        private Map<String, String> identities = new HashMap<>();

        public Builder() {
        }

        public Builder set(String id, String type) {
            // The map is keyed by type, so it holds one id per type: setting the same type twice
            // keeps only the last id.
            identities.put(type, id);
            return this;
        }

        public Map<String, String> build() {
            // Returns the builder's own map, not a copy, so later set calls change it.
            return identities;
        }
    }

    public static Map<String, String> of(String id, String type) {
        return new Builder().set(id, type).build();
    }

    static JSONArray toJson(Map<String, String> ids) throws JSONException {
        JSONArray json = new JSONArray();

        // Each entry becomes {"type":..., "id":...}. HashMap iteration order is unspecified, so
        // the array order is too.
        for (Map.Entry<String, String> id : ids.entrySet()) {
            json.put(new JSONObject()
                    .put("type", id.getKey())
                    .put("id", id.getValue()));
        }

        return json;
    }
}
