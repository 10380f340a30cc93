package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows purse rows; the row layout is a TextView with the purse icon on its left.
 */
final class PurseListAdapter extends ArrayAdapter<PurseListItem> {
    PurseListAdapter(Context context, int layoutId, List<PurseListItem> items) {
        super(context, layoutId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView. Setting the text and icon over the base
        // binding makes a recycled row lose its old icon, even when icon is null.
        TextView row = (TextView) super.getView(position, convertView, parent);
        PurseListItem item = getItem(position);
        row.setText(item.text);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        return row;
    }
}
