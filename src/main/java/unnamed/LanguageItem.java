package unnamed;

/**
 * A language choice: its code and the name that the spinner shows.
 */
final class LanguageItem {
    final String code;
    final String name;

    LanguageItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String toString() {
        // The spinner shows toString, hence the name alone.
        return name;
    }
}
