/*
 * Confirms deleting all contacts: a positive click calls deleteAll on the owning ContactsScreen, a
 * negative or any other click does nothing, and the dialog is dismissed either way.
 */
package unnamed;

import android.content.DialogInterface;

final class DeleteAllContactsListener implements DialogInterface.OnClickListener {

	// fields

	final ContactsScreen owner;

	// constructor

	DeleteAllContactsListener(ContactsScreen formIn) {
		owner = formIn;
	}

	// interface implementation

	@Override
	public final void onClick(DialogInterface dialogIn, int whichIn) {
		switch (whichIn) {
			case DialogInterface.BUTTON_POSITIVE:
				owner.deleteAll();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
			default:
				break;
		}
		dialogIn.dismiss();
	}
}
