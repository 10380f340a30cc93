/*
 * Answers the transfer result dialog by sending the user away from TransferScreen with
 * returnToCaller, then dismissing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener
{
    final TransferScreen screen;
    
    ContinueClickListener(TransferScreen screen)
    {
        this.screen = screen;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        screen.returnToCaller();
        dialog.dismiss();
    }
}
