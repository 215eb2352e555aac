/*
 * The user profile built by UserRequest.parseResponse from the /profile/user answer. It holds id,
 * type, profile items that each carry weighted groups, and identity types. Inside this class the
 * name Profile means the nested User.Profile, not the top-level group/item Profile.
 */
package com.altetra.dmp;

import java.util.List;

public class User {

    String id;
    String type;
    List<Profile> profiles;
    /**
     * When built by UserRequest this is never null. It is an empty list if the response has no
     * identityTypes key.
     */
    List<String> identityTypes;

    User(String id, String type, List<Profile> profiles, List<String> identityTypes) {
        this.id = id;
        this.type = type;
        this.profiles = profiles;
        this.identityTypes = identityTypes;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public List<String> getIdentityTypes() {
        return identityTypes;
    }

    /**
     * Shadows the top-level Profile class inside User.
     */
    public static class Profile {
        private final List<Group> groups;
        private final String item;

        /**
         * groups keeps the order of the response's groups array.
         */
        Profile(List<Group> groups, String item) {
            this.groups = groups;
            this.item = item;
        }

        public List<Group> getGroups() {
            return groups;
        }

        public String getItem() {
            return item;
        }
    }

    /**
     * count and weight come from getInt and getDouble on the response's group object.
     */
    public static class Group {
        private final int count;
        private final String group;
        private final double weight;

        Group(int count, String group, double weight) {
            this.count = count;
            this.group = group;
            this.weight = weight;
        }

        public int getCount() {
            return count;
        }

        public String getGroup() {
            return group;
        }

        public double getWeight() {
            return weight;
        }
    }
}
