/*
 * Posts cxid, type and id to the link update endpoint. parseResponse is not overridden, so execute
 * returns null after a 200 answer.
 */
package com.altetra.dmp;

import org.json.JSONException;
import org.json.JSONObject;

class UserExternalLinkUpdateRequest extends HttpRequest<Void> {
    final String cxid;
    final String type;
    final String id;

    public UserExternalLinkUpdateRequest(String authenticationToken, String cxid, String type, String id) {
        super("/profile/user/external/link/update", authenticationToken);
        this.cxid = cxid;
        this.type = type;
        this.id = id;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        // A null value here leaves that key out of the JSON, because org.json's put drops null
        // values.
        json.put("cxid", cxid);
        json.put("type", type);
        json.put("id", id);
        return json.toString();
    }
}
