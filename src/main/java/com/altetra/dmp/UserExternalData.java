/*
 * One user's external profile entries as returned by the read endpoint. UserExternalReadRequest
 * builds one of these for each element of the response's data array.
 */
package com.altetra.dmp;

import java.util.List;

public class UserExternalData {
    final private String id;
    final private String type;
    final private List<Profile> profile;

    UserExternalData(String id, String type, List<Profile> profile) {
        this.id = id;
        this.type = type;
        this.profile = profile;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public List<Profile> getProfile() {
        return profile;
    }
}
