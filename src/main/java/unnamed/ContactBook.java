package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class ContactBook {
	
	// static fields
	
	private static List /* of Contact */ cache = null;
	/**
	 * Set whenever the change time is recorded; saveContacts writes the file only while it is
	 * true.
	 */
	private static boolean dirty = false;

	public static final ContactNameComparator comparator = new ContactNameComparator();

	// static methods

	public static List /* of Contact */ getContacts(Context context) {
		// A failed or empty read leaves cache null, so an empty list is put in its place and
		// callers never get null.
		if (null == cache) {
			cache = readContacts(context);
		}
		if (null == cache) {
			cache = new ArrayList();
		}
		return cache;
	}
	
	/**
	 * Marks the cache dirty as well, so the next save writes the file.
	 */
	public static void setLastContactChangedTime(Context context, long time) {
		ContactBook.dirty = true;
		Prefs.putLong(context, Prefs.LAST_CONTACT_CHANGED_TIME, time);
	}

	public static void saveContacts(Context context, boolean markContactsChanged) {
		if (true == markContactsChanged) {
			setLastContactChangedTime(context, (new Date()).getTime());
		}
		// Nothing has changed since the last successful write, so the file is left as it is.
		if (false == ContactBook.dirty) {
			return;
		}
		List contacts = ContactBook.cache;
		if (null == contacts) {
			return;
		}
		FileOutputStream os = null;
		DataOutputStream out = null;
		try {
			// The cache itself is sorted in place, so callers holding the list see the new order.
			Collections.sort(contacts, ContactBook.comparator);
			os = context.openFileOutput("contacts.dat", 0);
			out = new DataOutputStream(os);
			String newline = System.getProperty("line.separator");
			StringBuffer line = new StringBuffer(82);
			// The header line is skipped unread by readContacts; only the data lines after it are
			// parsed.
			line.append("ver:1.0;").append(newline);
			out.writeBytes(line.toString());
			for (Iterator it = contacts.iterator(); it.hasNext();) {
				Contact contact = (Contact)it.next();
				line.setLength(0);
				// Line layout is name;phone;wmid;note;purses; with empty fields for nulls and each
				// non-empty purse followed by '|'.
				line.append(TextEscaper.escape(contact.name)).append(';');
				if (null != contact.phone) {
					line.append(contact.phone);
				}
				line.append(';');
				if (null != contact.wmid) {
					line.append(contact.wmid);
				}
				line.append(';');
				if (null != contact.note) {
					line.append(TextEscaper.escape(contact.note));
				}
				line.append(';');
				String[] tags = contact.purses;
				if (null != tags && 0 != tags.length) {
					for (int i = 0, n = tags.length; i < n; i++) {
						String tag = tags[i];
						if (null != tag && 0 < tag.length()) {
							line.append(tag).append('|');
						}
					}
				}
				line.append(';');
				// The whole line is escaped as a unit, and readContacts unescapes it before
				// splitting on ';'; the name and note are escaped once more, so a ';' in them stays
				// inside its field.
				out.writeBytes(TextEscaper.escape(line.toString()));
				out.writeBytes(newline);
			}
			// Cleared only after every contact is written; on an exception the cache stays dirty
			// so a later save retries.
			ContactBook.dirty = false;
		} catch (Exception e) {
			Log.d("saveContacts()", e.toString());
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d("saveContacts()", e.toString());
				}
			}
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {
					Log.d("saveContacts()", e.toString());
				}
			}
		}
	}

	/**
	 * Null or empty phone never matches; the comparison is exact and case-sensitive.
	 */
	public static boolean containsContact(String phone, Context context) {
		if (null == phone) {
			return false;
		}
		if (0 == phone.length()) {
			return false;
		}
		List allContacts = ContactBook.getContacts(context);
		for (Iterator it = allContacts.iterator(); it.hasNext();) {
			Contact next = (Contact)it.next();
			// Callers look contacts up by phone or by WMID.
			if ((null != next.phone && 0 == phone.compareTo(next.phone)) || phone.equals(next.wmid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first contact whose phone or WMID equals the given one exactly, or null.
	 */
	public static Contact findContact(String phone, Context context) {
		if (null == phone) {
			return null;
		}
		if (0 == phone.length()) {
			return null;
		}
		List allContacts = ContactBook.getContacts(context);
		for (Iterator it = allContacts.iterator(); it.hasNext();) {
			Contact next = (Contact)it.next();
			// Callers look contacts up by phone or by WMID.
			if ((null != next.phone && 0 == phone.compareTo(next.phone)) || phone.equals(next.wmid)) {
				return next;
			}
		}
		return null;
	}

	public static void markContactsChanged(Context context) {
		setLastContactChangedTime(context, (new Date()).getTime());
	}

	// internal implementation

	private static List /* of Contact */ readContacts(Context context) {
		FileInputStream is = null;
		DataInputStream in = null;
		try {
			is = context.openFileInput("contacts.dat");
			in = new DataInputStream(is);
			Pattern semicolonSplitter = BaseReplyParser.semicolonPattern;
			Pattern pipeSplitter = BaseReplyParser.pipePattern;
			in.readLine(); // skip version
			List contacts = null;
			for (;;) {
				String line = in.readLine();
				if (null == line) {
					break;
				}
				line = TextEscaper.unescape(line);
				if (null == line) {
					// A line that cannot be unescaped ends the read, and every later line is
					// dropped.
					break;
				}
				String[] parts = semicolonSplitter.split(line); // name;phone;wmid;note;purses
				if (null == parts) {
					continue;
				}
				int n = parts.length;
				if (0 == n) {
					continue;
				}
				String name = TextEscaper.unescape(parts[0]);
				// Lines with an empty name are skipped; missing trailing fields become null.
				if (null == name || 0 == name.length()) {
					continue;
				}
				Contact contact = new Contact(
					name,
					(n<2)?null:parts[1],
					(n<3)?null:parts[2],
					(n<4)?null:TextEscaper.unescape(parts[3]),
					(n<5)?null:pipeSplitter.split(parts[4]));
				if (null == contacts) {
					contacts = new ArrayList();
				}
				contacts.add(contact);
			}
			if (null != contacts) {
				Collections.sort(contacts, ContactBook.comparator);
			}
			return contacts;
		} catch (Exception e) {
			Log.d("readContacts()", e.toString());
			return null;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					Log.d("readContacts()", e.toString());
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					Log.d("readContacts()", e.toString());
				}
			}
		}
	}
}
