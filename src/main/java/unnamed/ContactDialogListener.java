package unnamed;

import android.content.DialogInterface;

final class ContactDialogListener implements DialogInterface.OnClickListener {
    final TransferToMobilePanel screen;
    /**
     * This is the contact handed to openAddContact if the user accepts.
     */
    final String contact;

    ContactDialogListener(TransferToMobilePanel screen, String contact) {
        this.screen = screen;
        this.contact = contact;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed before the branch runs. A negative answer returns to the parent
        // screen, and a positive one opens adding the stored contact.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                screen.returnToParent();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                screen.openAddContact(contact);
                return;
            // Any other button, such as a neutral one, only closes the dialog.
            default:
                return;
        }
    }
}
