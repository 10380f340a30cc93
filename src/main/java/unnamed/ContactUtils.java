/*
 * Static helpers for contact lists: findField picks a letter-prefixed tag from an array,
 * mergeContact fills one contact's empty fields from another, parseContacts turns a flat reply
 * array into Contact objects with letter-prefixed tags, and fetchContacts starts the request whose
 * reply is parsed with ContactsReplyParser. SynchroPanel uses findField, mergeContact and
 * addContacts when merging and sending lists.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

final class ContactUtils
{
    /**
     * Returns the first non-empty entry whose first character equals ch, or null when fields is
     * null or nothing matches; for example 'R' over {"Z1","R2","R3"} gives "R2". Null and empty
     * entries are skipped.
     */
    static String findField(final char ch, final String[] fields)
    {
        String ret = null;
        if(fields != null)
        {
        	for(int i = 0; i < fields.length; i++)
        	{
    			String s = fields[i];
    			if(s != null && s.length() > 0 && ch == s.charAt(0))
    			{
    				ret = s;
    				break;//for
    			}
        	}
        }
    	return ret;
    }//findField;


    /**
     * Copies wmid, phone and purses from c1 into c2 only where c1 has a non-empty value and c2's
     * is null or empty, so data already in c2 is never overwritten. The purses array reference is
     * shared, not copied.
     */
    static void mergeContact(Contact c1, Contact c2) {
    	if(c1.wmid != null && c1.wmid.length() > 0 && (c2.wmid == null || (c2.wmid != null && c2.wmid.length() == 0))) {
    		c2.wmid = c1.wmid;
    	}
    	if(c1.phone != null && c1.phone.length() > 0 && (c2.phone == null || (c2.phone != null && c2.phone.length() == 0))) {
    		c2.phone = c1.phone;
    	}
        if(c1.purses != null && c1.purses.length > 0 && (c2.purses == null || (c2.purses != null && c2.purses.length == 0))) {
            c2.purses = c1.purses;
        }
    }//mergeContact;


    static void fetchContacts(final Activity activity, final ResultCallback callback)
    {
        // Reply type 3, with ContactsReplyParser appending its trailing fields before parsing.
        final ContactsReplyParser parser = new ContactsReplyParser(3);
        final RequestTask task = new RequestTask(activity, callback);
        // The callback goes to the RequestTask together with the bare "getcontacts;" command.
        task.execute(new RequestParams[]{new RequestParams("getcontacts;", parser, activity)});
    }//fetchContacts;


    static void addContacts(Contact[] a, List cl)
    {
        // A null array adds nothing; entries are appended in order with no duplicate check.
        if(a != null)
        for(int i = 0; i < a.length; i++)
        {
            cl.add(a[i]);
        }
    }//addContacts;


    //T[8*length];
    static Contact[] parseContacts(String[] a)
    {
        Contact[] ret = null;
        // Null or empty input, or fewer than 1 + 8 * count entries, yields null instead of an
        // array.
        if(a == null || a.length == 0) return ret;
        int length = Integer.parseInt(a[0]);
        if(a.length < 1 + 8 * length) return ret;
        ret = new Contact[length];
        // Each record takes 8 slots after the count: id, name, phone, then the Z, R, E, U and B
        // values; with a count of 2, a needs at least 17 entries and the second record starts at
        // offset 9.
        for(int i = 0, offset = 1; i < ret.length; i++)
        {
            final String id = a[offset++];
            final String name = a[offset++];
            final String phone = a[offset++];
            final String z= a[offset++];
            final String r= a[offset++];
            final String e= a[offset++];
            final String u= a[offset++];
            final String b= a[offset++];

            int tagCount = 0;
            String[] tags = null;
            if(z != null && z.length() > 0) tagCount += 1;
            if(r != null && r.length() > 0) tagCount += 1;
            if(e != null && e.length() > 0) tagCount += 1;
            if(u != null && u.length() > 0) tagCount += 1;
            if(b != null && b.length() > 0) tagCount += 1;
            
            // Only non-empty values become tags, each prefixed with its letter in Z, R, E, U, B
            // order; a record whose only value is R "x" gets tags {"Rx"}, and one with none gets
            // null.
            if(tagCount > 0)
            {
            	tags = new String[tagCount];
            	int n = 0;
            	if(z != null && z.length() > 0) tags[n++] = "Z" + z;
            	if(r != null && r.length() > 0) tags[n++] = "R" + r;
            	if(e != null && e.length() > 0) tags[n++] = "E" + e;
            	if(u != null && u.length() > 0) tags[n++] = "U" + u;
            	if(b != null && b.length() > 0) tags[n++] = "B" + b;
            }
            
            ret[i] = new Contact(name, id, phone, tags);
        }
        return ret;
    }//parseContacts;
}//class ContactUtils;
