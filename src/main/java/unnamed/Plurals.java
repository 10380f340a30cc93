package unnamed;

/**
 * Picks the word form for a count: forms are {one, few, many}; English uses one and many.
 */
public final class Plurals {
    public static String getForm(int n, String language, String[] forms) {
        if (!"ru".equals(language))
            return n == 1 ? forms[0] : forms[2];
        // Under the Russian rule 21 takes one, 22 takes few, and 11 to 14 and 25 take many. A
        // negative n always takes many.
        int last = n % 10, lastTwo = n % 100;
        if (last == 1 && lastTwo != 11)
            return forms[0];
        if (last >= 2 && last <= 4 && (lastTwo < 12 || lastTwo > 14))
            return forms[1];
        return forms[2];
    }
}
