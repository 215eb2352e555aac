/*
 * Backs a place search list. Row 0 is always a fixed current-place entry, and every later row is a
 * Toponym. The rows start from the history array passed in, and later come from search results.
 * search starts a LoadPlacesTask, and the outcome returns as a local broadcast. On success,
 * results are rebuilt from the "geonames" array of DataHolder's search weather. The searching flag
 * and nextQuery keep at most one task running, and run the latest held-back query once the running
 * one ends.
 */
package dk.tv2.vejret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.LoadPlacesTask;
import dk.tv2.vejret.model.Toponym;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListAdapter extends BaseAdapter {

	private Context context;
    /**
     * searching is true from starting a task until its done or failed broadcast arrives. nextQuery
     * keeps only the newest query typed meanwhile, because each new one overwrites the last.
     */
    boolean searching;
    String nextQuery;
    List<Toponym> results;
    private ViewUtil viewUtil;

	public SearchListAdapter(Context context, Toponym[] nyms) {
		this.context = context;

        createDefaultResultsFromHistory(nyms);

        // Both actions reach the same receiver, which tells them apart by action name.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("LoadPlacesTaskDONE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("LoadPlacesTaskFAILED"));

        viewUtil = new ViewUtil(context);
	}

    /**
     * Replaces the list with a new one holding the array's entries in order. An empty array leaves
     * only the current-place row.
     */
    private void createDefaultResultsFromHistory(Toponym[] nyms) {
        results = new ArrayList<>();
        for(int i = 0; i < nyms.length; i++) {
            results.add(nyms[i]);
        }
    }

    public void setResults(Toponym[] nyms) {
        createDefaultResultsFromHistory(nyms);
        notifyDataSetChanged();
    }

    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only these two actions are registered, so anything that is not the done action is a
            // failure.
            if (intent.getAction().equals("LoadPlacesTaskDONE")) {
                receiveNewSearchResults();
            } else {
                // A failed search sends the query held back meanwhile, if any.
                searching = false;
                if (nextQuery != null) {
                    search(nextQuery);
                    nextQuery = null;
                }
            }
        }
    };

    private void receiveNewSearchResults() {
        // If "geonames" is missing, results stay as they were. If a later entry fails to parse,
        // the list keeps the entries added before it, because it was cleared first.
        searching = false;
        JSONObject searchWeather = DataHolder.getInstance(context).getSearchWeather();
        try {
            JSONArray geonames = searchWeather.getJSONArray("geonames");
            results.clear();

            for (int i = 0; i < geonames.length(); i++) {
                JSONObject j = geonames.getJSONObject(i);

                Toponym nym = new Toponym(j);

                results.add(nym);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        // searching was reset above, so this call starts a new task instead of being held back
        // again.
        if (nextQuery != null) {
            search(nextQuery);
            nextQuery = null;
        }
    }

	public int getCount() {
		// One extra row for the current place. For example, 3 results give 4 rows, and row 2 shows
		// results.get(1).
		return results.size() + 1;
	}

	public Object getItem(int index) {
		// Row 0 has no Toponym behind it, so callers get null there.
		if (index == 0) { return null; }
		return results.get(index - 1);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses R.layout.current, so any recycled view can be reused for any position.
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.current, parent, false);
		}

		TextView currentPlaceName = (TextView) row.findViewById(R.id.currentPlaceName);
        ImageView currentSymbol = (ImageView) row.findViewById(R.id.currentSymbol);
        TextView currentTemp = (TextView) row.findViewById(R.id.currentTemp);

		if (position == 0) {
            configureCurrentPlaceView(currentPlaceName, currentSymbol, currentTemp);
		}
        else {
            Toponym toponym = results.get(position - 1);
            configureToponymView(currentPlaceName, currentSymbol, currentTemp, toponym);
        }

		return row;
	}

    private void configureToponymView(TextView currentPlaceName, ImageView currentSymbol, TextView currentTemp, Toponym toponym) {
        currentPlaceName.setText(toponym.getFullName());

        // Prefers the forecast from the search weather and falls back to current weather. With
        // neither, the symbol and temperature are hidden.
        JSONObject forecast = viewUtil.getSearchWeather(toponym);

        // no search forecast for this place, fall back to the current weather:
        if (forecast == null) {
            forecast = viewUtil.getCurrentWeather(toponym);
        }

        if (forecast != null) {
            try {
                currentSymbol.setImageBitmap(viewUtil.getScaledMediumSymbol(forecast.getJSONObject("symbol").getString("name"), 35, 35));
                currentSymbol.setVisibility(View.VISIBLE);
                // The temperature is rounded with Math.round, so 21.6 shows "22°" and -2.5 shows
                // "-2°".
                currentTemp.setText(Integer.toString((int) Math.round(forecast.getDouble("temperature"))).concat("\u00B0"));
                currentTemp.setVisibility(View.VISIBLE);
            }
            catch (JSONException e) {
                e.printStackTrace();
                // A missing field hides both views, even if the symbol was already set before the
                // temperature failed.
                currentSymbol.setVisibility(View.INVISIBLE);
                currentTemp.setVisibility(View.INVISIBLE);
            }
        }
        else {
            currentSymbol.setVisibility(View.INVISIBLE); // hide this, as there is no forecast
            currentTemp.setVisibility(View.INVISIBLE);
        }
    }

    private void configureCurrentPlaceView(TextView currentPlaceName, ImageView currentSymbol, TextView currentTemp) {
        currentPlaceName.setText("<nuværende sted>");
        currentSymbol.setImageResource(R.drawable.icon_target);
        // Set visible explicitly because a recycled toponym row may have hidden the symbol.
        currentSymbol.setVisibility(View.VISIBLE);
        currentTemp.setVisibility(View.INVISIBLE);
    }

    public void search(String query) {
		// Queries are trimmed first and need at least 2 characters. For example, " a " becomes "a"
		// and is ignored.
		query = query.trim();
		if (query.length() >= 2) {
            if (searching) {
                nextQuery = query;
            }
            else {
                LoadPlacesTask queryTask = new LoadPlacesTask(context);
                queryTask.execute(query);
                searching = true;
            }
		}
	}
}
