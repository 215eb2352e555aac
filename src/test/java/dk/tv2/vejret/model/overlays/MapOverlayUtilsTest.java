/*
 * Checks MapOverlayUtils' helpers for map overlays: bounds built from a data set's centre and
 * deltas, timestamp parsing and formatting, two-digit padding and Danish weekday names. The
 * default time zone is set to Europe/Copenhagen before each test and restored after it, because
 * the expected clock times depend on it.
 */
package dk.tv2.vejret.model.overlays;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MapOverlayUtilsTest {

    private TimeZone zone;

    @Before
    public void copenhagen() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
    }

    @After
    public void restore() {
        // Putting the old default back keeps the changed zone from leaking into other tests in the
        // same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void boundsAreCentrePlusMinusDeltas() {
        // Gson's lenient parsing accepts the unquoted keys; only the meta block is filled.
        OverlayDataSet dataSet = new Gson().fromJson(
                "{meta:{centerLat:56.0,centerLon:11.0,deltaLat:2.0,deltaLon:4.5}}", OverlayDataSet.class);
        LatLngBounds bounds = MapOverlayUtils.makeBounds(dataSet);
        // Southwest is 56 − 2 = 54 and 11 − 4.5 = 6.5; northeast is 56 + 2 = 58 and 11 + 4.5 =
        // 15.5.
        assertEquals(54.0, bounds.southwest.latitude, 1e-9);
        assertEquals(6.5, bounds.southwest.longitude, 1e-9);
        assertEquals(58.0, bounds.northeast.latitude, 1e-9);
        assertEquals(15.5, bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void timestampsReadInTheLocalZone() {
        // 07:05 at +0100 is 06:05 UTC, which Copenhagen's summer offset of +0200 shows as 08:05.
        assertEquals("03/06 kl. 08.05", MapOverlayUtils.makeReadableTimestamp("2024-06-03T07:05:00+0100"));
        // A Z suffix doesn't match the expected offset form, so the error text comes back instead
        // of an exception.
        assertEquals("Fejl under indlæsning af tid", MapOverlayUtils.makeReadableTimestamp("2024-06-03T07:05:00Z"));

        OverlayTimeStamp time = MapOverlayUtils.makeOverlayTimestamp("2024-06-03T07:05:00+0100");
        assertEquals(Calendar.MONDAY, time.getWeekday());
        assertEquals(8, time.getHour());
        assertEquals(5, time.getMin());
        // Input in another format gives null rather than an exception.
        assertEquals(null, MapOverlayUtils.makeOverlayTimestamp("03/06 08:05"));
    }

    @Test
    public void onlySingleCharactersArePadded() {
        assertEquals("07", MapOverlayUtils.formatTime(7));
        assertEquals("12", MapOverlayUtils.formatTime(12));
    }

    @Test
    public void weekdayNamesFollowCalendar() {
        assertEquals("Søndag", MapOverlayUtils.getDayOfWeek(Calendar.SUNDAY));
        assertEquals("Mandag", MapOverlayUtils.getDayOfWeek(Calendar.MONDAY));
        assertEquals("Lørdag", MapOverlayUtils.getDayOfWeek(Calendar.SATURDAY));
        // 0 lies outside Calendar's weekday range of 1 to 7, so the result is an empty string.
        assertEquals("", MapOverlayUtils.getDayOfWeek(0));
    }
}
