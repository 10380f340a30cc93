package unnamed;

import android.content.Context;

import ru.zalvolia.keeper.mobile.NotificationService;

/**
 * Starts and stops the alarm of the notification check, which also refreshes the widgets.
 */
public final class UpdateScheduler {
    public static void schedule(Context context, int kind, boolean now) {
        NotificationService.scheduleIfEnabled(context);
    }

    public static void cancel(Context context, int kind, boolean notify) {
        NotificationService.cancelAlarm(context);
    }
}
