/*
 * Handles the unsaved-changes dialog of InterfaceSettingsForm: Yes saves and leaves, No leaves
 * with RESULT_CANCELED, and any button then dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class SettingsDialogListener implements DialogInterface.OnClickListener
{
	final InterfaceSettingsForm form;
	
	SettingsDialogListener(InterfaceSettingsForm form)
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
