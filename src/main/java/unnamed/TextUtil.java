package unnamed;

/**
 * A stored text as one line for a notification: no line breaks, at most 100 characters.
 */
public final class TextUtil {
    public static String format(String text) {
        String line = text.replaceAll("\\s+", " ").trim();
        // Longer lines keep 99 characters plus the ellipsis, so the result is exactly 100.
        return line.length() > 100 ? line.substring(0, 99) + "…" : line;
    }
}
