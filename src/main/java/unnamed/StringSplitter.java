package unnamed;

/**
 * Splits text at a delimiter; empty text gives null.
 */
public final class StringSplitter {
    public static String[] split(String text, String delimiter) {
        if (text == null || text.length() == 0)
            return null;
        // The delimiter is taken literally rather than as a regex, and trailing empty pieces are
        // dropped.
        return text.split(java.util.regex.Pattern.quote(delimiter));
    }
}
