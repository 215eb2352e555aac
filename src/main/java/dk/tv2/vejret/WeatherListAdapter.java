/*
 * Turns an array of WeatherSection objects into one flat list of rows for a list widget. Each
 * position is mapped to a section and a row within it, and the row's type picks the view to build.
 * Summary and day rows are drawn from JSON read through ViewUtil and DataHolder, and clip and
 * article rows come from two ISection sources. One broadcast receiver, registered in the
 * constructor, reacts to load-finished actions by setting section row counts and read-more rows
 * and then calling notifyDataSetChanged. The validSummary flag lets a recycled summary view be
 * reused without re-reading data; it is reset on a new toponym or when new current or hour data
 * arrives.
 */
package dk.tv2.vejret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.articleengine.model.ISection;
import dk.tv2.articleengine.model.ISectionItem;
import dk.tv2.articleengine.model.LoadSectionItemsTask;
import dk.tv2.articleengine.views.HeaderViewFactory;
import dk.tv2.articleengine.views.SectionItemViewFactory;
import dk.tv2.articleengine.views.SectionReadMoreViewFactory;
import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.vejret.ad.CustomAdListener;
import dk.tv2.vejret.model.ApiUtil;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.DateRenderer;
import dk.tv2.vejret.model.IDateRenderer;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.forecast.CurrentForecast;
import dk.tv2.vejret.model.forecast.CurrentForecastFactory;
import dk.tv2.vejret.model.forecast.DayForecast;
import dk.tv2.vejret.model.forecast.DayForecastFactory;
import dk.tv2.vejret.model.forecast.ForecastMetaInfo;
import dk.tv2.vejret.model.forecast.ForecastMetaInfoFactory;
import dk.tv2.vejret.model.forecast.HourForecast;
import dk.tv2.vejret.model.forecast.HourForecastFactory;
import dk.tv2.vejret.model.watertemp.WaterTemp;
import dk.tv2.vejret.model.watertemp.WaterTempManager;
import dk.tv2.vejret.views.HourForecastView;
import dk.tv2.vejret.views.RotatedDayHeaderView;
import dk.tv2.vejret.weatherlist.WeatherSection;
import dk.tv2.vejret.weatherlist.WeatherSectionFactory;
import dk.tv2.vejret.weatherlist.WeatherSectionRow;
import dk.tv2.vejret.weatherlist.WeatherSectionRowFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherListAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType. Each one stands for a single layout, because the
     * list hands getView only a convertView that came from a row of the same type.
     */
    public static final int SUMMARY_VIEW_ID = 50;
    public static final int HEADER_VIEW_ID = 51;
    public static final int READMORE_VIEW_ID = 52;
    public static final int DAY_VIEW_ID = 53;
    public static final int AECONTENT_VIEW_ID = 54;
    public static final int BUTTON_ID = 55;
    public static final int AD_ID_TOP = 56;
    public static final int AD_ID_MID = 57;

    /**
     * Positions in the sections array that get special content handling in getItemViewType,
     * getView, getSectionItem, expandSection and the receiver. Indexes 1 and 4 get none here.
     */
    static final int SUMMARY_INDEX = 0;
    static final int DAYS_INDEX = 2;
    static final int CLIPS_INDEX = 3;
    static final int ARTICLES_INDEX = 5;

    private Toponym currentToponym;

    /**
     * Built once in the constructor. The array is final, but the row counts and read-more rows of
     * its sections are changed by the receiver and by expandSection.
     */
    private final WeatherSection[] sections;
    /**
     * True once the summary row has been filled from complete data. While it is true,
     * renderSummaryRow returns a recycled summary view as it stands. setCurrentToponym and the
     * current/hour broadcasts set it back to false.
     */
    private boolean validSummary;

    private final IDateRenderer dateRenderer;

    private Context context;

    private ApiUtil apiUtil;

    private ViewUtil viewUtil;

    private final SectionItemViewFactory sectionItemViewFactory;

    /**
     * Source of clip items. The receiver and expandSection call it without a null check, unlike
     * weatherSection.
     */
    private ISection clipsSection;

    /**
     * Source of article items. It may be null, and it can be replaced through setWeatherSection;
     * expandSection and the receiver check it before use.
     */
    private ISection weatherSection;

    private final HeaderViewFactory headerViewFactory;

    private final SectionReadMoreViewFactory sectionReadMoreViewFactory;

    /**
     * currentToponym must be non-null, because its time zone is read to build the DateRenderer.
     */
    public WeatherListAdapter(Context context, Toponym currentToponym,
            ISection weatherSection, ISection clipsSection) {
        this.context = context;
        this.sectionItemViewFactory = new SectionItemViewFactory(context, new ImageLoader(context));
        this.headerViewFactory = new HeaderViewFactory(context);
        this.sectionReadMoreViewFactory = new SectionReadMoreViewFactory(context);

        // The same receiver instance is registered for all four actions, and onReceive tells them
        // apart by the action string.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("LoadCurrentWeatherTaskDONE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("LoadHourWeatherTaskDONE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("LoadDayWeatherTaskDONE"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(LoadSectionItemsTask.ITEMSLOADED));

        this.currentToponym = currentToponym;

        this.weatherSection = weatherSection;
        this.clipsSection = clipsSection;

        // The renderer is final and keeps the toponym's time zone. setCurrentToponym changes that
        // zone in place instead of making a new renderer.
        dateRenderer = new DateRenderer(this.currentToponym.getTimeZone());
        apiUtil = new ApiUtil();
        viewUtil = new ViewUtil(context);

        WeatherSectionFactory sectionFactory =
                new WeatherSectionFactory(new WeatherSectionRowFactory());
        sections = sectionFactory.createDefaultWeatherSections();

    }

    /**
     * Does not notify the list or change row counts. The articles section only resizes when an
     * ITEMSLOADED broadcast carries this section's identifier, or when expandSection runs.
     */
    public void setWeatherSection(ISection weatherSection) {
        this.weatherSection = weatherSection;
    }

    /**
     * Invalidates the cached summary so the next draw reads data for the new place. Day rows check
     * geonameid on their own, so day data still held for the old place shows as dashes.
     */
    public void setCurrentToponym(Toponym toponym) {
        this.currentToponym = toponym;
        this.dateRenderer.setTimeZone(toponym.getTimeZone());
        validSummary = false;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no single item type; callers use getSectionItem for clip and article rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "fREDAG" becomes "Fredag". An
     * empty string comes back unchanged, and null throws at length().
     */
    public String capitalize(String s) {
        if (s.length() == 0)
            return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    @Override
    public int getCount() {

        // The total row count is the sum over all sections, counting headers, read-more rows,
        // buttons and ads. For example, sections with 2, 0 and 3 rows give 5.
        int count = 0;
        for (WeatherSection section : sections) {
            count += section.getRowCount();
        }
        return count;

    }

    /**
     * Walks the sections, keeping the first position of each one, to turn a flat position into a
     * section and a row within it. With row counts 2, 3, 4, position 4 skips the first section (4
     * is not below 2) and then falls in [2, 5), giving IndexPath(1, 2). Sections with zero rows
     * have an empty range and are skipped. A position at or past getCount() yields null, and every
     * caller uses the result directly, so positions must stay below getCount().
     */
    private IndexPath getSectionIndex(int position) {

        int startPos = 0;
        for (int i = 0; i < sections.length; i++) {
            if (position >= startPos && position < startPos + sections[i].getRowCount()) {
                return new IndexPath(i, position - startPos);
            }
            startPos += sections[i].getRowCount();
        }
        return null;
    }

    /**
     * Every value returned by getItemViewType must lie below this count. The ids used here fall
     * between 50 and 57, and -1 is also returned.
     */
    public int getViewTypeCount() {
        return 100;
    }

    /**
     * The type depends on the row kind and, for content rows, on the section. getView builds a
     * matching layout for each type, so that recycled views line up with their rows.
     */
    @Override
    public int getItemViewType(int position) {

        IndexPath sectionRow = getSectionIndex(position);
        WeatherSectionRow row = sections[sectionRow.getSection()].getRow(sectionRow.getRow());

        // A content row maps to a view type by section index. One in any section other than
        // summary, days, clips or articles falls through to -1.
        switch (row.getType()) {
            case WeatherSectionRow.HEADER:
                return HEADER_VIEW_ID;
            case WeatherSectionRow.CONTENT: {
                switch (sectionRow.getSection()) {
                    case SUMMARY_INDEX:
                        return SUMMARY_VIEW_ID;
                    case CLIPS_INDEX:
                    case ARTICLES_INDEX:
                        return AECONTENT_VIEW_ID;
                    case DAYS_INDEX:
                        return DAY_VIEW_ID;
                }
                break;
            }
            case WeatherSectionRow.READMORE:
                return READMORE_VIEW_ID;
            case WeatherSectionRow.BUTTON:
                return BUTTON_ID;
            case WeatherSectionRow.AD_TOP:
                return AD_ID_TOP;
            case WeatherSectionRow.AD_MID:
                return AD_ID_MID;
        }
        // Reached only by content rows outside the four known sections. -1 is
        // AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle those views.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IndexPath sectionRow = getSectionIndex(position);

        WeatherSectionRow row = sections[sectionRow.getSection()].getRow(sectionRow.getRow());
        // The row's index among the content rows of its section. The section's own conversion
        // leaves out non-content rows such as the header. It is used only for the clips, days and
        // articles content cases.
        int contentRow = sections[sectionRow.getSection()].rowIndexToContentIndex(sectionRow.getRow());

        View view = null;
        switch (row.getType()) {
            case WeatherSectionRow.HEADER:
                // Headers, and the read-more rows below, pass convertView to the article-engine
                // factories, which get the title from the section itself.
                view = headerViewFactory.makeHeaderView(convertView, parent,
                        sections[sectionRow.getSection()].getHeaderTitle());
                break;
            case WeatherSectionRow.CONTENT:
                switch (sectionRow.getSection()) {
                    case SUMMARY_INDEX:
                        view = renderSummaryRow(convertView, parent);
                        break;
                    case CLIPS_INDEX:

                        View sectionItemView =
                                sectionItemViewFactory.makeSectionItemView(convertView, parent,
                                        clipsSection.get(contentRow));

                        // Clip and article views are recoloured on every call, since the factory
                        // may hand back a recycled or freshly styled view.
                        view = makeCustomVejrColorSchemaStyleSectionItemView(sectionItemView);

                        break;
                    case DAYS_INDEX:
                        view = renderDayRow(convertView, parent, contentRow);
                        break;
                    case ARTICLES_INDEX:

                        sectionItemView =
                                sectionItemViewFactory.makeSectionItemView(convertView, parent,
                                        weatherSection.get(contentRow));

                        view = makeCustomVejrColorSchemaStyleSectionItemView(sectionItemView);

                        break;
                }
                break;
            case WeatherSectionRow.READMORE:
                view = sectionReadMoreViewFactory.makeSectionReadMoreViewFromString(convertView,
                        parent, sections[sectionRow.getSection()].getReadMoreTitle());
                break;
            // The label is set only when the button is inflated. A recycled button view is
            // returned unchanged, which works because its text never varies.
            case WeatherSectionRow.BUTTON:
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);

                    View v = inflater.inflate(R.layout.pollen_goto_btn, parent, false);
                    TextView button = (TextView) v.findViewById(R.id.pollen_goto_text);
                    button.setText("Pollen " + Html.fromHtml("&#8594;"));

                    view = v;
                } else {
                    view = convertView;

                }
                break;
            // An ad request is made only when the row is newly inflated. A recycled ad view keeps
            // whatever it already loaded, so scrolling the row back in does not send another
            // request.
            case WeatherSectionRow.AD_TOP:
                if (convertView == null) {

                    /* Inflates layout for top ad */
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View v = inflater.inflate(R.layout.list_ad_top, parent, false);

                    PublisherAdView mAdView = (PublisherAdView) v.findViewById(R.id.adView);
                    ViewGroup adLayout = (ViewGroup) v.findViewById(R.id.ad_container);
                    // Segments from Tv2Altetra are sent with the ad request as the "CxSegments"
                    // custom targeting value.
                    List<String> cxSegments = Tv2Altetra.fetchSegments(context);

                    // The listener receives the surrounding container rather than the ad view
                    // itself.
                    mAdView.setAdListener(new CustomAdListener(adLayout));

                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(Tv2Altetra.ALTETRA_SEGMENT_IDENTIFIER, cxSegments)
                            .build();
                    mAdView.loadAd(adRequest);
                    view = v;
                } else {
                    view = convertView;
                }
                break;
            // Same flow as the top ad, using the mid-list layout.
            case WeatherSectionRow.AD_MID:
                if (convertView == null) {

                    /* Inflates layout for mid ad */
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View v = inflater.inflate(R.layout.list_ad_mid, parent, false);

                    PublisherAdView mAdView = (PublisherAdView) v.findViewById(R.id.adView);
                    ViewGroup adLayout = (ViewGroup) v.findViewById(R.id.ad_container);
                    List<String> cxSegments = Tv2Altetra.fetchSegments(context);

                    mAdView.setAdListener(new CustomAdListener(adLayout));

                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(Tv2Altetra.ALTETRA_SEGMENT_IDENTIFIER, cxSegments)
                            .build();
                    mAdView.loadAd(adRequest);

                    view = v;
                } else {
                    view = convertView;
                }

                break;
        }

        return view;
    }

    /**
     * Expects the view to contain the label and timelabel ids; if either is missing, findViewById
     * returns null and setTextColor throws. It sets the text and background colours and returns
     * the same view.
     */
    private View makeCustomVejrColorSchemaStyleSectionItemView(View view) {
        TextView label = (TextView) view.findViewById(R.id.label);
        TextView timeLabel = (TextView) view.findViewById(R.id.timelabel);

        label.setTextColor(context.getResources().getColor(R.color.vejret_text));
        timeLabel.setTextColor(context.getResources().getColor(R.color.vejret_dark_text));

        view.setBackgroundColor(context.getResources().getColor(R.color.vejret_background));
        return view;
    }

    /**
     * The "summary" tag marks views inflated here, so a recycled view of another kind is never
     * filled as a summary. A recycled summary view returns early only when validSummary is true; a
     * newly inflated one is filled every time. If data is missing or a factory returns null, the
     * view is returned as it is and validSummary stays false, so the next draw tries again.
     */
    private View renderSummaryRow(View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;

        if (convertView != null && convertView.getTag() != null
                && convertView.getTag().equals("summary")) {
            view = convertView;
            if (validSummary) {
                return view;
            }
        } else {
            view = inflater.inflate(R.layout.summary, parent, false);
            view.setTag("summary");
        }

        try {

            Log.i("tv2test", "building weatherlist");
            // Current and hourly JSON are read for currentToponym. Both must be non-null before
            // any factory runs.
            JSONObject currentForecastData = viewUtil.getCurrentWeather(currentToponym);

            JSONObject hourWeather = viewUtil.getHourWeather(currentToponym);

            if (currentForecastData != null && hourWeather != null) {
                CurrentForecastFactory factory = new CurrentForecastFactory();
                CurrentForecast forecast = factory.createCurrentForecast(currentForecastData);

                ForecastMetaInfoFactory metaFactory = new ForecastMetaInfoFactory(apiUtil);
                ForecastMetaInfo meta = metaFactory.createForecastMetaInfo(hourWeather);

                HourForecastFactory forecastFactory = new HourForecastFactory(apiUtil);
                ArrayList<HourForecast> hourForecasts =
                        forecastFactory.createHourForecastList(hourWeather.getJSONArray("data"));

                if (forecast != null && meta != null && hourForecasts != null) {
                    // Set before rendering, so later draws that receive this recycled view skip
                    // the data reads.
                    validSummary = true;
                    renderCurrentForecast(view, forecast);
                    // The maximum UV is taken over the hour list by ViewUtil and then rounded when
                    // shown.
                    renderForecastMetaInfo(view, meta, viewUtil.getMaxUv(hourForecasts));

                    LinearLayout wrapper =
                            (LinearLayout) view.findViewById(R.id.hourScrollerContainer);

                    // The hour strip is rebuilt inside the summary layout, which may hold a
                    // previous place's hours.
                    renderHourForecastList(wrapper, hourForecasts);
                } else {
                    Log.i(getClass().getSimpleName(),
                            "forecast/meta/hourforecasts was null, unable to render SummaryRow");
                    Log.i("tv2test",
                            "forecast/meta/hourforecasts was null, unable to render SummaryRow");
                }

            } else {
                Log.i(getClass().getSimpleName(),
                        "currentForecastData/hourWeather was null, unable to render SummaryRow");
                Log.i("tv2test",
                        "currentForecastData/hourWeather was null, unable to render SummaryRow");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;

    }

    /**
     * row is the content index within the days section, and DayForecastFactory uses it to pick the
     * day from the data array. When DataHolder holds no day weather, the view is returned
     * untouched: either a freshly inflated layout or the previous contents of a recycled day row.
     */
    private View renderDayRow(View convertView, ViewGroup parent, int row) {
        View view = null;

        if (convertView != null && convertView.getTag() != null
                && convertView.getTag().equals("day")) {
            view = convertView;
        } else {
            view =
                    ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.day, parent, false);
            view.setTag("day");
        }

        JSONObject dayWeather = DataHolder.getInstance(context).getDayWeather();

        if (dayWeather != null) {

            try {
                JSONArray days = null;

                // Day data is drawn only if it belongs to the current place, judged by geonameid.
                // Data still held for another place is not rendered: the row shows dashes.
                if (dayWeather.getJSONObject("meta").getJSONObject("toponym").getInt("geonameid") == this.currentToponym
                        .getGeonameId()) {
                    days = dayWeather.getJSONArray("data");

                    DayForecastFactory factory = new DayForecastFactory(apiUtil);
                    DayForecast dayForecast = factory.createDayForecast(days, row);
                    if (dayForecast != null) {
                        this.renderDayForecast(view, dayForecast);
                    } else {
                        this.renderEmptyDayForecast(view);
                    }
                } else {
                    this.renderEmptyDayForecast(view);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        return view;
    }

    /**
     * Shows the capitalised weekday of the forecast start in the toponym's time zone. Both sun
     * lines are blanked when the meta info marks sunrise and sunset as invalid, so a recycled view
     * does not keep old times. The UV value is rounded half up: 4.5 shows "UV op til 5" and 4.49
     * shows "UV op til 4".
     */
    private void renderForecastMetaInfo(View view, ForecastMetaInfo meta, double maxUv) {
        TextView currentDay = (TextView) view.findViewById(R.id.currentDay);
        currentDay.setText(capitalize(dateRenderer.weekday(meta.getStartTime())));

        TextView sunTime = (TextView) view.findViewById(R.id.sunDown);
        sunTime.setText(meta.isSunriseAndSunsetValid() ? "Solned: ".concat(
                dateRenderer.hourMin(meta.getSunset())) : "");

        sunTime = (TextView) view.findViewById(R.id.sunUp);
        sunTime.setText(meta.isSunriseAndSunsetValid() ? "Solop: ".concat(
                dateRenderer.hourMin(meta.getSunrise())) : "");

        TextView uvTime = (TextView) view.findViewById(R.id.uvSymbol);
        int uvInt = (int) Math.round(maxUv);
        uvTime.setText("UV op til " + Integer.toString(uvInt));
    }

    /**
     * Temperatures are rounded with Math.round, so -0.5 shows "0°" and -0.6 shows "-1°". Water
     * temperature is looked up by the toponym's geonameid. Both branches set visibility because a
     * recycled summary view may still have the label shown or hidden from another place.
     */
    private void renderCurrentForecast(View view, CurrentForecast forecast) {
        TextView placeName = (TextView) view.findViewById(R.id.currentPlaceName);
        placeName.setText(currentToponym.getName().toUpperCase());

        ImageView symbol = (ImageView) view.findViewById(R.id.bigSymbol);
        symbol.setImageBitmap(viewUtil.getScaledBigSymbol(forecast.getSymbolName(), 150, 150));

        TextView temp = (TextView) view.findViewById(R.id.currentTemp);
        int temperature = (int) Math.round(forecast.getTemperature());
        temp.setText(Integer.toString(temperature).concat("°"));

        TextView symbolText = (TextView) view.findViewById(R.id.currentSymbolName);
        symbolText.setText(forecast.getSymbolDescription());

        TextView wind = (TextView) view.findViewById(R.id.currentWind);
        wind.setText(getWindString(forecast));

        TextView waterTempLabel = (TextView) view.findViewById(R.id.waterTempLabel);
        ImageView imageView = (ImageView) view.findViewById(R.id.waterTempImage);
        WaterTemp waterTemp =
                WaterTempManager.sharedManager().getWaterTempForGeonameId(
                        currentToponym.getGeonameId());

        if (waterTemp != null) {
            int waterTemperature = (int) Math.round(waterTemp.getTemperature());
            waterTempLabel.setText(Integer.toString(waterTemperature).concat("°"));
            waterTempLabel.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            waterTempLabel.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Math.round gives a whole number of metres per second, so 3.6 becomes "Vind: 4 m/s".
     */
    private String getWindString(CurrentForecast forecast) {
        return "Vind: " + Math.round(forecast.getWindSpeed()) + " m/s";
    }

    /**
     * Every value is rounded to a whole number. For example, precipitation of 2.4 becomes "2MM",
     * because the unit is upper-cased along with the number. Wind speed is shown without a unit,
     * next to an icon chosen from the wind direction.
     */
    private void renderDayForecast(View view, DayForecast forecast) {
        TextView dayDate = (TextView) view.findViewById(R.id.dayDate);

        dayDate.setText(this.dateRenderer.weekdayDate(forecast.getStartTime()).toUpperCase());

        ImageView symbol = (ImageView) view.findViewById(R.id.daySymbol);
        symbol.setImageBitmap(viewUtil.getScaledMediumSymbol(forecast.getSymbolName(), 35, 35));

        TextView dayTemp = (TextView) view.findViewById(R.id.dayTemp);
        dayTemp.setText(Integer.toString((int) Math.round(forecast.getTemperatureDay())).concat("°"));

        TextView rain = (TextView) view.findViewById(R.id.dayRain);

        rain.setText(
                Integer.toString((int) Math.round(forecast.getPrecipitationAmount())).concat(
                        "mm").toUpperCase());

        ImageView windSymbol = (ImageView) view.findViewById(R.id.dayWindSymbol);
        windSymbol.setImageBitmap(viewUtil.getScaledWindIcon(forecast.getWindDirection(), 35, 35));

        TextView wind = (TextView) view.findViewById(R.id.dayWind);
        wind.setText(Integer.toString((int) Math.round(forecast.getWindSpeed())));

        TextView nightTemp = (TextView) view.findViewById(R.id.nightTemp);
        nightTemp.setText(Integer.toString((int) Math.round(forecast.getTemperatureNight()))
                .concat("°"));
    }

    /**
     * Every field that renderDayForecast sets is reset, including both images, which are cleared
     * with a null drawable. This keeps a recycled day view from showing another day's values.
     */
    private void renderEmptyDayForecast(View view) {
        TextView dayDate = (TextView) view.findViewById(R.id.dayDate);
        dayDate.setText("--");

        ImageView symbol = (ImageView) view.findViewById(R.id.daySymbol);
        symbol.setImageDrawable(null);

        TextView dayTemp = (TextView) view.findViewById(R.id.dayTemp);
        dayTemp.setText("--");

        TextView rain = (TextView) view.findViewById(R.id.dayRain);

        rain.setText("--");

        ImageView windSymbol = (ImageView) view.findViewById(R.id.dayWindSymbol);
        windSymbol.setImageDrawable(null);

        TextView wind = (TextView) view.findViewById(R.id.dayWind);
        wind.setText("--");

        TextView nightTemp = (TextView) view.findViewById(R.id.nightTemp);
        nightTemp.setText("--");
    }

    /**
     * Adds one HourForecastView per hour and puts a RotatedDayHeaderView before the first hour of
     * each new weekday, with no header before the first day. For example, hours Mon 22, Mon 23,
     * Tue 00 give hour, hour, header "Tue", hour. Weekdays are worked out in the toponym's time
     * zone. An empty list leaves prevWeekday null, but the loop body then never runs.
     */
    private void renderHourForecastList(LinearLayout wrapper,
            final ArrayList<HourForecast> hourForecastList) {
        // A recycled summary view still holds the previous hour views, so they must go before the
        // new ones are added.
        wrapper.removeAllViews();

        String prevWeekday = null;

        if (hourForecastList.size() > 0) {
            HourForecast first = hourForecastList.get(0);
            prevWeekday = this.dateRenderer.weekday(first.getStartTime());
        }

        for (HourForecast hourForecast : hourForecastList) {
            String weekday = this.dateRenderer.weekday(hourForecast.getStartTime());
            if (!prevWeekday.equals(weekday)) {
                prevWeekday = weekday;
                wrapper.addView(new RotatedDayHeaderView(context, prevWeekday));
            }

            wrapper.addView(new HourForecastView(context, hourForecast, dateRenderer, viewUtil));
        }
    }

    /**
     * Only a read-more row yields its section index. Any other row gives -1.
     */
    public int getSectionIndexToExpand(int position) {

        // The result is meant for expandSection. The position must be below getCount().
        IndexPath sectionRow = getSectionIndex(position);
        WeatherSectionRow row = sections[sectionRow.getSection()].getRow(sectionRow.getRow());
        if (row.getType() == WeatherSectionRow.READMORE) {
            return sectionRow.getSection();

        } else {
            return -1;
        }
    }

    /**
     * Uses the same content-index mapping as getView, so the item returned is the one that row
     * shows. Headers, read-more rows, buttons, ads, summary and day rows give null.
     */
    public ISectionItem getSectionItem(int position) {
        IndexPath sectionRow = getSectionIndex(position);

        WeatherSectionRow row = sections[sectionRow.getSection()].getRow(sectionRow.getRow());
        int contentRow =
                sections[sectionRow.getSection()].rowIndexToContentIndex(sectionRow.getRow());

        if ((sectionRow.getSection() == CLIPS_INDEX || sectionRow.getSection() == ARTICLES_INDEX)
                && row.getType() == WeatherSectionRow.CONTENT) {
            return sectionRow.getSection() == CLIPS_INDEX ? clipsSection.get(contentRow)
                    : weatherSection.get(contentRow);
        } else {
            return null;
        }
    }

    /**
     * Does nothing unless the section currently has a read-more row. Days grow to 14 rows, clips
     * to every clip, and articles to every article, but only if weatherSection is set; any other
     * index, or a null weatherSection, returns with nothing changed. A new LoadDayWeatherTaskDONE
     * broadcast sets days back to 7 rows with a read-more row.
     */
    public void expandSection(int sectionIndex) {

        if (sections[sectionIndex].hasReadMore()) {
            switch (sectionIndex) {
                case DAYS_INDEX:
                    sections[sectionIndex].setContentRowCount(14);
                    break;
                case CLIPS_INDEX:
                    sections[sectionIndex].setContentRowCount(clipsSection.size());
                    break;
                case ARTICLES_INDEX:
                    if (weatherSection != null) {
                        sections[sectionIndex].setContentRowCount(weatherSection.size());
                    } else {
                        return;
                    }

                    break;
                default:
                    return;

            }
            // Removing the read-more row after resizing means getSectionIndexToExpand no longer
            // offers this section.
            sections[sectionIndex].removeReadMore();
            notifyDataSetChanged();
        }

    }

    /**
     * An immutable pair of section index and row index within that section. Header, ad and
     * read-more rows count as rows, unlike the content index.
     */
    private class IndexPath {
        private final int section;
        private final int row;

        public IndexPath(int section, int row) {
            this.section = section;
            this.row = row;
        }

        public int getSection() {
            return section;
        }

        public int getRow() {
            return row;
        }
    }

    /**
     * Current and hour completions invalidate the summary. Day completion shows 7 days followed by
     * a read-more row. ITEMSLOADED compares its identifier extra, which is 0 when absent, first
     * with the clips section and then with the articles section, so if both share an id only clips
     * is updated. Each handled case notifies the list and returns.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("LoadCurrentWeatherTaskDONE")
                    || intent.getAction().equals("LoadHourWeatherTaskDONE")) {
                // Without this reset, renderSummaryRow would keep returning the recycled view with
                // stale data.
                validSummary = false;
                notifyDataSetChanged();
                return;
            }

            if (intent.getAction().equals("LoadDayWeatherTaskDONE")) {
                sections[DAYS_INDEX].setContentRowCount(7);
                sections[DAYS_INDEX].addReadMore();
                notifyDataSetChanged();
                return;
            }

            if (intent.getAction().equals(LoadSectionItemsTask.ITEMSLOADED)) {

                int identifier =
                        intent.getIntExtra(LoadSectionItemsTask.SECTION_IDENTIFIER, 0);

                if (identifier == clipsSection.getIdentifier()) {
                    // At most one clip is shown before expanding: a size of 0 gives 0 rows, and 8
                    // gives 1.
                    sections[CLIPS_INDEX].setContentRowCount(Math.min(clipsSection.size(), 1));
                    sections[CLIPS_INDEX].addReadMore();
                    notifyDataSetChanged();
                    return;
                }

                if (weatherSection != null && identifier == weatherSection.getIdentifier()) {
                    // At most five articles are shown before expanding: a size of 3 gives 3 rows,
                    // and 12 gives 5.
                    sections[ARTICLES_INDEX].setContentRowCount(Math.min(weatherSection.size(), 5));
                    sections[ARTICLES_INDEX].addReadMore();
                    notifyDataSetChanged();
                    return;
                }

            }

        }
    };

}
