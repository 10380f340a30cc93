/*
 * Makes the debit cards screen leave with code 1 whenever its error alert is clicked, whatever
 * button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

final class DebitCardsErrorListener implements DialogInterface.OnClickListener {

	// fields

	final DebitCardsScreen owner;

	// constructor

	DebitCardsErrorListener(DebitCardsScreen formIn) {
		owner = formIn;
	}

	// interface implementation

	@Override
	public final void onClick(DialogInterface dialogIgnored, int buttonIgnored) {
		owner.goBackWithCode(1);
	}
}
