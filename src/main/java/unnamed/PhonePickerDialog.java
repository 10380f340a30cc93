/*
 * Lets the user pick a phone number in two steps. The first dialog lists sources from a string
 * array. A click there, through ItemClickHandler, closes it and calls loadChoices, which fills the
 * adapter field with saved contacts or device phone contacts. loadChoices then shows those entries
 * in a single-choice dialog, or shows a message when there are none. onClick reads the chosen row
 * from that same adapter field and passes its phone to the PhoneReceiver.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.zalvolia.keeper.mobile.PhoneContact;
import ru.zalvolia.keeper.mobile.PhoneContacts;
import ru.zalvolia.keeper.mobile.R;

public final class PhonePickerDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private final View anchorView;
    private final PhoneReceiver listener;
    private final Context context;
    final AlertDialog dialog;
    private ListAdapter adapter;

    public PhonePickerDialog(Context ctx, PhoneReceiver handler, View v) {
        this.anchorView = v;
        this.listener = handler;
        this.context = ctx;

        final View content = BaseScreen.inflateLayout(R.layout.list_view, ctx);
        final AlertDialog builder = new ThemedAlertDialog(ctx, R.style._AlertDialogTheme);

        this.dialog = builder;
        builder.setTitle(R.string.select_phone);
        // Top padding is 2dp converted to pixels and rounded; at density 1.5 this gives 1.5*2+0.5
        // = 3.5, which is truncated to 3.
        builder.setView(content, 0, (int) (ctx.getResources().getDisplayMetrics().density * 2.0F + 0.5F), 0, 0);
        builder.setIcon(R.drawable.ic_list_contacts_user);

        final ListView choiceList = (ListView) content.findViewById(R.id.list_view);
        choiceList.setAdapter(ArrayAdapter.createFromResource(
                ctx, R.array.contacts_array, R.layout.list_item_text_multiline));

        choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        choiceList.setOnItemClickListener(new ItemClickHandler(this, ctx));

        this.dialog.setOnDismissListener(this);
    }

    public final void show() {
        this.dialog.show();
    }

    final void loadChoices(Context ctx, int opt, String label) {

        ListAdapter adapt = null;
        // The field is cleared first so that, when no source yields entries, onClick sees null and
        // the message dialog's OK button only dismisses.
        this.adapter = adapt;

        // Position 0 of the source list reads contacts from ContactBook; any other position reads
        // device phone contacts.
        if (opt == 0) {
            List contactList = ContactBook.getContacts(ctx);

            if (contactList != null && !contactList.isEmpty())
                adapt = (ListAdapter) new ContactsAdapter(
                        ctx, R.layout.list_item_text_medium, contactList, null, true);

        } else {
            ArrayList items = PhoneContacts.loadPhoneContacts(ctx);
            if ((items != null) && (!items.isEmpty()))
            adapt = (ListAdapter) new ContactChoiceAdapter(ctx, R.layout.list_item_text_multiline, items, false);
        }

        this.adapter = adapt;
        if (adapt == null) {

            final AlertDialog dialog = new ThemedAlertDialog(ctx, R.style._AlertDialogTheme);
            dialog.setMessage(ctx.getString(R.string.t_49));
            dialog.setTitle(R.string.t_14);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok_button_text), this);
            dialog.setIcon(R.drawable.ic_list_contacts_user);
            dialog.show();

        } else {
            final Drawable ic = ctx.getResources().getDrawable(R.drawable.ic_list_contacts_user);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(label);
            // Uses the adapter field set just above, with row 0 preselected; this listener gets
            // each row tap along with its position.
            builder.setSingleChoiceItems(adapter, 0, this);
            builder.setIcon(ic);
            builder.create().show();
        }
    }

    @Override
    public final void onClick(DialogInterface iface, int which) {
        final String ret;
        if (adapter != null) {
            // Button callbacks pass negative values for which, so this range check lets only row
            // taps report a phone.
            if (which >= 0 && which < this.adapter.getCount()) {
                final Object item = this.adapter.getItem(which);
                if (item instanceof Contact) {
                    final Contact contact = (Contact) item;
                    ret = contact.phone;
                    if (null != ret && ret.length() > 0) {
                        this.listener.onPhoneReceived(contact.phone);
                    } else {
                        // A contact without a phone closes the list and shows an alert instead of
                        // reporting; the return skips the second dismiss.
                        iface.dismiss();
                        final Context ctx = this.context;
                        DialogHelper.show(ctx, R.string.alert, R.string.selected_contact_not_contains_phone, android.R.drawable.ic_dialog_info);
                        return;
                    }
                } else this.listener.onPhoneReceived(((PhoneContact) item).phone);
            }
        }
        iface.dismiss();
    }

    @Override
    public final void onDismiss(DialogInterface iface) {
        // Only the source dialog has this listener, and ItemClickHandler dismisses that dialog
        // before calling loadChoices, so the anchor is re-enabled as soon as a source is picked.
        if (this.anchorView != null) {
            this.anchorView.setEnabled(true);
        }
    }
}
