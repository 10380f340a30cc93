/*
 * Forwards each finished edit of an amount field, with the id of the field it watches, to
 * ExchangeAmountScreen, which recalculates the other field.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountWatcher implements TextWatcher
{
    final ExchangeAmountScreen screen;
    final int fieldId;
    
    public AmountWatcher(ExchangeAmountScreen screen, int fieldId)
    {
        this.screen = screen;
        this.fieldId = fieldId;
    }
    
    @Override
    public final void afterTextChanged(Editable s)
    {
        // Only the after-change hook forwards, so the screen sees the complete new text; fieldId
        // tells onAmountChanged which field to recompute from.
        screen.onAmountChanged(fieldId, s);
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        ;
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        ;
    }
}
