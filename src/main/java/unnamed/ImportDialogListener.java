/*
 * Routes the import dialog's buttons to the form: positive calls pickContacts, negative cancels
 * the form, and any other button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ImportDialogListener implements DialogInterface.OnClickListener {
    final PrivateDataForm form;

    ImportDialogListener(PrivateDataForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();

        switch (which) {
            default:
                return;

            case DialogInterface.BUTTON_POSITIVE:
                this.form.pickContacts();
                return;

            case DialogInterface.BUTTON_NEGATIVE:
                this.form.cancelForm();
                return;
        }
    }
}
