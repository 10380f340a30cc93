/*
 * Handles the exchange approval dialog: any button closes it, and only the positive button sends
 * the approval using the first reply value as token.
 */
package unnamed;

import android.content.DialogInterface;

final class ApproveClickListener implements DialogInterface.OnClickListener
{
    final ExchangeAmountScreen screen;
    final String[] details;
    
    ApproveClickListener(ExchangeAmountScreen screen, String[] details)
    {
        this.screen = screen;
        this.details = details;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        // Any other button id does nothing further, so declining only closes the dialog.
        switch (id)
        {
            case DialogInterface.BUTTON_POSITIVE:
                screen.approve(details[0]);
                break;
        }
    }
}
