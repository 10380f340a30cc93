/*
 * Handles the yes/no dialog that TransferForm.proposeContact shows for a purse that no saved
 * contact holds. No returns to the previous screen. Yes calls showMessage, which opens a contact
 * editor prefilled with that purse.
 */
package unnamed;

import android.content.DialogInterface;

final class ContactProposeListener implements DialogInterface.OnClickListener {
    final TransferForm screen;
    final String purse;

    ContactProposeListener(TransferForm transferForm, String purse) {
        screen = transferForm;
        this.purse = purse;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                screen.returnToPrevious();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                screen.showMessage(purse);
                return;
            // Any other button only closes the dialog, and the form stays where it is.
            default:
                return;
        }
    }
}
