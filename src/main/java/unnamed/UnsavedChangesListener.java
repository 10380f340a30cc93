/*
 * Handles the unsaved-changes prompt of ContactOptionsForm: positive saves and leaves, negative
 * leaves with RESULT_CANCELED, and the dialog is dismissed after any button.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class UnsavedChangesListener implements DialogInterface.OnClickListener
{
	final ContactOptionsForm form;
	
	UnsavedChangesListener(ContactOptionsForm form)
	{
		this.form = form;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				form.saveSettings();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				form.goBackWithCode(Activity.RESULT_CANCELED);
				break;
		}
		dialog.dismiss();
	}
}
