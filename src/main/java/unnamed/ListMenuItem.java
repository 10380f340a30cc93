/*
 * Menu entry with a title plus an optional id, icon and tag; each constructor sets a different
 * subset and leaves the rest at their defaults.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ListMenuItem
{
  public final CharSequence title;
  public int itemId;
  public Drawable icon;
  public Object tag;

  public ListMenuItem(Resources res, int stringResId, int drawableResId, int stringId)
  {
    // Loads the title and icon from resources; the third id becomes itemId.
    this.title = res.getString(stringResId);
    this.icon = res.getDrawable(drawableResId);
    this.itemId = stringId;
  }

  public ListMenuItem(CharSequence title, int id) {
    this.title = title;
    this.itemId = id;
  }

  public ListMenuItem(CharSequence title, Drawable icon, Object tag) {
    this.title = title;
    this.tag = tag;
    this.icon = icon;
  }

  public ListMenuItem(CharSequence title, Object tag) {
    this.title = title;
    this.tag = tag;
  }

  @Override
  public String toString()
  {
    // Returns the title, so views that call toString show it.
    return this.title.toString();
  }
}
