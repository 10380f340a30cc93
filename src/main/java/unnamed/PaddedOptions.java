/*
 * An ItemSource that also carries two float scale factors, one for x and one for y.
 */
package unnamed;

final class PaddedOptions extends ItemSource {
	final float xScale, yScale;
		
	PaddedOptions(PaymentServiceForm form, int index, String[] content,
			final float xScale, final float yScale) {
		
		super(form, index, content);
		this.xScale = xScale;
		this.yScale = yScale;
	}
}
