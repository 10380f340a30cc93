/*
 * Closes the dialog, whichever button was pressed, and then asks the transfer-to-mobile panel to
 * run its contact proposal check.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final TransferToMobilePanel screen;

    CancelDialogListener(TransferToMobilePanel transferToMobilePanel) {
        screen = transferToMobilePanel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        screen.checkContactProposal();
    }
}
