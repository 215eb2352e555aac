/*
 * A group and item pair attached to a user's external data. It is sent by the update request and
 * rebuilt from each read response entry.
 */
package com.altetra.dmp;

public class Profile {
    final private String group;
    final private String item;

    public Profile(String group, String item) {
        this.group = group;
        this.item = item;
    }

    public String getGroup() {
        return group;
    }

    public String getItem() {
        return item;
    }
}
