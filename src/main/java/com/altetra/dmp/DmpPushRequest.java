/*
 * Turns a list of events into the JSON body posted to /dmp/push. The body is an object whose
 * events array holds one object per Event, in list order. parseResponse is not overridden, so
 * execute returns null once the server answers 200.
 */
package com.altetra.dmp;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DmpPushRequest extends HttpRequest<Void> {
    final List<Event> events;

    public DmpPushRequest(String authenticationToken, List<Event> events) {
        super("/dmp/push", authenticationToken);
        this.events = events;
    }

    @Override
    String getRequestData() throws JSONException {
        JSONObject json = new JSONObject();

        JSONArray jsonEvents = new JSONArray();

        // An empty list still sends {"events":[]}.
        for (Event event : events) {
            JSONObject jsonEvent = new JSONObject();

            // Each identity map entry becomes {type: key, id: value}, so a map {"type1":"id1"} is
            // sent as [{"type":"type1","id":"id1"}].
            jsonEvent.put("userIds", IdentityMap.toJson(event.getUserIds()));

            jsonEvent.put("prnd", event.getPrnd());

            // rnd, segmentIds and customParameters are written only when set, so events made by
            // the short Event.create leave those keys out.
            if (event.getRnd() != null) {
                jsonEvent.put("rnd", event.getRnd());
            }

            jsonEvent.put("siteId", event.getSiteId());

            jsonEvent.put("type", event.getType());

            jsonEvent.put("origin", event.getOrigin());

            if (event.getSegmentIds() != null) {
                jsonEvent.put("segmentIds", new JSONArray(event.getSegmentIds()));
            }

            if (event.getCustomParameters() != null) {
                JSONArray jsonCustomParameters = new JSONArray();

                // Each map entry becomes a group/item object, for example {"sport":"tennis"}
                // becomes [{"group":"sport","item":"tennis"}].
                for (Map.Entry<String, String> customParameter : event.getCustomParameters().entrySet()) {
                    JSONObject jsonCustomParameter = new JSONObject();
                    jsonCustomParameter.put("group", customParameter.getKey());
                    jsonCustomParameter.put("item", customParameter.getValue());
                    jsonCustomParameters.put(jsonCustomParameter);
                }

                jsonEvent.put("customParameters", jsonCustomParameters);
            }

            jsonEvents.put(jsonEvent);
        }

        json.put("events", jsonEvents);

        return json.toString();
    }
}
