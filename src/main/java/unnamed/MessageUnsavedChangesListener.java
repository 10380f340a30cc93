/*
 * Answers the unsaved-changes dialog of MessageSettingsForm: yes saves and leaves, no leaves with
 * RESULT_CANCELED, and the dialog is dismissed after any button.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

final class MessageUnsavedChangesListener implements DialogInterface.OnClickListener {
final MessageSettingsForm form;

	MessageUnsavedChangesListener (MessageSettingsForm form) {
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case DialogInterface.BUTTON_POSITIVE: // Save changes
				this.form.save();
				break;
			case DialogInterface.BUTTON_NEGATIVE: // Unconditional return
				this.form.goBackWithCode(Activity.RESULT_CANCELED);
				break;
			default:
				break;}

		dialog.dismiss();
	}
}
