package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library, which is not served: the service that the push receiver
 * starts. It hands a registration result to onRegistered, onUnregistered or onError and a pushed
 * message to onMessage, as the push service's broadcasts say.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + senderIds[0]);
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            // Every failure goes to onError here, while the library hands SERVICE_NOT_AVAILABLE to
            // onRecoverableError and retries it.
            if (intent.getStringExtra("registration_id") != null)
                onRegistered(this, intent.getStringExtra("registration_id"));
            else if (intent.getStringExtra("unregistered") != null)
                onUnregistered(this, intent.getStringExtra("unregistered"));
            else
                onError(this, intent.getStringExtra("error"));
        }
    }
}
