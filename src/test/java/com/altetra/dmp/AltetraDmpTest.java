/*
 * Runs the DMP client through init and its public request methods, each test using a fresh random
 * user id so data stored by other tests cannot interfere. The servers start once for the class and
 * init runs before each test, so a test that changes credentials must restore them. The other
 * tests build request objects directly to check JSON bodies, parse rules and argument checks
 * without a network call.
 */
package com.altetra.dmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.util.KeyUtils;
import stubs.StubServers;

/** The DMP client against the DMP stand-in, with the app's account, and its request rules. */
@RunWith(RobolectricTestRunner.class)
public class AltetraDmpTest {

    /**
     * KeyUtils.decode returns its first argument unchanged, so these are the Tv2Altetra values as
     * given.
     */
    private static final String USER = KeyUtils.decode(Tv2Altetra.getAltetraAdminUser(), "");
    private static final String KEY = KeyUtils.decode(Tv2Altetra.getAltetraAdminApiKey(), "");
    private static final String SITE = KeyUtils.decode(Tv2Altetra.getAltetraSiteId(), "");
    private static final String SITE_GROUP = KeyUtils.decode(Tv2Altetra.getAltetraSiteGroupId(), "");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so each test gets its own id.
     */
    private final String user = UUID.randomUUID().toString();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Before
    public void init() {
        AltetraDmp.init(context, USER, KEY);
    }

