/*
 * Handles the refill confirmation panel's buttons: it first redraws the refill screen, then left
 * re-enables Apply and right sends the panel's payload as the approval, and finally clears the
 * panel reference.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class RefillConfirmClickListener implements View.OnClickListener {

	// fields

	final DebitCardRefillScreen owner;

	// constructor

	RefillConfirmClickListener(DebitCardRefillScreen formIn) {
		owner = formIn;
	}

	// interface implementation
	
	@Override
	public final void onClick(View button) {
		owner.redraw(null);
		switch (button.getId()) {
			case R.id.button_left:
				owner.enableApplyButton();
				break;
			case R.id.button_right:
				owner.sendApproval(owner.confirmDialog.payload.toString());
				break;
			default:
				break;
		}
		owner.confirmDialog = null;
	}
}
