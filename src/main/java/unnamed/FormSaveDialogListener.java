/*
 * Routes the save dialog's buttons to the form: positive opens the contact picker, negative
 * cancels the form, and any other button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class FormSaveDialogListener implements DialogInterface.OnClickListener {
    final PrivateDataForm form;

    FormSaveDialogListener(PrivateDataForm form) {
        this.form = form;
    }

    @Override
    public final void onClick(DialogInterface iface, int which) {
        iface.dismiss();

        switch (which) {
            default:
                return;

            case DialogInterface.BUTTON_POSITIVE:
                this.form.openContactPicker();
                return;

            case DialogInterface.BUTTON_NEGATIVE:
                this.form.cancelForm();
                return;
        }
    }
}
