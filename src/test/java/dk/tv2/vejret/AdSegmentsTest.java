/*
 * Checks that audience segments reach the pollen screen's ad request as the "CxSegments" custom
 * targeting value, and that the ad container hides when no ad loads. The first test pushes an
 * event carrying two random segment ids for the current user and asks Tv2Altetra to update its
 * segments. It waits until the stored list holds both, then builds an ad row and compares the last
 * request's targeting with that list. The second test removes the active network and expects the
 * container to be GONE.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.altetra.dmp.AltetraDmp;
import com.altetra.dmp.Event;
import com.altetra.dmp.IdentityMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.user.Tv2AltetraUser;
import dk.tv2.tv2cxense.util.KeyUtils;
import dk.tv2.vejret.model.pollen.PollenPart;
import stubs.StubServers;

/** Ads: the audience segments fetched from the DMP stand-in go out with the ad request as "CxSegments". */
@RunWith(RobolectricTestRunner.class)
public class AdSegmentsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Inflates the pollen ad row without a parent and lets PollenPart.ViewAd fill the holder. It
     * then idles the main looper so work posted by the ad load has run before the caller reads the
     * holder.
     */
    private PollenFragment.AdViewHolder loadPollenAd() {
        View row = LayoutInflater.from(context).inflate(R.layout.pollen_recycler_ad, null);
        PollenFragment.AdViewHolder holder = new PollenFragment.AdViewHolder(row, context);
        new PollenPart.ViewAd().make(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    @Test
    public void segmentsFromDmpReachAdRequest() throws Exception {
        Tv2Altetra.init(context, "ALTETRA_APP_ID");
        // Random UUIDs make the segments unique to this run, so containsAll below can only pass
        // once this push has been processed.
        final List<String> pushed = Arrays.asList(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        AltetraDmp.push(Arrays.asList(Event.create(
                IdentityMap.of(Tv2AltetraUser.getInstance(context).getUserIdentifier(), "cx"), "p", null,
                KeyUtils.decode(Tv2Altetra.getAltetraSiteId(), ""), "app", "pgv", pushed, null)));

        Tv2Altetra.updateSegments(context);
        // The stored list may hold other segments too; containsAll waits only for the two pushed
        // here. The null check keeps containsAll from being called before any list is saved.
        Waits.until(() -> Tv2Altetra.fetchSegments(context) != null
                && Tv2Altetra.fetchSegments(context).containsAll(pushed));

        PollenFragment.AdViewHolder ad = loadPollenAd();
        List<String> sent = ad.adView.getLastRequest().getCustomTargeting().get("CxSegments");
        // The request must carry the whole stored list in the same order, not just the pushed ids.
        assertEquals(Tv2Altetra.fetchSegments(context), sent);
        assertEquals(View.VISIBLE, ad.adContainer.getVisibility());
    }

    @Test
    public void containerIsHiddenWhenNoAdLoads() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, loadPollenAd().adContainer.getVisibility());
    }
}
