package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.teldato.plugin.VoiceCallData;
import ru.zalvolia.keeper.mobile.Main;
import ru.zalvolia.keeper.mobile.R;

/**
 * The notification of a call push, by kind: 2 answered, 3 ended, 4 call back, 5 an invoice for a
 * call; a tap opens the app with the call data. NotificationSender posts it.
 */
public final class NotificationBuilder {
    /**
     * Indexed by kind - 2: kind 2 gives call_answered, 5 call_invoice; other kinds throw.
     */
    private static final int[] TITLES = {R.string.call_answered, R.string.call_ended, R.string.call_back, R.string.call_invoice};

    private int kind;
    private VoiceCallData data;
    private String message;

    public NotificationBuilder build(int kind, VoiceCallData data, String message) {
        this.kind = kind;
        this.data = data;
        this.message = message;
        return this;
    }

    int id() {
        // One id per kind: kind 3 posts as 113 and replaces an earlier 113.
        return 110 + kind;
    }

    /**
     * A call push's message is the call data itself: the text names the caller, by the contact's
     * name where one matched, else by the number. Without a call the message is the text.
     */
    private String text() {
        // data is read first, so it must not be null; callerName wins over id, the message comes
        // last.
        return data.callerName != null ? data.callerName : data.id != null ? data.id : message;
    }

    Notification toNotification(Context context) {
        Intent open = new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("VoiceCallData", data);
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(TITLES[kind - 2]))
                .setContentText(text())
                .setContentIntent(PendingIntent.getActivity(context, id(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
    }
}
