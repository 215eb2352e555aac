/*
 * Asks /profile/user/segment which segment ids a user has within the given site groups. The
 * constructor rejects null or empty identities and siteGroupIds before any request is made.
 * parseResponse returns the strings of the response's segments array in order.
 */
package com.altetra.dmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserSegmentRequest extends HttpRequest<List<String>> {

    final Map<String, String> identities;
    final List<String> siteGroupIds;

    public UserSegmentRequest(String authenticationToken, Map<String, String> identities,
                              List<String> siteGroupIds) {
        super("/profile/user/segment", authenticationToken);

        // These checks throw IllegalArgumentException straight out of getUserSegmentIds, before
        // any network call.
        Preconditions.checkNotEmpty(identities, "identities must not be null or empty!");
        Preconditions.checkNotEmpty(siteGroupIds, "siteGroupIds must not be null or empty!");

        this.identities = identities;
        this.siteGroupIds = siteGroupIds;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("siteGroupIds", new JSONArray(siteGroupIds));

        if (identities != null) {
            // The map becomes type/id objects, so {"type1":"id1"} is sent as
            // [{"type":"type1","id":"id1"}].
            json.put("identities", IdentityMap.toJson(identities));
        }

        return json.toString();
    }

    @Override
    List<String> parseResponse(String response) throws JSONException {
        List<String> segments = new ArrayList<>();

        JSONObject json = new JSONObject(response);

        // segments is required, so a response without it throws JSONException, and an empty array
        // gives an empty list.
        JSONArray jsonSegments = json.getJSONArray("segments");
        for (int i = 0; i < jsonSegments.length(); i++) {
            segments.add(jsonSegments.getString(i));
        }

        return segments;
    }
}
