package unnamed;

import android.content.DialogInterface;

/**
 * Add-contact offer: -1 opens the contact editor with the WMID, -2 returns the result.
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
		case -1:
			form.openContactEditor(wmid);
			break;
		case -2:
			form.returnResult();
			break;
		}
	}
}
