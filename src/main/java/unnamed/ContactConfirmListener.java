package unnamed;

import android.content.DialogInterface;

/**
 * Handles the unsaved-changes dialog: the positive button saves and the negative one leaves
 * without saving.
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
		case DialogInterface.BUTTON_POSITIVE:
			form.saveContact();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			form.goBack();
			break;
		}

		dialog.dismiss();
	}
}
