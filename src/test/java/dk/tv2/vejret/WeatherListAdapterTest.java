package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.tv2.articleengine.model.ISection;
import dk.tv2.articleengine.model.LoadSectionItemsTask;
import dk.tv2.articleengine.model.SectionFactory;
import stubs.StubServers;

/** WeatherListAdapter over loaded sections: a reload replaces the items; read-more without an articles section. */
@RunWith(RobolectricTestRunner.class)
public class WeatherListAdapterTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void reloadReplacesItemsAndReadMoreStaysWithoutArticlesSection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ISection clips = new SectionFactory().createSection("Vejret fra TV", 99,
                "http://app-backend.weather-clips.example/vejret/clips/v1/", ISection.SECTION_WEATHER_CLIPS, "title_timelabel");
        ISection news = new SectionFactory().createSection("Vejret", 2101,
                "http://app-backend.example/vejret/news/v1/vejr", ISection.SECTION_DRUPAL_TAXONOMY, "title_timelabel");
        WeatherListAdapter adapter = new WeatherListAdapter(context, SearchTest.place(1, "A"), news, clips);
        new LoadSectionItemsTask(context, clips, 0).execute(clips);
        new LoadSectionItemsTask(context, news, 0).execute(news);
        Waits.until(() -> adapter.getCount() == 14);
        new LoadSectionItemsTask(context, news, 0).execute(news);
        Waits.until(() -> !news.isLoading());
        assertEquals(7, news.size()); // a reload replaces the items

        // summary, top ad, days header, clips header, 1 clip, read more, mid ad, news header, 5 news, read more:
        // without an articles section the news read-more row stays.
        adapter.setWeatherSection(null);
        adapter.expandSection(WeatherListAdapter.ARTICLES_INDEX);
        assertEquals(WeatherListAdapter.ARTICLES_INDEX, adapter.getSectionIndexToExpand(13));
        // the top ad (row 1) and the mid ad (row 6) are of their own view types, so the list never
        // hands the mid ad row a recycled top ad
        assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(6));
    }
}
