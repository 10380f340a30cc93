/*
 * Focus listener for the PIN field: when the field gains focus, the PinDialog's window is set to
 * keep the soft keyboard visible; losing focus does nothing.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

final class SoftInputFocusListener implements android.view.View.OnFocusChangeListener
{

	final PinDialog owner;

	SoftInputFocusListener(PinDialog pinDialog)
	{
		owner = pinDialog;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		if (hasFocus)
		{
			owner.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
