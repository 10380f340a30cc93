package unnamed;

import android.content.DialogInterface;

/**
 * Add-contact offer: the positive button opens the contact editor with the WMID, the negative
 * one returns the result.
 */
final class AddContactDialogListener
implements DialogInterface.OnClickListener
{
	final WmInvoiceForm form;
	final String wmid;

	AddContactDialogListener(WmInvoiceForm form, String wmid)
	{
		this.form = form;
		this.wmid = wmid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			form.openContactEditor(wmid);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			form.returnResult();
			break;
		}
	}
}
