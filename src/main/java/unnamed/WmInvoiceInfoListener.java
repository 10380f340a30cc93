/*
 * Dismisses the invoice-created dialog on any button and moves on to the add-contact check in
 * validateAndSubmit.
 */
package unnamed;

import android.content.DialogInterface;

final class WmInvoiceInfoListener
implements DialogInterface.OnClickListener
{
	final WmInvoiceForm form;

	WmInvoiceInfoListener(WmInvoiceForm form)
	{
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		form.validateAndSubmit();
	}
}
