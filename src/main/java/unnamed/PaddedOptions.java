package unnamed;

/**
 * ItemSource with an extra pair of scale factors.
 */
final class PaddedOptions extends ItemSource {
	final PaymentServiceForm host2;
	final float xScale, yScale;
		
	PaddedOptions(PaymentServiceForm form, int index, String[] content,
			final float xScale, final float yScale) {
		
		super(form, index, content);
		this.host2 = form;
		this.xScale = xScale;
		this.yScale = yScale;
	}
}
