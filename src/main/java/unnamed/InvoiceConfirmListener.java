/*
 * Handles clicks on the invoice payment confirmation panel. It redraws the invoice screen and,
 * only for the right button, calls approve with the panel's payload.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class InvoiceConfirmListener implements View.OnClickListener {
    final InvoiceDetailForm screen;

    InvoiceConfirmListener(InvoiceDetailForm invoiceDetailForm) {
        screen = invoiceDetailForm;
    }

    @Override
    public final void onClick(View v) {
        screen.redraw(null);
        switch (v.getId()) {
            case R.id.button_right:
                screen.approve(screen.confirmDialog.payload.toString());
                break;
        }
        // This is cleared for either button, so handleBackKey stops treating the panel as open.
        screen.confirmDialog = null;
    }
}
