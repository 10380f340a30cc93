/*
 * Serves as the positive button's view listener in the template-name dialog, so a tap runs the
 * form's name check and save while the dialog stays open until the form dismisses it.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class TemplateNameClickListener implements View.OnClickListener
{
	final PaymentServiceForm form;
	final AlertDialog dialog;
	final EditText nameField;
	
	TemplateNameClickListener(final PaymentServiceForm form, final AlertDialog dialog,
		final EditText nameField)
	{
		this.form = form; this.dialog = dialog; this.nameField = nameField;
	}
	
	@Override
	public final void onClick(final View button)
	{
		this.form.saveTemplateName(this.dialog, button, this.nameField);
	}
}
