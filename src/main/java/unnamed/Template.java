package unnamed;

/**
 * A saved payment: its name, the provider data it pays, and the values of the form's fields.
 */
public final class Template {
    public final String name;
    public final String target;
    /**
     * Null until set, because the constructor leaves it unset.
     */
    public IdLabelPair[] fields;

    public Template(String name, String target) {
        this.name = name;
        this.target = target;
    }
}
