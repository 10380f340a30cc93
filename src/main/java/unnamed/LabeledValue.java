/*
 * Pairs a value with a display label; toString returns only the label, so list adapters show the
 * label.
 */
package unnamed;

final class LabeledValue {
	final PaymentServiceForm host;
	final String value, label;

	public LabeledValue(PaymentServiceForm form, String val, String txt) {
		this.host = form;
		this.value = val;
		this.label = txt;
	}

	@Override
	public final String toString() {
		return this.label;
	}
}
