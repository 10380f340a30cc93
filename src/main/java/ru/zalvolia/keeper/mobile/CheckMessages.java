package ru.zalvolia.keeper.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.ClearNotificationReceiver;
import unnamed.MessageChecker;
import unnamed.Prefs;

/**
 * Background check for new messages: polls the server at the interval of the message settings
 * (minutes) and posts notification 101 once for new messages, until it is cleared.
 */
public final class CheckMessages extends Service {
    static final String CLEAR_ACTION = "ru.zalvolia.keeper.mobile.CLEAR_NOTIFICATION";
    private static CheckMessages running;
    private static volatile boolean notified;

    private MessageChecker checker;
    private ClearNotificationReceiver clearReceiver;

    public static boolean isRunning(Context context) {
        return running != null;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, CheckMessages.class));
    }

    public static void stop(Context context, boolean cancelNotification) {
        context.stopService(new Intent(context, CheckMessages.class));
        if (cancelNotification)
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(101);
    }

    public static void restart(Context context) {
        stop(context, false);
        start(context);
    }

    public static boolean isNotified() {
        return notified;
    }

    public static void setNotified(boolean value) {
        notified = value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        clearReceiver = new ClearNotificationReceiver(this);
        registerReceiver(clearReceiver, new IntentFilter(CLEAR_ACTION));
        int minutes = Math.max(1, Prefs.getInt(this, "CheckWMMessageInterval", 2));
        checker = new MessageChecker(this, this, minutes * 60000);
        checker.worker.start();
    }

    @Override
    public void onDestroy() {
        checker.stop();
        unregisterReceiver(clearReceiver);
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called from the worker thread after each poll.
     */
    public void onMessagesChecked(boolean hasNew) {
        if (!hasNew || notified)
            return;
        notified = true;
        Intent open = new Intent("ru.zalvolia.keeper.mobile.NEW_MESSAGE", null, this, Main.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_app_icon)
                .setContentTitle(getString(R.string.app_title))
                .setContentText(getString(R.string.new_messages))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(this, 0, new Intent(CLEAR_ACTION), PendingIntent.FLAG_IMMUTABLE));
        int defaults = 0;
        if (Prefs.getBoolean(this, "PlaySoundOnWMMessage", false))
            defaults |= Notification.DEFAULT_SOUND;
        if (Prefs.getBoolean(this, "VibrateOnWMMessage", false))
            defaults |= Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaults);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, builder.build());
    }
}
