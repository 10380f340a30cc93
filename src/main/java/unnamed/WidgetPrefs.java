package unnamed;

import android.content.Context;

/**
 * Settings of the rates widget: its update interval in minutes, the ids of its widgets (each
 * ended by ';') and the currencies that it shows.
 */
public final class WidgetPrefs {
    private static final String IDS = "RatesWidgetIds";

    public static int getUpdateInterval(Context context) {
        return Prefs.getInt(context, "RatesWidgetInterval", 60);
    }

    public static String[] getCurrencies(Context context) {
        // Unset, this gives the three default currencies. split drops trailing empty fields, so a
        // final ';' gives no empty entry.
        return Prefs.getString(context, "RatesWidgetCurrencies", "WMZ;WME;WMR").split(";");
    }

    public static String getWidgetIds(Context context) {
        return Prefs.getString(context, IDS, "");
    }

    public static void setWidgetIds(Context context, String ids) {
        Prefs.putString(context, IDS, ids);
    }

    public static void clearWidgetIds(Context context) {
        Prefs.removeKey(context, IDS);
    }

    /** Adds the ids that the list does not hold yet. */
    public static void addWidgetIds(Context context, int[] ids) {
        String list = getWidgetIds(context);
        // Ids repeated within ids are added once, since the list grows as the loop goes.
        for (int id : ids)
            if ((";" + list).indexOf(";" + id + ";") < 0)
                list += id + ";";
        setWidgetIds(context, list);
    }
}
