/*
 * Sends an SMS through the default SmsManager with a broadcast for its sent result. One static
 * receiver, registered on the first sending activity, shows a toast for each failed send until
 * stop removes it.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import ru.zalvolia.keeper.mobile.R;

/**
 * Sends a text SMS and tells the user when the network refuses it.
 */
public final class SmsSender {
    static final String SENT_ACTION = "ru.zalvolia.keeper.mobile.SMS_SENT";
    private static BroadcastReceiver sentReceiver;
    /**
     * The receiver must be unregistered from the context it was registered on, so stop uses this
     * one, not its argument.
     */
    private static Context registeredOn;

    public static void send(Activity activity, String phone, String text) {
        if (sentReceiver == null) {
            sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getResultCode() != Activity.RESULT_OK)
                        Toast.makeText(context, R.string.sms_not_sent, Toast.LENGTH_LONG).show();
                }
            };
            registeredOn = activity;
            activity.registerReceiver(sentReceiver, new IntentFilter(SENT_ACTION));
        }
        // The request code and intent are the same each time, so every send reuses one
        // PendingIntent.
        PendingIntent sent = PendingIntent.getBroadcast(activity, 0, new Intent(SENT_ACTION), PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(phone, null, text, sent, null);
    }

    public static void stop(Activity activity) {
        if (sentReceiver != null) {
            registeredOn.unregisterReceiver(sentReceiver);
            sentReceiver = null;
        }
    }
}
