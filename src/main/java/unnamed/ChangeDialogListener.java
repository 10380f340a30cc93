/*
 * Closes the dialog it is attached to, then has the owning password screen go back with result
 * code 0.
 */
package unnamed;

import android.content.DialogInterface;

final class ChangeDialogListener implements DialogInterface.OnClickListener {
	final PasswordChangeScreen owner;

    ChangeDialogListener(PasswordChangeScreen screen){
    	owner = screen;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.goBackAfterChange();
    }
}
