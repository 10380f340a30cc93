package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Single-value queries.
 */
public final class DbUtils {
    /** The first column of the first row, or null when there is no row. */
    public static String queryString(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        // The cursor is closed in finally, also when reading the value throws.
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
