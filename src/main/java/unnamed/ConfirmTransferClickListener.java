/*
 * Handles a dialog's buttons for one contact: a positive click pushes an InviteForm built from the
 * contact's phone onto the owning ContactsScreen, any other button does nothing, and the dialog is
 * dismissed in every case.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmTransferClickListener implements DialogInterface.OnClickListener {

	// fields

	final ContactsScreen owner;
	final Contact contact;

	// constructor

	ConfirmTransferClickListener(ContactsScreen formIn, Contact contactIn) {
		owner = formIn;
		contact = contactIn;
	}

	// interface implementation

	@Override
	public final void onClick(DialogInterface dialogIn, int whichIn) {
		switch (whichIn) {
			case DialogInterface.BUTTON_POSITIVE:
				InviteForm invite = new InviteForm(owner.activity, contact.phone);
				owner.pushScreen(0, invite, true);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
			default:
				break;
		}
		dialogIn.dismiss();
	}
}
