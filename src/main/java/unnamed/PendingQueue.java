/*
 * Loads the widget registry once from the preferences and keeps the in-memory map and the stored
 * string in step. Each change to the map rewrites the whole string, while the update time is
 * stored under a key of its own.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * The registry of the placed widgets and their settings, kept in the preferences as
 * "id:period:CUR,CUR;…", with the widgets' update time in minutes.
 */
public final class PendingQueue {
    static final String WIDGETS = "Widgets", UPDATE_TIME = "WidgetsUpdateTime";

    public final SparseArray<WidgetSettings> settings = new SparseArray<WidgetSettings>();
    public Integer updateTime;

    public PendingQueue(KMApplication app) {
        // Splitting on ';' leaves an empty last piece after the trailing separator. It has fewer
        // than three parts and is skipped, as is any entry without two colons.
        for (String entry : Prefs.getString(app, WIDGETS, "").split(";")) {
            String[] parts = entry.split(":", 3);
            if (parts.length == 3) {
                WidgetSettings ws = new WidgetSettings(Integer.parseInt(parts[0]));
                ws.period = Integer.parseInt(parts[1]);
                // "7:1:USD,EUR" gives widget 7, period 1 and currencies {USD, EUR}. "7:1:" gives
                // an empty array, not {""}.
                ws.currencies = parts[2].length() == 0 ? new String[0] : parts[2].split(",");
                settings.put(ws.widgetId, ws);
            }
        }
        // A stored -1, or no stored value, means no time was set and is kept as null.
        int time = Prefs.getInt(app, UPDATE_TIME, -1);
        updateTime = time < 0 ? null : Integer.valueOf(time);
    }

    public void add(Context context, int widgetId, WidgetSettings ws) {
        // Adding is the same as replacing: a known id has its settings overwritten.
        replace(context, widgetId, ws);
    }

    public void replace(Context context, int widgetId, WidgetSettings ws) {
        settings.put(widgetId, ws);
        save(context);
    }

    public void remove(Context context, int[] widgetIds) {
        for (int id : widgetIds)
            settings.remove(id);
        save(context);
    }

    public void scheduleUpdate(Context context, int minutes) {
        updateTime = minutes;
        Prefs.putInt(context, UPDATE_TIME, minutes);
    }

    private void save(Context context) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < settings.size(); i++) {
            WidgetSettings ws = settings.valueAt(i);
            // Null currencies are written as an empty list, which reads back as an empty array.
            text.append(ws.widgetId).append(':').append(ws.period).append(':')
                    .append(ws.currencies == null ? "" : String.join(",", ws.currencies)).append(';');
        }
        Prefs.putString(context, WIDGETS, text.toString());
    }
}
