package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MenuItem2
{
  public final CharSequence title;
  public int itemId;
  public Drawable icon;
  public Object tag;

  public MenuItem2(Resources res, int stringResId, int drawableResId, int stringId)
  {
    this.title = res.getString(stringResId);
    this.icon = res.getDrawable(drawableResId);
    this.itemId = stringId;
  }

  public MenuItem2(CharSequence title, int id) {
    this.title = title;
    this.itemId = id;
  }

  public MenuItem2(CharSequence title, Drawable icon, Object tag) {
    this.title = title;
    this.tag = tag;
    this.icon = icon;
  }

  public MenuItem2(CharSequence title, Object tag) {
    this.title = title;
    this.tag = tag;
  }

  @Override
  public String toString()
  {
    return this.title.toString();
  }
}
