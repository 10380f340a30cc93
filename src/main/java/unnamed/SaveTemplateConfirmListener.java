/*
 * Closes the result dialog on any button, then passes the fifth reply value to saveAsTemplate,
 * which uses it in the suggested template name.
 */
package unnamed;

import android.content.DialogInterface;

final class SaveTemplateConfirmListener implements DialogInterface.OnClickListener
{
	final PaymentServiceForm form;
	final String[] values;
	
	SaveTemplateConfirmListener(final PaymentServiceForm form, final String[] values)
	{ this.form = form; this.values = values; }
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		this.form.saveAsTemplate(this.values[4]);
	}
}
