/*
 * Robolectric tests that drive the app's home-screen widgets, widget menu, launcher shortcut and
 * quick balance screen through shadows rather than a launcher. Each test creates widgets with the
 * shadow AppWidgetManager and reads their views back after every update. The helpers tap, choose
 * and refresh share one pattern: act, idle the main looper so posted work runs, then take the next
 * activity or service that the shadow application recorded. Tests clear the started services
 * before an action whose refresh they check, so only that request is read.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Clicks the view with the id inside a widget's view and idles the looper so the click's
     * pending intent is sent. It returns the next activity the shadow application recorded as
     * started, or null if none was.
     */
    private static Intent tap(AppDriver app, View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) app.main.getApplicationContext()).getNextStartedActivity();
    }

    /** Opens the widget menu of the intent and chooses the entry with the id. */
    private static Intent choose(AppDriver app, Intent menu, long itemId) {
        // Setup makes the menu show its entries in an AlertDialog, taken here as the latest
        // dialog.
        Robolectric.buildActivity(WidgetMenu.class, menu).setup();
        ListView list = (ListView) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.menuView);
        // Every position whose item id matches is clicked; with no match nothing is clicked, so
        // the result is only what an earlier action left queued.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemIdAtPosition(i) == itemId)
                list.performItemClick(null, i, itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) app.main.getApplicationContext()).getNextStartedActivity();
    }

    /** Runs the refresh that the widget asked of the notification service. */
    private static void refresh(AppDriver app) {
        // Idling first lets the widget's queued startService be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = shadowOf((Application) app.main.getApplicationContext()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), refresh.getComponent().getClassName());
        assertTrue(refresh.getBooleanExtra("REFRESH", false));
        // onHandleIntent is called directly so the refresh finishes on this thread before the test
        // reads the widget.
        Robolectric.buildIntentService(NotificationService.class, refresh).create().get().onHandleIntent(refresh);
    }

    @Test
    public void balanceWidgetIsSetUpShowsTheBalanceAndRefreshesIt() throws Exception {
        AppDriver app = WalletTest.signedIn("79008880001");
        AppWidgetManager manager = AppWidgetManager.getInstance(app.main);
        int id = shadowOf(manager).createWidget(WidgetProvider4_1.class, R.layout.widget4_1);
        // The configuration activity gets the new widget's id; the later checks expect the choices
        // set below to give a 12-hour alarm.
        Activity config = Robolectric.buildActivity(WidgetConfig.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ((CheckBox) config.findViewById(0)).setChecked(true);
        ((android.widget.Spinner) config.findViewById(R.id.spinner)).setSelection(2);
        ((TimePicker) config.findViewById(R.id.timepicker)).setCurrentHour(1);
        // Services started while the configuration screen was set up are dropped, so refresh()
        // sees only the one the confirm button starts.
        shadowOf((Application) app.main.getApplicationContext()).clearStartedServices();
        config.findViewById(R.id.button_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // the balances come at once, then every 12 hours, the period picked
        refresh(app);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("100.00 USD", ((TextView) widget.findViewById(R.id.message)).getText().toString());
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.main.getSystemService(Context.ALARM_SERVICE);
        boolean every12Hours = false;
        // Any scheduled alarm counts: the flag turns true once one repeats every 12 × 3,600,000 =
        // 43,200,000 ms and its saved intent targets WidgetProvider4_1.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            every12Hours |= alarm.interval == 12 * android.app.AlarmManager.INTERVAL_HOUR
                    && WidgetProvider4_1.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(every12Hours);

        // A 25.00 deposit under WMZ must raise the shown total from 100.00 to 125.00 USD.
        app.server.deposit(app.server.account("79008880001"), "WMZ", new BigDecimal("25.00"));
        shadowOf((Application) app.main.getApplicationContext()).clearStartedServices();
        // The update icon asks for another refresh; services were cleared just before, so
        // refresh() reads that request.
        widget.findViewById(R.id.icon_updating).performClick();
        refresh(app);
        widget = shadowOf(manager).getViewFor(id);
        assertEquals("125.00 USD", ((TextView) widget.findViewById(R.id.message)).getText().toString());
        assertTrue(((TextView) widget.findViewById(R.id.widget_update_time)).getText().length() > 0);

        // The panel tap yields the menu intent; choosing entry 34 opens the widget configuration,
        // and entry 6 of the keeper button's menu sends the SHOP action.
        Intent menu = tap(app, widget, R.id.widget_panel);
        assertEquals(WidgetConfigClick.class.getName(), choose(app, menu, 34).getComponent().getClassName());
        assertEquals("ru.zalvolia.keeper.mobile.SHOP", choose(app, tap(app, widget, R.id.button_keeper), 6).getAction());
    }

    @Test
    public void smallWidgetOpensTheMenuWhoseEntriesOpenMainsRoutes() throws Exception {
        AppDriver app = WalletTest.signedIn("79008880002");
        AppWidgetManager manager = AppWidgetManager.getInstance(app.main);
        int id = shadowOf(manager).createWidget(WidgetProvider1_1.class, R.layout.widget1_1);
        Intent menu = tap(app, shadowOf(manager).getViewFor(id), R.id.btn_1_1);
        assertEquals(WidgetMenu.class.getName(), menu.getComponent().getClassName());
        // the menu that still shows takes a tap of the other mode with that mode's entries
        Robolectric.buildActivity(WidgetMenu.class, menu).setup().newIntent(new Intent(menu).setAction("WidgetMode2#" + id));
        ListView entries = (ListView) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.menuView);
        assertEquals(6, entries.getItemIdAtPosition(1));
        // Entry 32 yields the MAIN_QUICK route; handing it to Main and entering the PIN must land
        // on QuickPayPhoneScreen.
        Intent route = choose(app, menu, 32);
        assertEquals("ru.zalvolia.keeper.mobile.MAIN_QUICK", route.getAction());
        app.main.onNewIntent(route);
        app.enterPin("1111");
        app.screen(unnamed.QuickPayPhoneScreen.class);
    }

    @Test
    public void launcherShortcutStartsMain() throws Exception {
        // The manifest must route ACTION_CREATE_SHORTCUT to Shortcut, whose result carries an
        // intent for Main and the app title; the activity finishes straight away.
        Application context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(context.getPackageName());
        assertEquals(Shortcut.class.getName(), context.getPackageManager().resolveActivity(create, 0).activityInfo.name);
        Activity shortcut = Robolectric.buildActivity(Shortcut.class, create).setup().get();
        Intent result = shadowOf(shortcut).getResultIntent();
        assertEquals(Main.class.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals(context.getString(R.string.app_title), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shortcut.isFinishing());
        // getActivityInfo throws NameNotFoundException when NFCActivity is not declared, so this
        // line fails the test in that case.
        context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, NFCActivity.class), 0);
    }

    @Test
    public void ratesWidgetShowsItsCurrenciesAndIsRedrawnByItsAlarm() throws Exception {
        AppDriver app = new AppDriver();
        Application context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int first = shadowOf(manager).createWidget(WidgetProvider3_1.class, R.layout.widget3_1);
        // The enabled broadcast schedules the redraw alarm; 60 × 60000 = 3,600,000 ms is one hour.
        new WidgetProvider3_1().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(60 * 60000L, alarm.interval);
        View widget = shadowOf(manager).getViewFor(first);
        // Before any rates arrive, each of the three currencies shows its label and a --.--
        // placeholder.
        assertEquals("USD \u27f6\nEUR \u27f6\nRUB \u27f6", ((TextView) widget.findViewById(R.id.tv3_labels)).getText().toString());
        assertEquals("\t--.--\n\t--.--\n\t--.--", ((TextView) widget.findViewById(R.id.tv3_rates)).getText().toString());
        // With the preference set to WMU, running the alarm's saved intent through AlarmReceiver
        // must redraw the widget with the single label UAH.
        unnamed.Prefs.putString(context, "RatesWidgetCurrencies", "WMU");
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        widget = shadowOf(manager).getViewFor(first);
        assertEquals("UAH \u27f6", ((TextView) widget.findViewById(R.id.tv3_labels)).getText().toString());
        assertEquals(WidgetMenu.RATES_MENU_ACTION, tap(app, widget, R.id.btn_3_1_1).getAction());
    }

    @Test
    public void quickScreenShowsTheBalancesAndBackClosesIt() throws Exception {
        AppDriver app = WalletTest.signedIn("79008880004");
        Activity screen = Robolectric.buildActivity(QActivity.class).setup().get();
        TextView content = screen.findViewById(R.id.content);
        // until waits for the balances to load: the text must begin with the USD and RUB lines.
        app.until("the balances", () -> content.getText().toString().startsWith("100.00 USD\n5000.00 RUB"));
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
    }
}
