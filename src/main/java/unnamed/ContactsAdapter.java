/*
 * Binds a list of Contact objects to single TextView rows, reusing recycled rows, showing either
 * the name alone or the name plus an indented WMID line, and placing the same icon at the left of
 * every row.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class ContactsAdapter extends ArrayAdapter {

	// fields

	private final LayoutInflater inflater;
	private final int /* R.layout.* */ rowLayout;
	private final Drawable icon;
	private final boolean showDetails;

	// constructor

	public ContactsAdapter(
		Context context,
		int /* R.layout.* */ useLayout,
		List /* of Contact */ list,
		Drawable drawableIn,
		boolean showDetailsIn) {
		super(context, R.layout.list_item_text_medium, list);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rowLayout = R.layout.list_item_text_medium;
		this.icon = drawableIn;
		this.showDetails = showDetailsIn;
	}

	// interface

	public final Drawable getIcon() {
		return this.icon;
	}

	// inherited

	@Override
	public final View getView(int pos, View convertView, ViewGroup group) {
		View view = convertView;
		if (null == view) {
			view = this.inflater.inflate(this.rowLayout, null);
		}
		// The row layout's root is cast straight to TextView, so that layout must be a bare
		// TextView or this cast fails.
		TextView textView = (TextView)view;
		Contact contact = (Contact)getItem(pos);
		if (this.showDetails) {
			String text;
			if (null == contact.wmid) {
				text = contact.name;
			} else {
				String name = contact.name;
				String purse = contact.wmid;
				// Capacity covers the name, the WMID and the two separator characters; for
				// example, name "Ann" and WMID "123" give "Ann", a newline, a tab, then "123".
				StringBuffer buffer = new StringBuffer(name.length() + purse.length() + 2);
				buffer.append(name);
				// An empty WMID adds no second line, so the row shows only the name.
				if (0 < purse.length()) {
					buffer.append('\n').append('\t').append(purse);
				}
				text = buffer.toString();
			}
			textView.setText(text);
		} else {
			textView.setText(contact.name);
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(this.icon, null, null, null);
		return textView;
	}
}
