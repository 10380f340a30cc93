package unnamed;

/**
 * The balance of one purse, as a widget shows it.
 */
public final class Balance {
    public final String currency;
    public final float amount;
    public final char sign;
    public final String suffix;

    public Balance(String currency, float amount, char sign, String suffix) {
        this.currency = currency;
        this.amount = amount;
        this.sign = sign;
        this.suffix = suffix;
    }
}
