/*
 * Public callback receiving one Contact through onContactSelected.
 */
package unnamed;

public interface ItemSelectListener {
    void onContactSelected(Contact contact);
}
