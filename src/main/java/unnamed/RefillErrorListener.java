/*
 * Closing the refill result alert sends the refill screen back to the debit cards list, flagged
 * for refresh, and then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class RefillErrorListener implements DialogInterface.OnClickListener {

	// fields

	final DebitCardRefillScreen owner;

	// constructor

	RefillErrorListener(DebitCardRefillScreen formIn) {
		owner = formIn;
	}

	// interface implementation

	@Override
	public final void onClick(DialogInterface dialogIn, int whichIn) {
		owner.returnToCards();
		dialogIn.dismiss();
	}
}
