package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.R;

/**
 * Handles the payment confirmation overlay: only the right button approves, using the first reply
 * value, and the overlay is always cleared.
 */
final class ApproveClickListener2 implements View.OnClickListener
{
	final PaymentServiceForm form;
	final String[] options;
	
	ApproveClickListener2(final PaymentServiceForm form, final String[] options)
	{
		this.form = form; this.options = options;
	}
	
	@Override
	public final void onClick(final View view)
	{
		((PaymentServiceForm) this.form).redraw((Object) null);
		switch(view.getId())
		{ case R.id.button_right:
			{
				((PaymentServiceForm) this.form).approvePayment(this.options[0]);
				break;
			}
		default: break; }
		((PaymentServiceForm) this.form).overlay = null;
	}
}
