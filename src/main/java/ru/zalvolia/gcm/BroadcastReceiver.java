/*
 * Points the GCM receiver at this package's IntentService, which then receives the GCM intents.
 */
package ru.zalvolia.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class BroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return IntentService.class.getName();
	}
}
