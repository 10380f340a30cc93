/*
 * Shows a dialog for picking one saved contact and reports the pick to an ItemSelectListener. With
 * no saved contacts it is a message dialog with a single OK button and no adapter; otherwise it is
 * a single-choice list backed by ContactsAdapter. Both forms send clicks to onClick, which reports
 * only when both a listener and an adapter exist, and send dismissal to onDismiss, which
 * re-enables the anchor view.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.zalvolia.keeper.mobile.R;

public final class ContactPickerDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private final AlertDialog dialog;
    private final ItemSelectListener listener;
    private final View anchorView;
    private final ArrayAdapter adapter;

    public ContactPickerDialog(Activity activity, ItemSelectListener listener, View anchorView) {
        super();
        this.anchorView = anchorView;
        this.listener = listener;
        
        
        List savedContacts = ContactBook.getContacts(activity);
        if (true == savedContacts.isEmpty()) {
            // A null adapter marks the empty case; onClick relies on it to skip the listener when
            // OK is pressed.
            adapter = null;
            dialog = new ThemedAlertDialog(activity, R.style._AlertDialogTheme);
            dialog.setMessage(activity.getString(R.string.t_49));
            dialog.setTitle(R.string.t_14);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok_button_text), this);
            dialog.setIcon(R.drawable.ic_list_contacts_user);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.t_14);

            Drawable icon = activity.getResources().getDrawable(R.drawable.ic_list_contacts_user);
            adapter = new ContactsAdapter(activity, R.layout.list_item_text_medium, savedContacts, null, false);
            // Row 0 is preselected; a tap calls onClick with the row index, which is used directly
            // as the adapter position.
            builder.setSingleChoiceItems(adapter, 0, this);
            builder.setIcon(icon);

            dialog = builder.create();
        }
        
        dialog.setOnDismissListener(this);
    }

    public final void show() {
        dialog.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (null != listener && null != adapter)
            listener.onContactSelected((Contact) adapter.getItem(which));
        dialog.dismiss();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs however the dialog closes, so the anchor view is re-enabled after a choice and
        // after a cancel alike.
        if (null != anchorView)
            anchorView.setEnabled(true);
    }
}
