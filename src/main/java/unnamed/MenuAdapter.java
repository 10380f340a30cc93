/*
 * Adapter that shows an array of ListMenuItem as rows inflated from one layout. Each row is a
 * TextView with the item's title and, on its left, the item's icon or defaultIcon. Positions map
 * straight to array indices, and getItemId returns the item's itemId.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class MenuAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int layoutResId;
	private final ListMenuItem[] items;
	public final Drawable defaultIcon;

	/**
	 * Without a session the rows that have no title (counters that need a login) are disabled.
	 */
	private boolean sessionExists = true;

	public MenuAdapter(Activity context, int layoutResId, ListMenuItem[] items, Drawable defaultIcon, Boolean sessionExists) {
		this(context, layoutResId, items, defaultIcon);
		// Unboxing the Boolean throws if null is passed.
		this.sessionExists = sessionExists;
	}

	@Override
	public final boolean isEnabled(int position) {
		// With a session every row is enabled; without one, only rows with a title are.
		return sessionExists || items[position].title.length() != 0;
	}

	public MenuAdapter(Activity context, int layoutResId, ListMenuItem[] items, Drawable defaultIcon) {
		inflater = context.getLayoutInflater();
		this.layoutResId = layoutResId;
		this.defaultIcon = defaultIcon;
		this.items = items;
	}

	public final ListMenuItem getItemAt(int position) {
		return items[position];
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final Object getItem(int position) {
		return items[position];
	}

	@Override
	public final long getItemId(int position) {
		return items[position].itemId;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			// Rows are reused through convertView, and the layout must inflate to a TextView
			// because the view is cast directly.
			view = inflater.inflate(layoutResId, null);
		}

		TextView text = (TextView) view;
		ListMenuItem item = items[position];
		text.setText(item.title);
		Drawable icon = item.icon != null ? item.icon : defaultIcon;
		// Intrinsic bounds draw the icon at its natural size left of the text; a null icon leaves
		// that side empty.
		text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return view;
	}

}
