/*
 * Posts the built call notification under its id, so a newer notification of the same kind
 * replaces the one already shown.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts a call notification.
 */
public final class NotificationSender {
    public static void send(Context context, NotificationBuilder notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notification.id(), notification.toNotification(context));
    }
}
