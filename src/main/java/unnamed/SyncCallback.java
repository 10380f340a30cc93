/*
 * Notified by SynchroPanel once a contact synchronization has been saved.
 */
package unnamed;

interface SyncCallback {
	void onSynchronized();
}
