package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;

import ru.zalvolia.keeper.mobile.KMApplication;
import ru.zalvolia.keeper.mobile.NotificationService;
import ru.zalvolia.keeper.mobile.WidgetProvider4_1;

/**
 * Keeps the balance widgets fresh: a refresh at once when asked, then a repeating alarm at the
 * shortest period that a widget was given (none when every widget is refreshed by hand). The
 * refresh is what the widget's refresh button sends. The notification check, which lights the
 * widgets' message, invoice and payment icons, is armed beside it.
 */
public final class UpdateScheduler {
    /** Hours between refreshes by WidgetSettings.period: 3, 12, 24, and 0 for by hand. */
    private static final int[] PERIOD_HOURS = {3, 12, 24, 0};

    /**
     * Request code 0 and flags 0 make every call give an equal PendingIntent, so cancel() matches
     * the one that was set.
     */
    private static PendingIntent refresh(Context context) {
        Intent intent = new Intent(context, WidgetProvider4_1.class);
        intent.setAction("ru.zalvolia.keeper.mobile.WidgetProvider4_1.UpdateBalance");
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public static void schedule(Context context, int kind, boolean now) {
        // The notification check is armed on every call, whether or not any widget refreshes on a
        // timer.
        NotificationService.scheduleIfEnabled(context);
        PendingIntent refresh = refresh(context);
        if (now) {
            try {
                // A cancelled intent is ignored, and the alarm below is still set.
                refresh.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
        SparseArray<WidgetSettings> widgets = ((KMApplication) context.getApplicationContext()).pendingQueue.settings;
        int hours = 0;
        for (int i = 0; i < widgets.size(); i++) {
            int period = widgets.valueAt(i).period;
            // A period outside the table counts as the first entry, 3 hours.
            int h = period >= 0 && period < PERIOD_HOURS.length ? PERIOD_HOURS[period] : PERIOD_HOURS[0];
            // A period of 0 hours means by hand and never wins. For example, periods 1 and 3 give
            // 12 hours.
            if (h > 0 && (hours == 0 || h < hours))
                hours = h;
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel first so that an alarm with an older period does not survive. When every widget
        // is by hand, no alarm stays.
        alarms.cancel(refresh);
        if (hours > 0) {
            long interval = hours * AlarmManager.INTERVAL_HOUR;
            // The first alarm comes one interval from now, after any refresh just sent.
            // ELAPSED_REALTIME does not wake the device.
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, refresh);
        }
    }

    /** The last widget is gone: its refresh alarm stops; the notification check goes on. */
    public static void cancel(Context context, int kind, boolean notify) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(refresh(context));
    }
}
