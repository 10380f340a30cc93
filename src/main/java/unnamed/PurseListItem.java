package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A row of the purse list: its text, its icon and the purse it shows.
 */
final class PurseListItem {
    final CharSequence text;
    final Drawable icon;
    /**
     * The adapter draws only text and icon, and data is carried along with the row.
     */
    final Object data;

    PurseListItem(CharSequence text, Drawable icon, Object data) {
        this.text = text;
        this.icon = icon;
        this.data = data;
    }
}
