package unnamed;

/**
 * ItemSource with an extra position.
 */
final class IndexedItemSource extends ItemSource {
	final PaymentServiceForm host3;
	final int position;
	
	IndexedItemSource(PaymentServiceForm form, int index, String[] content,
			final int pos) {
		
		super(form, index, content);
		this.host3 = form;
		this.position = pos;
	}
}
