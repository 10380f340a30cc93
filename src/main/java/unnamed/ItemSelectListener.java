package unnamed;

/**
 * Notified when a contact has been selected.
 */
public interface ItemSelectListener {
    void onItemSelected2(Contact contact);
}
