package unnamed;

import android.content.DialogInterface;

/**
 * Handles the unsaved-changes dialog: -1 saves and -2 leaves without saving.
 */
final class ContactConfirmListener
implements DialogInterface.OnClickListener
{
	final ContactEditForm form;

	ContactConfirmListener(ContactEditForm form)
	{
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
		case -1:
			form.saveContact();
			break;
		case -2:
			form.goBack();
			break;
		}

		dialog.dismiss();
	}
}
