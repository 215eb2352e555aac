/*
 * Checks under Robolectric how PollenUtil.makePollenData turns measuring-station JSON into pollen
 * list rows. Each row is shown by binding it to a freshly inflated PollenFragment.DataViewHolder
 * and reading back its type, Viborg and København texts.
 */
package dk.tv2.vejret.model.pollen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.PollenFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric is needed because rows() inflates a real layout and reads real TextViews.
 */
@RunWith(RobolectricTestRunner.class)
public class PollenUtilTest {

    private static final String CPH = "{city:'København',measures:[{measureName:'Birk',value:12,levelType:'Moderat'},"
            + "{measureName:'Græs',value:0,levelType:'Lav'}]}";
    private static final String VIBORG = "{city:'Viborg',measures:[{measureName:'Græs',value:9,levelType:'Lav'},"
            + "{measureName:'Bynke',value:4,levelType:'Høj'}]}";
    private static final String RIBE = "{city:'Ribe',measures:[{measureName:'Hassel',value:30,levelType:'Høj'}]}";

    private static List<MeasuringStation> stations(String... json) {
        // Arrays.toString joins the objects as "[a, b]", which Gson reads as a JSON array even
        // with single quotes and unquoted keys.
        return new Gson().fromJson(Arrays.toString(json), new TypeToken<List<MeasuringStation>>() { }.getType());
    }

    /** Each row as the list binds it: "type|Viborg|København". */
    private static List<String> rows(List<IPollenContent> contents) {
        List<String> rows = new ArrayList<>();
        for (IPollenContent content : contents) {
            // A new holder for each content means no text is left over from an earlier row.
            PollenFragment.DataViewHolder holder = new PollenFragment.DataViewHolder(LayoutInflater
                    .from(RuntimeEnvironment.getApplication()).inflate(R.layout.pollen_recycler_data, null));
            content.make(holder);
            rows.add(holder.typeText.getText() + "|" + holder.viborgText.getText() + "|" + holder.cphText.getText());
        }
        return rows;
    }

    @Test
    public void textModeShowsLevelTypes() {
        // Birk is measured only in København, so Viborg shows "-"; Græs is in both cities
        // ("Lav|Lav"); Bynke is only in Viborg. The expected order is København's measures first,
        // then Viborg's extra ones.
        assertEquals(Arrays.asList("Birk|-|Moderat", "Græs|Lav|Lav", "Bynke|Høj|-"),
                rows(PollenUtil.makePollenData(PollenUtil.POLLEN_TEXT, stations(CPH, VIBORG))));
    }

    @Test
    public void sectionIsEmptyUnlessBothCitiesArePresent() {
        // Viborg and Ribe lack København, and København alone lacks Viborg, so both value mode and
        // text mode give no rows.
        assertTrue(PollenUtil.makePollenData(PollenUtil.POLLEN_VALUES, stations(VIBORG, RIBE)).isEmpty());
        assertTrue(PollenUtil.makePollenData(PollenUtil.POLLEN_TEXT, stations(CPH)).isEmpty());
    }
}
