/*
 * Maps a wmCode to its currency code by linear search over five fixed pairs, e.g. "WMR" gives
 * "RUB"; an unknown code gives an empty string.
 */
package unnamed;

public final class WmCurrencies {
    private static final CurrencyPair pairs[] = {
            new CurrencyPair("USD","WMZ"),
            new CurrencyPair("RUB","WMR"),
            new CurrencyPair("EUR","WME"),
            new CurrencyPair("UAH","WMU"),
            new CurrencyPair("BYR","WMB")
    };

    public final static String currencyForWmid(String wmid) {
        String code = "";

        for(int i=0; i < WmCurrencies.pairs.length; i++) {
            CurrencyPair pair = WmCurrencies.pairs[i];

            if(pair.wmCode.compareTo(wmid) == 0) {
                code = pair.currencyCode;
                break;
            }
        };
        return code;
    }

    /**
     * Returns the shared array itself, so a caller's change to it affects every later lookup.
     */
    public static CurrencyPair[] getPairs() {
        return WmCurrencies.pairs;
    }
}
