/*
 * Asks the link endpoint which id is linked to a cxid for a given identity type. It posts cxid and
 * type and returns the response's id field as a string.
 */
package com.altetra.dmp;

import org.json.JSONException;
import org.json.JSONObject;

class UserExternalLinkRequest extends HttpRequest<String> {
    final String cxid;
    final String type;

    public UserExternalLinkRequest(String authenticationToken, String cxid, String type) {
        super("/profile/user/external/link", authenticationToken);
        this.cxid = cxid;
        this.type = type;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put removes a key whose value is null, so a null cxid or type is simply
        // absent from the body.
        json.put("cxid", cxid);
        json.put("type", type);
        return json.toString();
    }

    @Override
    String parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        // A response without "id" throws JSONException, which execute rethrows as AltetraException.
        return json.getString("id");
    }
}
