package unnamed;

import android.database.DatabaseUtils;

/**
 * Counts of the messages table; since is a date (0 counts every row).
 */
public final class MessagesTable {
    public static int countAll(Database db, long since) {
        // The date goes as a text argument; the integer column's affinity makes the comparison
        // numeric.
        return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "messages", "date>=?",
                new String[]{Long.toString(since)});
    }

    /** Incoming messages (type 1) not seen yet. */
    public static int countNew(Database db, long since) {
        // Type 1 and is_new 1 mark incoming messages not seen yet; since limits by date.
        return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "messages", "type=1 and is_new=1 and date>=?",
                new String[]{Long.toString(since)});
    }
}
