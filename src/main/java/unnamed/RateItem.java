package unnamed;

/**
 * A rate as it comes in: the number as text and its currency.
 */
public final class RateItem {
    /**
     * The rate is kept as text, and NumberParser also accepts a comma as the decimal point.
     */
    public String rate;
    public String currency;
}
