/*
 * TransferForm uses this handler for the alert it shows after a transfer reply. It closes the
 * dialog and passes values[2] of that reply to proposeContact as the purse.
 */
package unnamed;

import android.content.DialogInterface;

final class ContactAddListener implements DialogInterface.OnClickListener {
    final TransferForm screen;
    final String[] values;

    ContactAddListener(TransferForm transferForm, String[] values) {
        screen = transferForm;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        screen.proposeContact(values[2]);
    }
}
