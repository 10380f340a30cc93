/*
 * Handles InvoiceScreen's confirmation panel: the left button restores the form and re-enables
 * apply, and the right one sends the approve request with the panel's payload.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class InvoiceConfirmClickListener implements View.OnClickListener {

	final InvoiceScreen screen;
	
	InvoiceConfirmClickListener (final InvoiceScreen screen) {
		this.screen = screen;
	}

	public final void onClick (final View view) {
		switch (view.getId ()) {
		case R.id.button_left:
			screen.redraw (null);
			ButtonBar.findButton (screen.view, 2).setEnabled (true);
			break;
		case R.id.button_right:
			final Object payload = screen.confirmView.payload;
			screen.approve (payload.toString ());
			break;
		}
		// Cleared on every click, so the Back key stops targeting the panel.
		screen.confirmView = null;
	}
}
