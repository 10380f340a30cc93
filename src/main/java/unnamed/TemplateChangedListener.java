/*
 * On the positive button, the current values overwrite the open template and the templates are
 * written again. Every button then returns to the summary.
 */
package unnamed;

import android.content.DialogInterface;

final class TemplateChangedListener implements DialogInterface.OnClickListener
{
	final PaymentServiceForm form;
	
	TemplateChangedListener(final PaymentServiceForm form) { this.form = form; }
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		if(DialogInterface.BUTTON_POSITIVE == which)
		{
			this.form.captureValues(this.form.template);
			this.form.saveTemplates();
		}
		dialog.dismiss();
		this.form.returnToSummary();
	}
}
