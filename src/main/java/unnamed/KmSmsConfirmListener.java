/*
 * Handles the SMS offer panel. Both buttons return the result, and the right one also texts the
 * invoice data to the form's phone. The form is redrawn first and confirmDialog is cleared last.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class KmSmsConfirmListener
implements View.OnClickListener
{
	final KmInvoiceForm form;
	final String invoiceData[];

	KmSmsConfirmListener(KmInvoiceForm form, String invoiceData[])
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
			form.returnResult();
			break;
		case R.id.button_right:
			form.returnResult();
			form.sendInvoiceSms(invoiceData);
			break;
		}

		form.confirmDialog = null;
	}
}
