/*
 * Checks the Tv2Altetra facade and its helpers against the DMP client served by StubServers, which
 * is started once for the class. One test links a hashed e-mail identity and waits for the DMP to
 * report the link, then the external profile data, then fetchable segments. The others check three
 * things: content tracking logs only while a network is active, the hashed identifier is a
 * 40-character alphanumeric string that depends on letter case, and a stored segment string is
 * split back into a list. The linking and upload checks poll through Waits.until because their
 * results are not there at once.
 */
package dk.tv2.tv2cxense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.altetra.dmp.AltetraDmp;
import com.altetra.dmp.AltetraException;
import com.altetra.dmp.UserExternalData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import dk.tv2.tv2cxense.user.Tv2AltetraUser;
import dk.tv2.tv2cxense.util.Tv2AltetraUtils;
import dk.tv2.vejret.Waits;
import stubs.StubServers;

/** The audience wrapper over the DMP stand-in: e-mail linking, external data, tracking, stored segments. */
@RunWith(RobolectricTestRunner.class)
public class Tv2AltetraTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Looks up the external link the DMP holds for a user identifier under "dk2". An
     * AltetraException becomes null, so a polling wait treats it as not yet linked and tries again
     * instead of failing the test.
     */
    private static String linkOf(String cxid) {
        try {
            return AltetraDmp.getUserExternalLink(cxid, "dk2");
        } catch (AltetraException e) {
            return null;
        }
    }

    @Test
    public void emailUserIsLinkedAndGetsExternalData() throws Exception {
        // A random e-mail address keeps this user's hashed identity distinct from any other user
        // the DMP already holds.
        Tv2Altetra.init(context, "ALTETRA_APP_ID", UUID.randomUUID() + "@example.dk");
        final Tv2AltetraUser user = Tv2AltetraUser.getInstance(context);
        // The hashed identifier read here is the value the DMP must report as linked, and the key
        // under which the external data is looked up.
        final String hashed = user.getExternalIdentifier();
        Waits.until(() -> hashed.equals(linkOf(user.getUserIdentifier())));

        Tv2Altetra.updateSegments(context);
        // The external data is polled until its list is non-empty because the update finishes
        // later. Only the first entry's first profile item is then checked.
        Waits.until(() -> !AltetraDmp.getUserExternalData(hashed, "dk2").isEmpty());
        UserExternalData data = AltetraDmp.getUserExternalData(hashed, "dk2").get(0);
        assertEquals("dk2-source", data.getProfile().get(0).getGroup());
        assertEquals("android", data.getProfile().get(0).getItem());
        // The test ends once stored segments can be read; the fetch returns null until a segment
        // list has been saved.
        Waits.until(() -> Tv2Altetra.fetchSegments(context) != null);
    }

    @Test
    public void articleViewIsTrackedOnlyWithNetwork() {
        Tv2Altetra.init(context, "ALTETRA_APP_ID");
        // Clearing the log first makes the count below cover only this test's tracking calls.
        ShadowLog.clear();
        Tv2Altetra.trackContent(context, "https://news.example/article/1");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tracker");
        // One call gives exactly one Tracker entry, and the event name, page location and app id
        // all appear in that single message.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains("trackEvent"));
        assertTrue(logs.get(0).msg.contains("location=https://news.example/article/1"));
        assertTrue(logs.get(0).msg.contains("app=ALTETRA_APP_ID"));

        // With no active network the second call adds no Tracker entry, so the count stays at 1.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Tv2Altetra.trackContent(context, "https://news.example/article/2");
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
    }

    @Test
    public void hashedIdIs40CharactersWithoutPlusSlashOrEquals() {
        Tv2AltetraUser user = Tv2AltetraUser.getInstance(context);
        String[] hashes = new String[3];
        // The first two addresses are identical and the third differs only in letter case. Equal
        // hashes for 0 and 1 and different ones for 0 and 2 show the hashing is repeatable and
        // case-sensitive.
        String[] emails = {"Reader@example.dk", "Reader@example.dk", "reader@example.dk"};
        for (int i = 0; i < 3; i++) {
            user.setExternalIdentifier(emails[i]);
            hashes[i] = user.getExternalIdentifier();
            // The pattern admits only letters and digits, so a '+', '/' or '=' in the hash fails
            // it. The hash itself is the assertion message.
            assertTrue(hashes[i], hashes[i].matches("[A-Za-z0-9]{40}"));
        }
        assertEquals(hashes[0], hashes[1]);
        assertNotEquals(hashes[0], hashes[2]);
    }

    @Test
    public void storedSegmentStringRoundTrips() {
        Tv2AltetraUtils utils = new Tv2AltetraUtils(context);
        // Before anything is saved, the fetch returns null rather than an empty list.
        assertNull(Tv2Altetra.fetchSegments(context));
        assertTrue(utils.saveSegmentsToPreferences("s1, s2,"));
        // Example: "s1, s2," is split at the commas, the space before s2 is trimmed and the
        // trailing empty piece is dropped, giving [s1, s2].
        assertEquals(Arrays.asList("s1", "s2"), Tv2Altetra.fetchSegments(context));
        utils.saveSegmentsToPreferences("");
        // Saving "" gives an empty list, not null, so null marks the case where nothing was saved.
        assertEquals(Collections.emptyList(), Tv2Altetra.fetchSegments(context));
    }
}
