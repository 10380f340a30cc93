package unnamed;

/**
 * What one home-screen widget shows: its currencies, and the period that picks its layout.
 */
public final class WidgetSettings {
    public final int widgetId;
    public String[] currencies;
    /**
     * This is an index into the update periods: 0 to 2 are timed, 3 is by hand, and any other
     * value counts as 0.
     */
    public int period;

    public WidgetSettings(int widgetId) {
        this.widgetId = widgetId;
    }
}
