/*
 * An ItemSource that also carries a position alongside its index and content.
 */
package unnamed;

final class IndexedItemSource extends ItemSource {
	final int position;
	
	IndexedItemSource(PaymentServiceForm form, int index, String[] content,
			final int pos) {
		
		super(form, index, content);
		this.position = pos;
	}
}
