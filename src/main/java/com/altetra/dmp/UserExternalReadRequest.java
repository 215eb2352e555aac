/*
 * Reads external profile data from /profile/user/external/read. The request sends type and, if
 * given, id. The response's data array is turned into one UserExternalData per element, each with
 * its group/item Profile list, in response order.
 */
package com.altetra.dmp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserExternalReadRequest extends HttpRequest<List<UserExternalData>> {
    final String id;
    final String type;

    public UserExternalReadRequest(String authenticationToken, String id, String type) {
        super("/profile/user/external/read", authenticationToken);
        this.id = id;
        this.type = type;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();
        // Leaving id out is what lets one request return the data for every user of this type.
        if (id != null) {
            json.put("id", id);
        }
        json.put("type", type);
        return json.toString();
    }

    @Override
    List<UserExternalData> parseResponse(String response) throws JSONException {
        List<UserExternalData> data = new ArrayList<>();

        JSONObject json = new JSONObject(response);

        // data is required, and so are each entry's id, type and profile. A missing key throws
        // JSONException, which execute turns into AltetraException. An empty data array yields an
        // empty list.
        JSONArray jsonDataArray = json.getJSONArray("data");

        // For example, {"data":[{"id":"u1","type":"t","profile":[{"group":"g","item":"i"}]}]}
        // yields one UserExternalData with id "u1", type "t" and a single Profile ("g","i").
        for (int i = 0; i < jsonDataArray.length(); i++) {
            JSONObject jsonData = jsonDataArray.getJSONObject(i);
            String id = jsonData.getString("id");
            String type = jsonData.getString("type");

            // A fresh list is made for each entry, so the entries never share profile items.
            List<Profile> profile = new ArrayList<>();
            JSONArray jsonProfileArray = jsonData.getJSONArray("profile");
            for (int j = 0; j < jsonProfileArray.length(); j++) {
                JSONObject jsonProfile = jsonProfileArray.getJSONObject(j);
                String group = jsonProfile.getString("group");
                String item = jsonProfile.getString("item");
                profile.add(new Profile(group, item));
            }
            data.add(new UserExternalData(id, type, profile));
        }

        return data;
    }
}
