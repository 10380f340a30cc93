/*
 * Closes the exchange result dialog and returns the user to the purse list through openMainMenu,
 * which marks that list for reload.
 */
package unnamed;

import android.content.DialogInterface;

final class LeaveExchangeListener implements DialogInterface.OnClickListener
{
    final ExchangeAmountScreen screen;
    
    LeaveExchangeListener(ExchangeAmountScreen screen)
    {
        this.screen = screen;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
        screen.openMainMenu();
    }
}