    /**
     * Turns alternating group and item arguments into an ordered map. For example,
     * params("weather", "rain", "place", "aarhus") gives {weather=rain, place=aarhus}. An odd
     * count throws ArrayIndexOutOfBoundsException, and a repeated group keeps its last item.
     */
    private static Map<String, String> params(String... groupItems) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < groupItems.length; i += 2) {
            map.put(groupItems[i], groupItems[i + 1]);
        }
        return map;
    }

    @Test
    public void pushedEventsGiveSegmentsAndProfile() {
        // Two events go to SITE, with segments s1,s2 and s2. The third goes to "other-site" with
        // s9 and no custom parameters.
        AltetraDmp.push(Arrays.asList(
                Event.create(IdentityMap.of(user, "cx"), "p1", "r1", SITE, "app", "pgv",
                        Arrays.asList("s1", "s2"), params("weather", "rain")),
                Event.create(IdentityMap.of(user, "cx"), "p2", null, SITE, "app", "pgv",
                        Arrays.asList("s2"), params("weather", "rain", "place", "aarhus")),
                Event.create(IdentityMap.of(user, "cx"), "p3", null, "other-site", "app", "pgv",
                        Arrays.asList("s9"), null)));

        // s9 is expected to be absent, and s1 must come before s2.
        assertEquals(Arrays.asList("s1", "s2"),
                AltetraDmp.getUserSegmentIds(IdentityMap.of(user, "cx"), Collections.singletonList(SITE_GROUP)));

        User profile = AltetraDmp.getUser(user, "cx");
        assertEquals(user, profile.getId());
        assertEquals(Collections.singletonList("cx"), profile.getIdentityTypes());
        // One profile per group item is expected. Index 0 is rain, with a count of 2 from the two
        // events that carried weather=rain.
        assertEquals(2, profile.getProfiles().size());
        User.Profile rain = profile.getProfiles().get(0);
        assertEquals("rain", rain.getItem());
        assertEquals(2, rain.getGroups().get(0).getCount());
        assertEquals(2 / 3.0, rain.getGroups().get(0).getWeight(), 1e-9);

        // Restricted to the "place" group, so only the aarhus profile is expected.
        User place = AltetraDmp.getUser(user, "cx", Collections.singletonList("place"), true, null);
        assertEquals("aarhus", place.getProfiles().get(0).getItem());
        assertEquals(1, place.getProfiles().size());
    }

    @Test
    public void externalDataIsAddedReadAndDeleted() {
        String other = user + "-2";
        AltetraDmp.setUserExternalData(user, "dk2", Collections.singletonList(new Profile("dk2-source", "android")));
        // The second call for the same user and type replaces the first, so one record with two
        // profiles is expected below.
        AltetraDmp.setUserExternalData(user, "dk2", Arrays.asList(new Profile("dk2-source", "android"),
                new Profile("age", "40")));
        AltetraDmp.setUserExternalData(other, "dk2", Collections.singletonList(new Profile("age", "30")));

        List<UserExternalData> data = AltetraDmp.getUserExternalData(user, "dk2");
        assertEquals(1, data.size());
        assertEquals(2, data.get(0).getProfile().size());
        assertEquals("age", data.get(0).getProfile().get(1).getGroup());
        assertEquals("40", data.get(0).getProfile().get(1).getItem());

        String all = "";
        // Each id gets a trailing space, so contains(user + " ") cannot match the other id, which
        // continues with "-2".
        for (UserExternalData d : AltetraDmp.getUserExternalData("dk2")) {
            all += d.getId() + " ";
        }
        assertTrue(all.contains(user + " ") && all.contains(other + " "));

        // Deleting removes only this user's record; the other user's record must remain.
        AltetraDmp.deleteUserExternalData(user, "dk2");
        assertTrue(AltetraDmp.getUserExternalData(user, "dk2").isEmpty());
        assertEquals(1, AltetraDmp.getUserExternalData(other, "dk2").size());
    }

    @Test
    public void externalLinkIsKeptPerCxidAndType() {
        AltetraDmp.setUserExternalLink(user, "dk2", "hashed-1");
        // The second link for the same user and type overwrites the first. The link under type
        // "other" must not affect dk2.
        AltetraDmp.setUserExternalLink(user, "dk2", "hashed-2");
        AltetraDmp.setUserExternalLink(user, "other", "x");
        assertEquals("hashed-2", AltetraDmp.getUserExternalLink(user, "dk2"));

        AltetraDmp.setUserAgent("test-agent");
        assertEquals("test-agent", AltetraDmp.getUserAgent());
    }

    @Test
    public void httpStatusesMapToExceptions() {
        try {
            // A null type gives status 400, which maps to BadRequestException.
            AltetraDmp.getUserExternalLink(user, null); // no type: 400
            fail();
        } catch (BadRequestException expected) {
        }
        try {
            // A site group outside these credentials gives status 403, which maps to
            // ForbiddenException.
            AltetraDmp.getUserSegmentIds(IdentityMap.of(user, "cx"), Collections.singletonList("partner-site-group"));
            fail();
        } catch (ForbiddenException expected) {
        }
        try {
            AltetraDmp.getUser(user, "cx"); // no events: 404
            fail();
        } catch (AltetraException e) {
            // Status 404 has no own subclass, so the base class itself is expected, with the
            // status in its message.
            assertEquals(AltetraException.class, e.getClass());
            assertTrue(e.getMessage().contains("404"));
        }
        // The changed key gives a different HMAC in the authentication header. The finally block
        // restores the right key even when the assertion fails.
        AltetraDmp.init(context, USER, KEY + "x");
        try {
            AltetraDmp.getUserExternalData("dk2");
            fail();
        } catch (AuthenticationException expected) {
        } finally {
            AltetraDmp.init(context, USER, KEY);
        }
    }

    @Test
    public void emptyArgumentsAreRejectedBeforeSending() {
        // An empty user name and a null key are each rejected by init.
        String[][] credentials = {{"", KEY}, {USER, null}};
        for (String[] c : credentials) {
            try {
                AltetraDmp.init(context, c[0], c[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            AltetraDmp.getUserSegmentIds(new IdentityMap.Builder().build(), Collections.singletonList(SITE_GROUP));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("identities must not be null or empty!", e.getMessage());
        }
        try {
            AltetraDmp.getUserSegmentIds(IdentityMap.of(user, "cx"), Collections.<String>emptyList());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("siteGroupIds must not be null or empty!", e.getMessage());
        }
    }

    @Test
    public void requestBodiesLeaveOutUnsetFields() throws JSONException {
        // Null groups, recent and identityTypes are left out, so the body holds only id and type.
        JSONObject user = new JSONObject(new UserRequest("t", "u", "cx", null, null, null).getRequestData());
        assertEquals("{\"id\":\"u\",\"type\":\"cx\"}", user.toString());
        user = new JSONObject(new UserRequest("t", "u", "cx", Arrays.asList("g"), false, Arrays.asList("dk2"))
                .getRequestData());
        // False is still written, since only null values are left out.
        assertFalse(user.getBoolean("recent"));
        assertEquals("dk2", user.getJSONArray("identityTypes").getString(0));

        assertEquals("{\"type\":\"dk2\"}", new UserExternalReadRequest("t", null, "dk2").getRequestData());

        // The short Event.create has no rnd, segments or custom parameters, so none of these keys
        // may appear.
        JSONObject event = new JSONObject(new DmpPushRequest("t", Arrays.asList(
                Event.create(IdentityMap.of("u", "cx"), "p", "s", "o", "t"))).getRequestData())
                .getJSONArray("events").getJSONObject(0);
        assertFalse(event.has("rnd") || event.has("segmentIds") || event.has("customParameters"));
        assertEquals("{\"type\":\"cx\",\"id\":\"u\"}", event.getJSONArray("userIds").getJSONObject(0).toString());
        event = new JSONObject(new DmpPushRequest("t", Arrays.asList(Event.create(IdentityMap.of("u", "cx"), "p",
                "r", "s", "o", "t", null, params("sport", "football")))).getRequestData())
                .getJSONArray("events").getJSONObject(0);
        // Each map entry becomes one object in the customParameters array, with keys group and
        // item.
        assertEquals("{\"group\":\"sport\",\"item\":\"football\"}",
                event.getJSONArray("customParameters").getJSONObject(0).toString());
    }

    @Test
    public void identityMapKeepsOneIdPerType() {
        // The map is keyed by type, so "c" replaces "a" under cx, leaving two entries.
        Map<String, String> ids = new IdentityMap.Builder().set("a", "cx").set("b", "dk2").set("c", "cx").build();
        assertEquals(2, ids.size());
        assertEquals("c", ids.get("cx"));
        assertEquals("b", ids.get("dk2"));
    }

    @Test
    public void responsesMissingRequiredKeysFailToParse() throws JSONException {
        String[] bad = {"{}", "{\"segments\":[1]}"};
        // The numeric segment 1 comes back as the string "1", while "{}" without segments fails.
        assertEquals(Arrays.asList("1"), new UserSegmentRequest("t", IdentityMap.of("u", "cx"),
                Arrays.asList("g")).parseResponse(bad[1]));
        assertParseFails(new UserSegmentRequest("t", IdentityMap.of("u", "cx"), Arrays.asList("g")), bad[0]);
        assertParseFails(new UserExternalLinkRequest("t", "c", "dk2"), "{}");
        // A data entry with id and type but no profile fails to parse.
        assertParseFails(new UserExternalReadRequest("t", null, "dk2"), "{\"data\":[{\"id\":\"u\",\"type\":\"dk2\"}]}");
        assertParseFails(new UserRequest("t", "u", "cx", null, null, null),
                "{\"id\":\"u\",\"type\":\"cx\",\"profile\":[{\"item\":\"i\",\"groups\":[{\"group\":\"g\"}]}]}");
        // An empty profile array is accepted, and a missing identityTypes key gives an empty list
        // rather than a failure.
        User user = new UserRequest("t", "u", "cx", null, null, null)
                .parseResponse("{\"id\":\"u\",\"type\":\"cx\",\"profile\":[]}");
        assertTrue(user.getIdentityTypes().isEmpty());
    }

    /**
     * Passes only if parseResponse throws JSONException; otherwise fail reports the response that
     * parsed.
     */
    private static void assertParseFails(HttpRequest<?> request, String response) {
        try {
            request.parseResponse(response);
            fail(response);
        } catch (JSONException expected) {
        }
    }

    @Test
    public void defaultUserIdIsPaddedTo16() {
        // A six-character ANDROID_ID gets ten leading zeros, for 16 characters. The 18-character
        // id that follows is returned whole, not cut.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c");
        assertEquals("00000000001a2b3c", AltetraDmp.getDefaultUserId(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef01");
        assertEquals("0123456789abcdef01", AltetraDmp.getDefaultUserId(context));
    }
}
