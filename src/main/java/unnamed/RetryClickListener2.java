package unnamed;

import android.content.DialogInterface;

/**
 * Leaves the exchange for the purse list whichever dialog button is pressed.
 */
final class RetryClickListener2 implements DialogInterface.OnClickListener
{
    final ExchangeAmountScreen screen;
    
    RetryClickListener2(ExchangeAmountScreen screen)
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
