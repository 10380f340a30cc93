/*
 * Confirms deleting the selected contacts: only a positive click calls deleteSelected on the
 * owning ContactsScreen, and every click, whichever button, dismisses the dialog afterward.
 */
package unnamed;

import android.content.DialogInterface;

final class DeleteSelectedContactsListener implements DialogInterface.OnClickListener {

	// fields

	final ContactsScreen owner;

	// constructor

	DeleteSelectedContactsListener(ContactsScreen formIn) {
		owner = formIn;
	}

	// interface implementation

	@Override
	public final void onClick(DialogInterface dialogIn, int whichIn) {
		switch (whichIn) {
			case DialogInterface.BUTTON_POSITIVE:
				owner.deleteSelected();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
			default:
				break;
		}
		dialogIn.dismiss();
	}
}
