/*
 * Exercises the settings screens: the connection protocol, the message check mode and interval,
 * and the notification check with its alarm, sound and quiet hours. Each test signs in through
 * WalletTest.signedIn and changes a setting through views or preferences. It then asserts what
 * Prefs holds, which services were started or stopped, and which notifications were posted. The
 * notification test runs the check by hand through fireAlarm, which passes the scheduled alarm's
 * intent to AlarmReceiver and runs the NotificationService it starts.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.KeeperServer;
import unnamed.ApiSessionHolder;
import unnamed.ConnectionTypeHelper;
import unnamed.IntListPreference;
import unnamed.Prefs;
import unnamed.ResultForm;
import unnamed.SocketConnection;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void changedProtocolIsKeptOnceTheServerAnswersOverIt() throws Exception {
        AppDriver app = WalletTest.signedIn("79007770001");
        app.chooseMenu(132, 150);
        ((Spinner) app.main.findViewById(R.id.spinner_select_protocol)).setSelection(1);
        // A created CheckMessages stands for a running check, so saving the protocol has a service
        // to stop and restart.
        org.robolectric.android.controller.ServiceController<CheckMessages> check =
                Robolectric.buildService(CheckMessages.class).create();
        app.click(R.id.button_right);
        assertEquals(app.main.getString(R.string.t_360), app.dialogMessage());
        // The running message check restarts on the new protocol.
        assertEquals(CheckMessages.class.getName(), shadowOf(app.main).getNextStoppedService().getComponent().getClassName());
        // Ends the service created above once its stop has been checked.
        check.destroy();
        // Saving switches the shared API session to a socket connection and stores connection type
        // 1, matching the spinner index chosen above.
        assertTrue(ApiSessionHolder.getInstance().connection instanceof SocketConnection);
        assertEquals(1, ConnectionTypeHelper.getConnectionType(app.main));
        app.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.screen(ResultForm.class);
    }

    @Test
    public void messageCheckModeStartsAndStopsTheCheck() throws Exception {
        AppDriver app = WalletTest.signedIn("79007770002");
        // Drops services started during sign-in, so the started-service read below sees only what
        // this screen starts.
        shadowOf(app.main).clearStartedServices();
        app.chooseMenu(132, 154);
        ((Spinner) app.main.findViewById(R.id.notification_mode)).setSelection(0);
        org.robolectric.android.controller.ServiceController<CheckMessages> service =
                Robolectric.buildService(CheckMessages.class).create();
        app.click(R.id.button_right);
        assertEquals(CheckMessages.class.getName(), shadowOf(app.main).getNextStoppedService().getComponent().getClassName());
        // The default 3 differs from the expected 0, so the assertion proves the mode was written.
        assertEquals(0, Prefs.getInt(app.main, "CheckWMMessageMode", 3));
        service.destroy();
        app.chooseMenu(154);
        ((Spinner) app.main.findViewById(R.id.notification_mode)).setSelection(3);
        // The interval is typed with a trailing non-digit, yet 15 is stored; the default 2 again
        // shows that a value was written.
        app.type(R.id.edt_interval, "15-");
        app.click(R.id.button_right);
        assertEquals(CheckMessages.class.getName(), shadowOf(app.main).getNextStartedService().getComponent().getClassName());
        assertEquals(15, Prefs.getInt(app.main, "CheckWMMessageInterval", 2));
    }

    /** Runs the check as the alarm starts it: the receiver starts the service, which runs once. */
    private static void fireAlarm(AppDriver app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.main.getSystemService(Context.ALARM_SERVICE));
        // Instead of advancing the clock, the alarm's PendingIntent is unwrapped to its saved
        // intent and handed straight to the receiver.
        new AlarmReceiver().onReceive(app.main, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        Intent started = shadowOf(app.main).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service is built around the started intent and its handler runs on this thread, so
        // the check has finished when fireAlarm returns.
        Robolectric.buildIntentService(NotificationService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void notificationCheckPostsNewOperationsAndInvoicesOutsideQuietHours() throws Exception {
        AppDriver app = WalletTest.signedIn("79007770003");
        KeeperServer.Account me = app.server.account("79007770003");
        app.chooseMenu(132, 136);
        app.click(R.id.notification_settings);
        Intent settings = shadowOf(app.main).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<NotificationSettings> controller =
                Robolectric.buildActivity(NotificationSettings.class, settings).setup();
        NotificationSettings screen = controller.get();
        ((IntListPreference) screen.findPreference(app.main.getString(R.string.notifications))).setValue("3");
        ((IntListPreference) screen.findPreference(app.main.getString(R.string.notify_interval))).setValue("30");
        Preference from = screen.findPreference(app.main.getString(R.string.notify_quiet_from));
        // With nothing set yet, the quiet period's start shows as 11:00 PM, that is 23:00.
        assertEquals("11:00 PM", from.getSummary().toString());
        screen.getPreferenceManager().getSharedPreferences().edit().putBoolean(app.main.getString(R.string.notify_sound), true)
                .putBoolean(app.main.getString(R.string.notify_quiet), false).commit();
        // Pausing the screen is expected to schedule the repeating alarm at the chosen 30 minutes:
        // 30 × 60000 = 1,800,000 ms.
        controller.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(30 * 60000L, alarms.peekNextScheduledAlarm().interval);

        NotificationManager notifications = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Drops services started while the settings screen was open, so fireAlarm reads the one
        // the alarm starts.
        shadowOf(app.main).clearStartedServices();
        app.server.deposit(me, "WMZ", new BigDecimal("1.00"));
        fireAlarm(app);
        // After the first check there is no operations notification 102, although 1.00 was
        // deposited before it.
        assertEquals(null, shadowOf(notifications).getNotification(102));
        app.registerAtServer("79007779003");
        app.server.issueInvoice(app.server.account("79007779003"), me, new BigDecimal("4.00"), "WMZ", "Lunch");
        app.server.deposit(me, "WMZ", new BigDecimal("10.00"));
        fireAlarm(app);
        Notification invoices = shadowOf(notifications).getNotification(103);
        assertEquals("Lunch", shadowOf(invoices).getContentText().toString());
        assertEquals("ru.zalvolia.keeper.mobile.NEW_INVOICES",
                shadowOf(invoices.contentIntent).getSavedIntent().getAction());
        assertNotNull(invoices.sound);
        // Notification 102 counts one operation, the 10.00 deposit made after the first check; the
        // 4.00 invoice shows at 103 with a sound because notify_sound was set.
        assertEquals("1 " + app.main.getResources().getStringArray(R.array.plural_operations)[0],
                shadowOf(shadowOf(notifications).getNotification(102)).getContentTitle().toString());

        // In quiet hours the check asks nothing: a new invoice stays unannounced.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks a zone offset that makes local time twelve o'clock whatever the real GMT hour
            // h: the offset is 12 − h, written with a sign and two digits. For h = 9 it is
            // GMT+03:00, giving 12:xx, and for h = 20 it is GMT-08:00, again 12:xx; offsets stay
            // within −11 to +12.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00",
                    12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY))));
            Prefs.putString(app.main, app.main.getString(R.string.notify_quiet_from), "11:00");
            Prefs.putString(app.main, app.main.getString(R.string.notify_quiet_to), "13:59");
            Prefs.putBoolean(app.main, app.main.getString(R.string.notify_quiet), true);
            app.server.issueInvoice(app.server.account("79007779003"), me, new BigDecimal("5.00"), "WMZ", "Dinner");
            fireAlarm(app);
            // Local 12:xx lies inside 11:00 to 13:59, so the Dinner invoice is not announced and
            // 103 still reads Lunch.
            assertEquals("Lunch", shadowOf(shadowOf(notifications).getNotification(103)).getContentText().toString());
            // a quiet period across midnight
            Prefs.putString(app.main, app.main.getString(R.string.notify_quiet_to), "03:00");
            // A period from 11:00 to 03:00 the next morning also covers 12:xx, so the check stays
            // quiet.
            fireAlarm(app);
            assertEquals("Lunch", shadowOf(shadowOf(notifications).getNotification(103)).getContentText().toString());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
