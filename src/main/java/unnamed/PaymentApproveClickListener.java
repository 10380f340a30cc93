/*
 * Handles clicks on the payment approval panel: only the right button sends the approval with the
 * first reply value, and every click clears the form's overlay afterwards.
 */
package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

final class PaymentApproveClickListener implements View.OnClickListener
{
	final PaymentServiceForm form;
	final String[] options;
	
	PaymentApproveClickListener(final PaymentServiceForm form, final String[] options)
	{
		this.form = form; this.options = options;
	}
	
	@Override
	public final void onClick(final View view)
	{
		this.form.redraw(null);
		switch(view.getId())
		{ case R.id.button_right:
			{
				this.form.approvePayment(this.options[0]);
				break;
			}
		default: break; }
		this.form.overlay = null;
	}
}
