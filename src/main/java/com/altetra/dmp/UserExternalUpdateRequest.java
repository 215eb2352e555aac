/*
 * Builds the body for /profile/user/external/update from id, type and a list of group/item
 * profiles. parseResponse is not overridden, so execute returns null after a 200 answer.
 */
package com.altetra.dmp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserExternalUpdateRequest extends HttpRequest<Void> {
    final String id;
    final String type;
    final List<Profile> profile;

    public UserExternalUpdateRequest(String authenticationToken, String id, String type, List<Profile> profile) {
        super("/profile/user/external/update", authenticationToken);
        this.id = id;
        this.type = type;
        this.profile = profile;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        JSONArray jsonProfile = new JSONArray();
        // Each Profile becomes {"group":...,"item":...}, so Profile("sport","tennis") is sent as
        // {"group":"sport","item":"tennis"}. An empty list sends "profile":[].
        for (Profile p : profile) {
            jsonProfile.put(new JSONObject()
                    .put("group", p.getGroup())
                    .put("item", p.getItem()));
        }
        json.put("profile", jsonProfile);
        return json.toString();
    }
}
