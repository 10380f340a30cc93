package unnamed;

import android.content.DialogInterface;

/**
 * The positive button opens the name dialog; any other button returns to the summary.
 */
final class SaveTemplateChoiceListener implements DialogInterface.OnClickListener
{
	final PaymentServiceForm form;
	final String templateName;
	
	SaveTemplateChoiceListener(final PaymentServiceForm form, final String templateName)
	{ this.form = form; this.templateName = templateName; }
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		if(DialogInterface.BUTTON_POSITIVE == which)
		{
			this.form.showTemplateNameDialog(this.templateName);
			dialog.dismiss();
		}
		else
		{
			dialog.dismiss();
			this.form.returnToSummary();
		}
	}
}
