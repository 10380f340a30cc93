/*
 * Value object for one list row: the constructor fixes title, description, url and date, and the
 * display fields are set later.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class ListEntry {

    public final String title;
    public final String description;
    public final String url;
    public final String date;

    public Drawable icon;
    public CharSequence label;
    public String shortText;
    public String subtitle;

    public ListEntry(String title, String description, String url, String date) {
        this.title = title;
        // A null description becomes empty, so readers need no null check.
        this.description = description == null ? "" : description;
        this.url = url;
        this.date = date;
    }
}
