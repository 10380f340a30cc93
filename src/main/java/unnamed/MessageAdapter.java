/*
 * Renders each ListEntry of the message list as one multiline TextView. On first display it builds
 * a label from the entry's title, an optional contact name and the start of its description. It
 * then caches the label and an icon on the entry itself, so later calls reuse them;
 * MessageListFragment clears entry.label to force a rebuild after contacts change. Entries whose
 * url is "1" get the incoming icon and may have a contact name looked up; others get the outgoing
 * icon.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import ru.zalvolia.keeper.mobile.R;

final class MessageAdapter extends ArrayAdapter {
    private final int layoutResId;
    private final LayoutInflater inflater;
    private final Drawable incomingIcon;
    private final Drawable outgoingIcon;
    private final String contactPrefix;
    final MessageListFragment owner;
    /**
     * Maps a title (WMID) to a contact name; when null, no name lookup is done.
     */
    private HashMap contactNames;

    // Constructor
    public MessageAdapter(MessageListFragment owner, Activity parent, int itemLayoutId, List items, HashMap contactNames) {
        super(parent, R.layout.list_item_text_multiline, items);
        this.owner = owner;
        this.inflater = parent.getLayoutInflater();
        this.layoutResId = R.layout.list_item_text_multiline;
        this.contactNames = contactNames;
        Resources res = parent.getResources();
        this.incomingIcon = res.getDrawable(R.drawable.ic_list_incoming_message);

        this.outgoingIcon = res.getDrawable(R.drawable.ic_list_outgoing_message);
        this.contactPrefix = res.getString(R.string.contact_prefix);
    }

    public final void setContactNames(HashMap contactNames) {
        this.contactNames = contactNames;
    }

    //  Return message list entry view
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView listItem;

        // Reuses the recycled view when one is passed; the layout's root must be a TextView for
        // either cast to hold.
        if (null == convertView)
            listItem = (TextView) this.inflater.inflate(this.layoutResId, null);
        else
            listItem = (TextView) convertView;
        ListEntry entry = (ListEntry) getItem(position);
        CharSequence label = entry.label;

        if (null == label) {
            String text = entry.description;
            // Cut the text before its second line break
            int sep = text.indexOf('\n');

            if ((0 <= sep) && (sep < text.length())) {
                sep = text.indexOf('\n', sep + 1);

                // Keeps the first two lines, for example "a\nbc\nd" becomes "a\nbc".
                if (0 <= sep)
                    text = text.substring(0, sep);
            }

            // Compose title
            String id = entry.title;
            // From here sep holds the length of the cut text and drives the 21-character preview
            // below.
            sep = text.length();
            String contact = entry.subtitle;

            // The found name is written into entry.subtitle, so it persists on the entry and also
            // hides "add to contacts" in the fragment's context menu.
            if (null == contact && null != this.contactNames && entry.url.compareTo("1") == 0)
                contact = entry.subtitle = (String) this.contactNames.get(id);
            StringBuffer lbuf = new StringBuffer(20 + id.length() + (sep < 21 ? sep : 24) + (contact != null ? contact.length() + contactPrefix.length() : 0));
            lbuf.append("WMID: ").append(id).append('\n');

            if (null != contact && contact.length() > 0)
                lbuf.append(contactPrefix).append("  ").append(contact).append('\n');

            // Text shorter than 21 characters is shown whole; otherwise its first 21 characters
            // plus "..." are shown, e.g. a 30-character text shows 21.
            if (sep < 21)
                lbuf.append(text);
            else
                lbuf.append(text, 0, 21).append("...");
            entry.label = label = lbuf.toString();
        }
        listItem.setText(label);
        Drawable icon = entry.icon;

        // The icon is cached on the entry in the same way as the label.
        if (null == icon) {
            icon = (entry.url.compareTo("1") == 0 ? this.incomingIcon : this.outgoingIcon);
            entry.icon = icon;
        }

        if (null != icon)
            listItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return listItem;
    }
}
