package dk.tv2.vejret;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. Drawing is left to VejretAppWidgetUpdateService, which may have to load
 * the weather first.
 */
public class VejretAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, VejretAppWidgetUpdateService.class));
    }
}
