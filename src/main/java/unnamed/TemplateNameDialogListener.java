/*
 * Handles the name dialog's other button: it hides the keyboard for the name field, closes the
 * dialog and returns to the summary without saving anything.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

final class TemplateNameDialogListener implements DialogInterface.OnClickListener
{
	final PaymentServiceForm form;
	final EditText nameField;
	
	TemplateNameDialogListener(final PaymentServiceForm form, final EditText nameField)
	{ this.form = form; this.nameField = nameField; }
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		Keyboard.hide(this.form.activity, this.nameField);
		dialog.dismiss();
		this.form.returnToSummary();
	}
}
