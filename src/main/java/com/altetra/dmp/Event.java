/*
 * Holds the fields of one event to push. DmpPushRequest reads them through the getters to build
 * its JSON. Outside this package, instances come only from the two create factories, and every
 * field is set once in the constructor.
 */
package com.altetra.dmp;

import java.util.List;
import java.util.Map;

/**
 * Defines an event to be pushed to the DMP servers
 */
public class Event {

    /**
     * Keyed by identity type, with the id as the value, which is the layout IdentityMap.Builder
     * produces.
     */
    private final Map<String, String> userIds;
    private final String prnd;
    /**
     * Optional. DmpPushRequest leaves it out of the JSON when null.
     */
    private final String rnd;
    private final String siteId;
    private final String origin;
    private final String type;
    /**
     * Optional. Sent as a plain JSON array when non-null.
     */
    private final List<String> segmentIds;
    /**
     * Optional. Each entry is sent as a group/item pair, with the key as the group.
     */
    private final Map<String, String> customParameters;

    Event(Map<String, String> userIds, String prnd, String rnd, String siteId, String origin, String type,
                        List<String> segmentIds, Map<String, String> customParameters) {
        this.userIds = userIds;
        this.prnd = prnd;
        this.rnd = rnd;
        this.siteId = siteId;
        this.origin = origin;
        this.type = type;
        this.segmentIds = segmentIds;
        this.customParameters = customParameters;
    }

    public Map<String, String> getUserIds() {
        return userIds;
    }

    public String getPrnd() {
        return prnd;
    }

    public String getRnd() {
        return rnd;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getType() {
        return type;
    }

    public List<String> getSegmentIds() {
        return segmentIds;
    }

    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    /**
     * Leaves rnd, segmentIds and customParameters null, so the pushed JSON has only userIds, prnd,
     * siteId, type and origin.
     */
    public static Event create(Map<String, String> userIds, String prnd, String siteId, String origin, String type) {
        return new Event(userIds, prnd, null, siteId, origin, type, null, null);
    }

    /**
     * rnd, segmentIds and customParameters may each be null, and each null one is left out of the
     * request.
     */
    public static Event create(Map<String, String> userIds, String prnd, String rnd, String siteId, String origin,
                                 String type, List<String> segmentIds, Map<String, String> customParameters) {
        return new Event(userIds, prnd, rnd, siteId, origin, type, segmentIds, customParameters);
    }
}
