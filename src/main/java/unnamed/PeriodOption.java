package unnamed;

/**
 * A choice of the widget's period: the text shown and the value stored.
 */
public final class PeriodOption {
    final String label;
    public final int value;

    public PeriodOption(String label, int value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Adapters show this label, since they display an item's toString.
     */
    @Override
    public String toString() {
        return label;
    }
}
