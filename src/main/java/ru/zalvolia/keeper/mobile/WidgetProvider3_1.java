/*
 * Drives a widget that shows currency labels and their rates in two text columns. Widget ids are
 * kept as a string in WidgetPrefs: onUpdate adds ids, onDeleted removes them and onDisabled clears
 * them. A repeating elapsed-realtime alarm is started in onEnabled and cancelled once no ids
 * remain, and it broadcasts to AlarmReceiver. setRates turns RateItem values into a static
 * RateEntry array. fillTexts reads that array when updateWidgets redraws stored widgets, and shows
 * placeholders until rates exist.
 */
package ru.zalvolia.keeper.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.TextFormatter;
import unnamed.RateEntry;
import unnamed.WidgetPrefs;
import unnamed.RateItem;
import unnamed.NumberParser;

public class WidgetProvider3_1 extends AppWidgetProvider {

    public static void scheduleUpdate(Context context) {
        // The stored interval is in minutes, and setAlarm converts it to milliseconds.
        final int min = WidgetPrefs.getUpdateInterval(context);
        setAlarm(context, min);
    }

    public static void setAlarm(Context context, int minutes) {
        AlarmManager m = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current elapsed time, so it fires at once and then repeats
        // every minutes*60000 ms. The 1000L makes the product long, so 30 minutes gives 1,800,000
        // ms. ELAPSED_REALTIME does not wake a sleeping device.
        m.setRepeating(AlarmManager.ELAPSED_REALTIME,
                       SystemClock.elapsedRealtime(),
                       minutes * 60 * 1000L,
                       createAlarmIntent(context));
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String widgetIds = WidgetPrefs.getWidgetIds(context);
        // An empty stored list means no widget is registered, so nothing is redrawn.
        if (widgetIds.length() == 0) {
            return;
        }
        StringBuffer labels = null;
        StringBuffer rates = null;
        PendingIntent menuIntent = null;
        for (int appWidgetId: appWidgetIds) {
            // Stored ids are ";"-terminated; matching ";id;" keeps id 12 from matching inside
            // "112;". Widgets not in the stored list are left untouched.
            if ((";" + widgetIds).indexOf(";" + appWidgetId + ";") < 0) {
                continue;
            }
            // The menu intent and the texts are built only when the first matching widget is
            // found, then reused for the rest. A batch with no match does no work.
            if (menuIntent == null) {
                final Intent intent = new Intent(context, WidgetMenu.class);
                intent.setAction(WidgetMenu.RATES_MENU_ACTION);
                menuIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }
            if (rates == null) {
                labels = new StringBuffer(32);
                rates = new StringBuffer(64);
                // If no currencies are configured, fillTexts returns early and both buffers stay
                // empty, so the views get empty text.
                fillTexts(context, rates, labels);
            }

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3_1);
            views.setOnClickPendingIntent(R.id.btn_3_1_1, menuIntent);

            if (rates != null) {
                views.setTextViewText(R.id.tv3_rates, rates);
            }
            if (labels != null) {
                views.setTextViewText(R.id.tv3_labels, labels);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private static void fillTexts(Context context, StringBuffer rates, StringBuffer labels) {
        String[] currencies = WidgetPrefs.getCurrencies(context);
        if (currencies == null || currencies.length == 0) {
            return;
        }
        int N = currencies.length;

        // The static field is read once, so the loops below use a single array even if setRates
        // replaces the reference meanwhile.
        RateEntry[] data = rateEntries;

        if (data != null) {
            for (int i=0; i<N; i++) {
                String cur = currencies[i];
                // Every entry whose currency equals cur is added, so duplicate currencies in the
                // data give extra lines. Configured currencies with no entry are skipped.
                for (int j=0; j<data.length; j++) {
                    if (cur.equals(data[j].currency)) {
                        // The newline goes into both buffers together, so labels and rates stay
                        // aligned line for line.
                        if (labels.length() != 0) {
                            labels.append('\n');
                            rates.append('\n');
                        }
                        labels.append(TextFormatter.formatCurrency(cur));
                        rates.append(data[j].value);
                    }
                }
            }
        }
        else { // no rates loaded yet
            for (int i=0; i<N; i++) {
                if (i > 0) {
                    labels.append('\n');
                    rates.append('\n');
                }
                labels.append(TextFormatter.formatCurrency(currencies[i]));
                // Placeholder for each configured currency until setRates has supplied data.
                rates.append("\t--.--");
            }
        }
    }

    private static RateEntry[] rateEntries = null;
    private static DecimalFormat rateFormat = null;

    /**
     * items is a raw list and each element is cast to RateItem, so any other element type throws
     * ClassCastException.
     */
    public static void setRates(ArrayList items) { // list of RateItem
        // The formatter is created on the first call, even when items is null.
        if (rateFormat == null) {
            rateFormat = new DecimalFormat("###,###,###,##0.00");
        }
        if (items == null) {
            return;
        }
        final int N = items.size();
        RateEntry[] data = new RateEntry[items.size()];

        for (int i=0; i<N; i++) {
            RateItem item = (RateItem)items.get(i);
            float value = NumberParser.parseFloat(item.rate, 0F);
            // With comma grouping and dot decimals, 1234.5 becomes "1,234.50".
            String svalue = rateFormat.format(value);
            data[i] = new RateEntry(svalue, item.currency);
        }

        // The array is assigned only after every slot is filled.
        rateEntries = data;
    }

    /* -- service related */

    private static void cancelAlarm(Context context) {
        AlarmManager m = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        m.cancel(createAlarmIntent(context));
    }

    private static PendingIntent createAlarmIntent(Context context) {
        // The component, action and request code are the same on every call, so this PendingIntent
        // matches the one given to setAlarm and cancel can remove that alarm.
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("ru.zalvolia.keeper.mobile.WidgetProvider3_1.Update");
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /* -- android callback methods */

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        String pins = WidgetPrefs.getWidgetIds(context);

        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            // Removing ";id;" with its separators leaves the other ids intact.
            pins = (";" + pins).replace(";" + appWidgetIds[i] + ";", ";").substring(1);
        }

        // When the last id is gone, the list is cleared and the alarm stopped instead of saving an
        // empty string.
        if (pins.length() == 0) {
            // cancel alarm
            WidgetPrefs.clearWidgetIds(context);
            cancelAlarm(context);
        }
        else {
            WidgetPrefs.setWidgetIds(context, pins);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // This clears the alarm and the ids even if onDeleted already did so.
        cancelAlarm(context);
        WidgetPrefs.clearWidgetIds(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // android.appwidget.action.APPWIDGET_ENABLED
        super.onEnabled(context);
        // The alarm fires immediately, so the first refresh does not wait a full interval.
        scheduleUpdate(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ids must be stored before redrawing, because updateWidgets skips any id not in the
        // stored list.
        WidgetPrefs.addWidgetIds(context, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
