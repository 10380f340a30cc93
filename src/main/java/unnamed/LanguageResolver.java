package unnamed;

/**
 * The app speaks Russian and English: languages of the former Soviet states get Russian, the
 * rest English. A stored choice is "auto", "ru" or "en".
 */
public final class LanguageResolver {
    private static final java.util.List<String> RUSSIAN =
            java.util.Arrays.asList("ru", "be", "uk", "kk", "ky", "uz", "tg", "tk", "az", "hy", "ka");

    public static String resolve(String language) {
        if (language == null)
            return null;
        // Only the first two letters count: "uk_UA" gives "uk", so Russian.
        String code = language.length() > 2 ? language.substring(0, 2) : language;
        return RUSSIAN.contains(code) ? "ru" : "en";
    }

    /**
     * A stored choice that is no longer known is replaced by the device language's.
     */
    public static String resolve(String stored, String deviceLanguage) {
        if ("auto".equals(stored) || "ru".equals(stored) || "en".equals(stored))
            return stored;
        String resolved = resolve(deviceLanguage);
        // With no device language either, the choice falls back to "auto".
        return resolved == null ? "auto" : resolved;
    }
}
