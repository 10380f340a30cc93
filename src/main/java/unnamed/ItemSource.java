/*
 * Holds a form reference, an array of item strings and an index, shared by its subclasses.
 */
package unnamed;

class ItemSource {
	final PaymentServiceForm host;
	final String[] items;
	final int index;
	
	ItemSource(PaymentServiceForm form, int index, String[] content) {
		this.host = form;
		this.items = content;
		this.index = index;
	}
}
