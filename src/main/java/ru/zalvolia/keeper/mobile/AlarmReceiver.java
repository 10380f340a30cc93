package ru.zalvolia.keeper.mobile;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the scheduled check alarm into a full NotificationService refresh, and the rates
 * widget's alarm into a redraw of those widgets; other actions are ignored.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ru.zalvolia.keeper.mobile.NotificationService.Check"
				.equals(intent.getAction())) {

			Intent notificationService = new Intent(context,
					NotificationService.class);
			notificationService.setAction("ru.zalvolia.notification.All");

			context.startService(notificationService);
		} else if ("ru.zalvolia.keeper.mobile.WidgetProvider3_1.Update".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			WidgetProvider3_1.updateWidgets(context, manager,
					manager.getAppWidgetIds(new ComponentName(context, WidgetProvider3_1.class)));
		}
	}
}
