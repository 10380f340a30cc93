/*
 * One column of a TableReply: marker is the last character of name and selects the matching value,
 * and key is looked up from the name.
 */
package unnamed;

public final class TableColumn {

    public final char marker;
    public final String key;
    public final String name;
    public final String label;

    public String value;

    public TableColumn(String name, String label) {
        this.name = name;
        this.marker = name.charAt(name.length() - 1);
        this.label = label;
        this.key = WmCurrencies.currencyForWmid(this.name);
    }
}
