/*
 * Fetches the pollen service's JSON on a background thread and parses it with Gson into a
 * PollenDataSet, which becomes the task's result.
 */
package dk.tv2.vejret.model.pollen;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dk.tv2.vejret.model.ApiUtil;
import dk.tv2.vejret.model.HttpHelp;

public class LoadPollenTask extends AsyncTask<Void, Void, PollenDataSet> {

    @Override
    protected PollenDataSet doInBackground(final Void... params) {

        final ApiUtil apiUtil = new ApiUtil();
        final String url = apiUtil.getUrlForService("pollen", "");
        final String jStr = HttpHelp.getString(url);
        PollenDataSet pollenDataSet = null;

        try {
            // A JsonSyntaxException is swallowed and pollenDataSet stays null, so whoever receives
            // the result must handle null.
            pollenDataSet = new Gson().fromJson(jStr, PollenDataSet.class);
        } catch (final JsonSyntaxException ignored) {}

        return pollenDataSet;
    }
}
