/*
 * Binds PhoneContact items to list rows and reuses recycled rows. Each row shows either a
 * checkable line with the contact's checked state or plain text.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import ru.zalvolia.keeper.mobile.PhoneContact;

public final class ContactChoiceAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    private final boolean checkable;
    private final int layoutRes;

    /**
     * When b is true, every inflated layout root must be a CheckedTextView, and otherwise a
     * TextView, because getView casts the row directly.
     */
    public ContactChoiceAdapter(Context ctx, int layout, List items, boolean b) {
        super(ctx, layout, items);
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = layout;
        this.checkable = b;
    }

    @Override
    public final View getView(int position, View prev, ViewGroup parent) {
        View v;
        if (prev == null) {
            // Inflated without a parent, so layout_ attributes on the XML root are not applied.
            v = this.inflater.inflate(this.layoutRes, null);
        } else {
            v = prev;
        }
        PhoneContact contact = (PhoneContact) getItem(position);

        if (this.checkable) {
            CheckedTextView item = (CheckedTextView) v;
            item.setText(contact.displayText);
            // The checked state comes from the contact itself, so a recycled row is reset on every
            // bind.
            item.setChecked(contact.checked);
        } else {
            TextView item = (TextView) v;
            item.setText(contact.displayText);
        }

        return v;
    }
}
