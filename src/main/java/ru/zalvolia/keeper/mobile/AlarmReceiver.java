package ru.zalvolia.keeper.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the scheduled check alarm into a full NotificationService refresh; other actions are
 * ignored.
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
		}
	}
}
