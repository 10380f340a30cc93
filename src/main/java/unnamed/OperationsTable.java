package unnamed;

import android.database.DatabaseUtils;

/**
 * Counts of the operations table; since is a date (0 counts every row).
 */
public final class OperationsTable {
    public static long countNew(Database db, long since) {
        // Counts only rows with is_new exactly 1 that are dated at or after since.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "operations", "is_new=1 and date>=?",
                new String[]{Long.toString(since)});
    }
}
