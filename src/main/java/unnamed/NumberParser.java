package unnamed;

/**
 * Lenient number parsing: a comma counts as the decimal point, and bad input gives the default.
 */
public final class NumberParser {
    /**
     * Null, empty or bad text all give 0, because the RuntimeException is caught; for example, "
     * 3,5 " gives 3.5.
     */
    public static double parse(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float parseFloat(String text) {
        // Without a default, bad input gives NaN, which a caller must test with Float.isNaN.
        return parseFloat(text, Float.NaN);
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            return Float.parseFloat(text.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            // No comma handling here: "3,5" and "3.5" both fail and give the default.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
