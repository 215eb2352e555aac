package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tv2.articleengine.model.ISection;
import dk.tv2.articleengine.model.LoadSectionItemsTask;
import dk.tv2.articleengine.model.SectionFactory;
import dk.tv2.vejret.model.Toponym;
import stubs.StubServers;

/** WeatherListAdapter over loaded sections: positions to sections and items; read-more without an articles section. */
@RunWith(RobolectricTestRunner.class)
public class WeatherListAdapterTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void rowsMapToSectionsAndItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ISection clips = new SectionFactory().createSection("Vejret fra TV", 99,
                "http://app-backend.weather-clips.example/vejret/clips/v1/", 7, "title_timelabel");
        ISection news = new SectionFactory().createSection("Vejret", 2101,
                "http://app-backend.example/vejret/news/v1/vejr", 3, "title_timelabel");
        WeatherListAdapter adapter = new WeatherListAdapter(context, new Toponym(new JSONObject("{\"geonameid\":1,"
                + "\"name\":\"A\",\"fullName\":\"A\",\"lat\":55.7,\"lon\":12.6,\"timezone\":\"Europe/Copenhagen\"}")), news, clips);
        new LoadSectionItemsTask(context, clips, 0).execute(clips);
        new LoadSectionItemsTask(context, news, 0).execute(news);
        Waits.until(() -> adapter.getCount() == 14);
        new LoadSectionItemsTask(context, news, 0).execute(news);
        Waits.until(() -> !news.isLoading());
        assertEquals(7, news.size()); // a reload replaces the items

        // summary, top ad, days header, clips header, 1 clip, read more, mid ad, news header, 5 news, read more
        int[] types = {WeatherListAdapter.HEADER_VIEW_ID, WeatherListAdapter.AECONTENT_VIEW_ID,
                WeatherListAdapter.READMORE_VIEW_ID, WeatherListAdapter.AD_ID_MID};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(3 + i));
        }
        assertEquals("Vejrudsigten onsdag aften", adapter.getSectionItem(4).getTitle());
        assertEquals("Glatte veje i morgen tidlig", adapter.getSectionItem(12).getTitle());
        assertNull(adapter.getSectionItem(3));
        assertNull(adapter.getSectionItem(5));
        assertEquals(-1, adapter.getSectionIndexToExpand(4));
        assertEquals(WeatherListAdapter.CLIPS_INDEX, adapter.getSectionIndexToExpand(5));

        // Without an articles section its read-more row stays.
        adapter.setWeatherSection(null);
        adapter.expandSection(WeatherListAdapter.ARTICLES_INDEX);
        assertEquals(WeatherListAdapter.ARTICLES_INDEX, adapter.getSectionIndexToExpand(13));
    }
}
