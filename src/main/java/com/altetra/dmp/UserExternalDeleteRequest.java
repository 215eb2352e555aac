package com.altetra.dmp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the external data of the user with the given id and type. The response text is ignored.
 */
class UserExternalDeleteRequest extends HttpRequest<Void> {
    final String id;
    final String type;

    public UserExternalDeleteRequest(String authenticationToken, String id, String type) {
        super("/profile/user/external/delete", authenticationToken);
        this.id = id;
        this.type = type;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("type", type);
        return json.toString();
    }
}
