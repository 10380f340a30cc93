/*
 * Handles clicks on TransferForm's confirmation panel. After a redraw, the left button re-enables
 * the form's submit button and the right one calls approve with the panel payload. The panel
 * reference is cleared afterwards for either button.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class TransferConfirmListener implements View.OnClickListener {
    final TransferForm screen;

    TransferConfirmListener(TransferForm transferForm) {
        screen = transferForm;
    }

    @Override
    public final void onClick(View v) {
        screen.redraw(null);
        switch (v.getId()) {
            case R.id.button_left:
                screen.enableSubmitButton();
                break;
            case R.id.button_right:
                screen.approve(screen.confirmDialog.payload.toString());
                break;
        }
        screen.confirmDialog = null;
    }
}
