/*
 * Feeds one level of MenuEntry items to both the list and the grid view of the main menu, which
 * share this single adapter. setItems swaps the entries and notifies observers. getView reuses
 * rows, sets the title and places the entry's icon, or the default icon when it has none.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

final class MenuItemAdapter extends BaseAdapter
{
	final ResultForm owner;

	/**
	 * Null until setItems runs; getCount and getView rely on it being set first.
	 */
	private List items;

	/**
	 * Used for entries with no icon of their own; ResultForm passes the icon of the level being
	 * shown.
	 */
	private Drawable defaultIcon;

	public static final int VIEW_MODE_LIST = 1;

	public static final int VIEW_MODE_GRID = 2;

	private int viewMode;

	private final LayoutInflater inflater;

	private int layoutId;

	public MenuItemAdapter(ResultForm owner,
                               Activity activity, int layoutId, int viewMode)
	{
                this.owner = owner;
		inflater = activity.getLayoutInflater();
		this.layoutId = layoutId;
		this.viewMode = viewMode;
	}

	public final int getViewMode()
	{
		return viewMode;
	}

	/**
	 * Does not notify observers; the caller must invalidate its views for rows to pick up the new
	 * layout and icon placement.
	 */
	public final void setLayout(int viewMode, int layoutId)
	{
		this.viewMode = viewMode;
		this.layoutId = layoutId;
	}

	public final void setItems(List items, Drawable defaultIcon)
	{
		this.items = items;
		this.defaultIcon = defaultIcon;
		notifyDataSetChanged();
	}

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids come from MenuEntry; template entries carry negative ids.
            return ((MenuEntry) items.get(position)).id;
        }

        @Override
	public final View getView(int position, View convertView,
			ViewGroup parent)
	{
		View ret;

		if (convertView == null)
		{
			// Inflated without a parent, so layout params from the XML root are not applied.
			ret = inflater.inflate(layoutId, null);
		}
		else
		{
			ret = convertView;
		}

		// Both the list and grid item layouts must have a TextView as their root.
		TextView textView = (TextView) ret;
		MenuEntry item = (MenuEntry) items.get(position);
		textView.setText(item.title);

		Drawable icon = item.icon;

		if (null == icon)
		{
			icon = defaultIcon;
		}

		if (null != icon)
		{

			// List mode puts the icon left of the title; grid mode puts it above.
			if (VIEW_MODE_LIST == viewMode)
			{
				textView.setCompoundDrawablesWithIntrinsicBounds(icon, null,
                                        null, null);
			}
			else
			{
				textView.setCompoundDrawablesWithIntrinsicBounds(null, icon,
						null, null);
			}
		}

		return ret;
	}
}
