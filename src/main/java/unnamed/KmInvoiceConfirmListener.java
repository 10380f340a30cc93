/*
 * Handles the invoice confirmation panel. The left button re-enables apply, and the right one
 * approves the invoice whose id is the first reply value. The form is redrawn first and
 * confirmDialog is cleared last.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class KmInvoiceConfirmListener
implements View.OnClickListener
{
	final KmInvoiceForm form;
	final String invoiceData[];

	KmInvoiceConfirmListener(KmInvoiceForm form, String invoiceData[])
	{
		this.form = form;
		this.invoiceData = invoiceData;
	}

	@Override
	public final void onClick(View view)
	{
		form.redraw(null);

		switch(view.getId())
		{
		case R.id.button_left:
			form.enableApplyButton();
			break;
		case R.id.button_right:
			form.approve(invoiceData[0]);
			break;
		}

		form.confirmDialog = null;
	}
}
