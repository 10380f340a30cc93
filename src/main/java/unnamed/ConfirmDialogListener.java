/*
 * Handles the confirm dialog's buttons: the positive button copies the form's values into the
 * item, saves the templates, closes the outer dialog and returns to the summary, while any other
 * button only re-enables the view.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final PaymentServiceForm host;
    final Template item;
    final AlertDialog dialog;
    final View view;

    ConfirmDialogListener(PaymentServiceForm host, Template item, AlertDialog dialog, View view) {
        this.host = host;
        this.item = item;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            host.captureValues(item);
            host.saveTemplates();
            // this.dialog is the outer dialog held by the listener, not the one passed to onClick.
            this.dialog.dismiss();
            host.returnToSummary();
        } else this.view.setEnabled(true);
    }
}
