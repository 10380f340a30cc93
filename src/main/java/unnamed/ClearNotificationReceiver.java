/*
 * Reacts to any broadcast by showing a long toast and calling the static
 * CheckMessages.setNotified(false); the message check loop reads CheckMessages.isNotified to
 * decide whether to poll again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import ru.zalvolia.keeper.mobile.CheckMessages;

public final class ClearNotificationReceiver extends BroadcastReceiver {

    final CheckMessages messages;
 
	public ClearNotificationReceiver(CheckMessages checkMessages) {
		super();
		messages =  checkMessages;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "Clear Notification", Toast.LENGTH_LONG).show();
		CheckMessages.setNotified(false);
    }
}
