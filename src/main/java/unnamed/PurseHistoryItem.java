package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One operation of a purse's history; the row text and icon are cached by the adapter.
 */
public final class PurseHistoryItem {
    public final String date;
    public final String amount;
    public final String transferType;
    public final String reference;
    /**
     * Both cache fields are null until the adapter first fills them.
     */
    public CharSequence cachedText;
    public Drawable cachedIcon;

    /**
     * The parameters give transferType before amount, in a different order from the fields.
     */
    public PurseHistoryItem(String date, String transferType, String amount, String reference) {
        this.date = date;
        this.transferType = transferType;
        this.amount = amount;
        this.reference = reference;
    }
}
