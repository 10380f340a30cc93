package unnamed;

/**
 * Wraps each value in the given prefix and suffix, for HTML texts with placeholders.
 */
public final class HtmlWrapper {
    public static String[] wrap(String[] values, String prefix, String suffix) {
        // Null in, null out.
        if (values == null)
            return null;
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = prefix + values[i] + suffix;
        return result;
    }
}
