/*
 * Fetches a user profile from /profile/user. The body always carries id and type, and carries
 * groups, recent and identityTypes only when they are non-null. parseResponse reads the id, the
 * type, the profile array with each item's groups, and the optional identityTypes array into a
 * User.
 */
package com.altetra.dmp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserRequest extends HttpRequest<User> {

    private String id;
    private String type;
    private List<String> groups;
    private Boolean recent;
    private List<String> identityTypes;

    public UserRequest(String authenticationToken, String id, String type, List<String> groups,
                       Boolean recent, List<String> identityTypes) {
        super("/profile/user", authenticationToken);
        this.id = id;
        this.type = type;
        this.groups = groups;
        this.recent = recent;
        this.identityTypes = identityTypes;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();

        // org.json's put drops null values, so a null id or type is left out of the body rather
        // than sent as null.
        json.put("id", id);

        json.put("type", type);

        // Leaving an optional filter out, rather than sending an empty value, keeps its null
        // meaning, such as all groups when groups is null.
        if (groups != null) {
            json.put("groups", new JSONArray(groups));
        }

        if (recent != null) {
            // A Boolean is sent as JSON true or false, and null leaves the key out.
            json.put("recent", recent);
        }

        if (identityTypes != null) {
            json.put("identityTypes", new JSONArray(identityTypes));
        }

        return json.toString();
    }

    @Override
    User parseResponse(String response) throws JSONException {
        List<User.Profile> profiles = new ArrayList<>();
        List<String> identityTypes = new ArrayList<>();

        JSONObject json = new JSONObject(response);

        // id, type and profile are required. A missing key throws JSONException, which execute
        // turns into AltetraException.
        String id = json.getString("id");
        String type = json.getString("type");

        // Each profile element needs an item and a groups array, and each group needs count, group
        // and weight.
        JSONArray jsonProfiles = json.getJSONArray("profile");
        for (int i = 0; i < jsonProfiles.length(); i++) {
            JSONObject jsonProfile = jsonProfiles.getJSONObject(i);
            List<User.Group> groups = new ArrayList<>();
            JSONArray jsonGroups = jsonProfile.getJSONArray("groups");
            for (int j = 0; j < jsonGroups.length(); j++) {
                JSONObject jsonGroup = jsonGroups.getJSONObject(j);
                // getInt and getDouble accept numeric JSON values. A missing or non-numeric value
                // throws JSONException.
                int count = jsonGroup.getInt("count");
                String group = jsonGroup.getString("group");
                double weight = jsonGroup.getDouble("weight");

                groups.add(new User.Group(count, group, weight));
            }
            String item = jsonProfile.getString("item");
            profiles.add(new User.Profile(groups, item));
        }

        // identityTypes is optional, so a response without it gives an empty list rather than an
        // error. For example, "identityTypes":["cxid","email"] gives a two-element list in that
        // order.
        if (json.has("identityTypes")) {
            JSONArray jsonIdentityTypes = json.getJSONArray("identityTypes");
            for (int i = 0; i < jsonIdentityTypes.length(); i++) {
                identityTypes.add(jsonIdentityTypes.getString(i));
            }
        }
        return new User(id, type, profiles, identityTypes);
    }

}
