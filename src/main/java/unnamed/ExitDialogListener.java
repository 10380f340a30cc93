/*
 * On either button this dismisses the dialog and finishes the contacts screen; only the positive
 * button returns the current selection first, so the negative button exits without it.
 */
package unnamed;

import android.content.DialogInterface;

import ru.zalvolia.keeper.mobile.PhoneContacts;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    final PhoneContacts contacts;

    public ExitDialogListener(PhoneContacts obj) {
        this.contacts = obj;
    }

    @Override
    public final void onClick(DialogInterface l, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            this.contacts.returnSelection();
        }
        l.dismiss();
        this.contacts.finish();
    }
}
