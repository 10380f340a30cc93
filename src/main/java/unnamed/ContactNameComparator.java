/*
 * Orders Contact objects by name with String.compareTo, so case counts; a non-Contact argument
 * throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

public final class ContactNameComparator implements Comparator {

	@Override
    public final int compare(Object o1, Object o2) {
        Contact contact1 = (Contact) o1;
        Contact contact2 = (Contact) o2;

        return contact1.name.compareTo(contact2.name);
    }
}
