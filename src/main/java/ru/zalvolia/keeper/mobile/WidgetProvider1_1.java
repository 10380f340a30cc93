/*
 * Widget provider that, on each update, binds the same button on every given widget to open
 * WidgetMenu without an activity animation.
 */
package ru.zalvolia.keeper.mobile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvider1_1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        final Intent intent = new Intent(context, WidgetMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // One PendingIntent with request code 0 is built once per call and shared by every widget
        // in the batch.
        PendingIntent menuIntent = PendingIntent.getActivity(context, 0, intent, 0);

        for (int i=0; i<N; i++) {
            final int appWidgetId = appWidgetIds[i];
            // Each widget gets a fresh RemoteViews that carries only the click binding, and
            // updateAppWidget pushes it to that id.
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1_1);
            views.setOnClickPendingIntent(R.id.btn_1_1, menuIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
