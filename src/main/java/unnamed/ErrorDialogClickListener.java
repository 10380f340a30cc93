/*
 * Handles the result dialog shown by InvoiceScreen: the positive button runs its resubmit
 * navigation, and every button press dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {

	final InvoiceScreen screen;
	
	ErrorDialogClickListener (final InvoiceScreen screen) {
		this.screen = screen;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			screen.resubmit ();
			break;
		}
		dialog.dismiss ();
	}
}
