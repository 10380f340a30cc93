package unnamed;

/**
 * The label of a currency in the rates widget: its currency code with the arrow to the rate.
 */
public final class TextFormatter {
    public static CharSequence formatCurrency(String wmCode) {
        String code = WmCurrencies.currencyForWmid(wmCode);
        // An unknown code, where the lookup gives an empty string, is shown as given, followed by
        // the arrow.
        return (code.length() > 0 ? code : wmCode) + " \u27f6";
    }
}
