/*
 * After a sync finishes, re-sorts the owning contacts screen's adapter with the shared contact
 * name comparator.
 */
package unnamed;

final class SortContactsCallback implements SyncCallback {

	// fields

	final ContactsScreen owner;

	// constructor

	SortContactsCallback(ContactsScreen formIn) {
		owner = formIn;
	}

	// interface implementation

	@Override
	public final void onSynchronized() {
		owner.adapter.sort(ContactBook.comparator);
	}
}
