package unnamed;

/**
 * A rate as the rates widget shows it: the formatted value and its currency.
 */
public final class RateEntry {
    /**
     * This value is already formatted for display.
     */
    public final String value;
    public final String currency;

    public RateEntry(String value, String currency) {
        this.value = value;
        this.currency = currency;
    }
}
