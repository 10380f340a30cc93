package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import ru.zalvolia.keeper.mobile.R;

/**
 * Info panel whose text views are filled from the service layout of the payment form.
 */
final class PayServiceAdapter extends InfoPanel {
	final PaymentServiceForm host;

	public PayServiceAdapter(PaymentServiceForm form, Activity cxt,
			int txtLabel, int layoutId, String[] vals,
			Object attached, View.OnClickListener listener) {
		
		// The label and layout arguments are ignored; the pay_service layout and app_title string
		// are always used.
		super(cxt, R.layout.pay_service, R.string.app_title, vals, attached, listener);
		this.host = form;
	}

	@Override
	protected final void fillTextViews(final ViewGroup parentLayout, final String[] capturedValues) {
		// Copies the captured values into the panel's views; false is passed through as the form's
		// copy flag.
		this.host.copyValues(this.host.serviceLayout, parentLayout, false, capturedValues);
	}
}
